package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class TravelTaskTest {
    public static class LeaderSendsAMapAndZone implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("walker");
                // the map word typed with no task running: the player travels to map 22 by itself
                World.getInstance().sendChat("gm22", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 22;
                    }
                });
                Peer leader = new Peer(port, "guide");
                Behind.joinParty(leader);
                // the leader's line: go to map 1, zone 1
                leader.say("ts 1 1 -1");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.activeEntity.targetSlot == 1;
                    }
                });
                Behind.push(AutoPlayer.activeEntity);
                long end = System.currentTimeMillis() + 30000;
                while (GameState.zoneId != 1 && System.currentTimeMillis() < end) {
                    // one pass of the bot's loop, which swallows what a pass throws
                    try {
                        AutoPlayer.currentScreen.runStrategy();
                    } catch (Throwable e) {
                    }
                }
                assertEquals(1, GameState.mapId);
                assertEquals(1, GameState.zoneId);
                assertEquals(1, GameState.defaultIndex);
                leader.close();
                AutoPlayer.currentScreen = null;
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aTypedMapWordTravelsAloneThenTheLeadersLineChangesMapThenZone() throws Throwable {
        Emulator.run(LeaderSendsAMapAndZone.class);
    }
}
