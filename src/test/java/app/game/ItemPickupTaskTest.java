package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ItemPickupTaskTest {
    public static class EveryBagItem implements Runnable {
        public void run() {
            try {
                Own.enter("seller");
                final int gold = Player.getInstance().gold;
                // Precondition: at least one bag item. Otherwise the task ends with nothing sold
                // and the gold check fails.
                assertTrue(AutoPlayer.countEmptySlots() < Player.getInstance().inventory.length);
                // the word's branch on a town map: its check, then the two statements pushScreen runs after its own
                assertTrue(GameState.supportsAutoTasks(GameState.mapId));
                final ItemPickupTask task = new ItemPickupTask(-1);
                Behind.push(task);
                Own.loop();
                // every bag item is handed to the store (17 [slot]), and the task ends
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen != task
                                && AutoPlayer.countEmptySlots() == Player.getInstance().inventory.length;
                    }
                });
                // Rising gold shows the store paid for what it received.
                assertTrue(Player.getInstance().gold > gold);
                assertEquals(null, AutoPlayer.currentScreen);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void pickupTaskSendsEveryBagItemAndEnds() throws Throwable {
        Emulator.run(EveryBagItem.class);
    }
}
