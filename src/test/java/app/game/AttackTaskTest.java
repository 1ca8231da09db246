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
                Peer stranger = new Peer(port, "passer");
                Behind.joinParty(leader);
                // the leader's settings line (its word is hidden, "") sets SettingsForm4
                leader.say(" 1 2 3 4 72 22 x x x x x");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return SettingsForm4.lives == 1 && SettingsForm4.maxEnemies == 2 && SettingsForm4.speed == 3;
                    }
                });
                // a stranger's is only chat
                stranger.say(" 9 9 9 9 72 22 x x x x x");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.chatLines.size() > 0
                                && " 9 9 9 9 72 22 x x x x x".equals(((ChatEntry) World.chatLines.lastElement()).text);
                    }
                });
                // the leader's line: hunt in room 139, zone 0, any monster (read after the stranger's)
                leader.say("ts 139 0 -1");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.activeEntity.targetSlot == 139;
                    }
                });
                assertEquals(1, SettingsForm4.lives);
                assertEquals(2, SettingsForm4.maxEnemies);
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
                stranger.close();
                AutoPlayer.currentScreen = null;
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void onlyTheLeadersLinesAreCommandsAndHisHuntTravelsToTheRoomAndHitsAMonster() throws Throwable {
        Emulator.run(LeaderSendsTheHunt.class);
    }
}
