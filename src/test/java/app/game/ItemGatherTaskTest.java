package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ItemGatherTaskTest {
    public static class HandThreeItems implements Runnable {
        public void run() {
            try {
                Own.enter("giver");
                // The giver starts with three. The taker ends with six below: the three he held
                // plus the three handed over.
                assertEquals(3, Own.count((short) 455));
                Peer partner = new Peer(Own.port, "taker");
                // the taker steps aside; the giver reads where he stands from his move
                partner.moveTo(120);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        Player taker = StateManager.findPlayerByName("taker");
                        // Both coordinates must match before the task starts, or it would aim at
                        // the old spot.
                        return taker != null && taker.x == 120 && taker.y == 120;
                    }
                });
                // He cancels the first offer, and answers the next with his potion (bag slot 0).
                partner.refusals = 1;
                partner.offerSlot = 0;
                // "gd"455: hand the items of kind 455 to the target through the trade window (44, 45, 46).
                Behind.push(new ItemGatherTask("taker", 455));
                Own.loop();
                Behind.check(10000, new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null;
                    }
                });
                // the cancelled offer came back and went over the second time: all three arrived, and the
                // taker's offer came the other way
                assertEquals(0, Own.count((short) 455));
                int given = 0;
                for (int[] item : server.GameStandIn.heroes.get("taker").bag) {
                    given += item != null && item[0] == 455 ? 1 : 0;
                }
                assertEquals(6, given);
                // The taker's offer arrived: the giver now holds two of kind 257.
                assertEquals(2, Own.count((short) 257));
                // From here the partner offers nothing, so the trade below only opens and closes.
                partner.offerSlot = -1;
                assertEquals(false, World.dialogOpen);
                // The other way round: the partner asks, the offer dialog shows, yes opens the window.
                GameScreen.instance.onResult(8882, null);
                partner.askTrade(Player.getInstance().id);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog != null;
                    }
                });
                // Answers the offer dialog with the asker's id. The window must open on it.
                GameScreen.instance.onResult(8892, Integer.valueOf(StateManager.findPlayerByName("taker").id));
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.dialogOpen;
                    }
                });
                // The partner's message 56, with an empty body, must close the window on this
                // side.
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
    public void handsThreeItemsToAnotherPlayerThroughTheTradeWindow() throws Throwable {
        Emulator.run(HandThreeItems.class);
    }
}
