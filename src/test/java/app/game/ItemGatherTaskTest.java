package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ItemGatherTaskTest {
    public static class HandTwoItems implements Runnable {
        public void run() {
            try {
                Own.enter("giver");
                assertEquals(2, Own.count((short) 7));
                Peer partner = new Peer(Own.port, "taker");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return StateManager.findPlayerByName("taker") != null;
                    }
                });
                // "gd"7: hand the items of kind 7 to the target through the trade window (44, 45, 46).
                Behind.push(new ItemGatherTask("taker", 7));
                Own.loop();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null;
                    }
                });
                assertEquals(0, Own.count((short) 7));
                int given = 0;
                for (int[] item : server.GameStandIn.heroes.get("taker").bag) {
                    given += item != null && item[0] == 7 ? 1 : 0;
                }
                assertEquals(4, given);
                assertEquals(false, World.dialogOpen);
                // The other way round: the partner asks, the offer dialog shows, yes opens the window.
                GameScreen.instance.onResult(8882, null);
                partner.askTrade(Player.getInstance().id);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog != null;
                    }
                });
                GameScreen.instance.onResult(8892, Integer.valueOf(StateManager.findPlayerByName("taker").id));
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.dialogOpen;
                    }
                });
                partner.raw(56, new byte[0]);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return !World.dialogOpen;
                    }
                });
                partner.close();
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void handsTwoItemsToAnotherPlayerThroughTheTradeWindow() throws Throwable {
        Emulator.run(HandTwoItems.class);
    }
}
