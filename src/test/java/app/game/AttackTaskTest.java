package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class AttackTaskTest {
    public static class LeaderSendsTheHunt implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("hunter");
                Peer leader = new Peer(port, "chief");
                // the leader's line: hunt in room 139, zone 0, any monster
                leader.say("ts 139 0 -1");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.activeEntity.targetSlot == 139;
                    }
                });
                Behind.push(AutoPlayer.activeEntity);
                boolean hit = false;
                long end = System.currentTimeMillis() + 30000;
                while (!hit && System.currentTimeMillis() < end) {
                    // one pass of the bot's loop, which swallows what a pass throws
                    try {
                        AutoPlayer.currentScreen.runStrategy();
                    } catch (Throwable e) {
                    }
                    for (int i = 0; i < World.buildings.size(); i++) {
                        Actor monster = (Actor) World.buildings.elementAt(i);
                        hit |= monster.hp < monster.maxHealth;
                    }
                }
                assertEquals(139, GameState.mapId);
                assertTrue(hit);
                leader.close();
                AutoPlayer.currentScreen = null;
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void huntFromTheLeadersLineTravelsToTheRoomAndHitsAMonster() throws Throwable {
        Emulator.run(LeaderSendsTheHunt.class);
    }
}
