package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class UnitSlotTest {
    public static class RefillSlot implements Runnable {
        public void run() {
            try {
                Own.enter("escort");
                assertEquals(40, Player.getInstance().slots[1].type.id);
                assertEquals(1, Own.count((short) 40));
                // What the loop does at the daily start time (its push is behind the licence).
                final AutoPlayer3 timers = (AutoPlayer3) Own.get(AutoPlayer.class, null, "timers");
                timers.reset();
                timers.start();
                Behind.push(timers);
                Own.loop();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Boolean.TRUE.equals(Own.get(AutoPlayer3.class, timers, "snapshotTaken"));
                    }
                });
                // The unit leaves its slot; at the day's end the task puts one from the bag back (11).
                ServerRequests.getInstance().unequip(1);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null;
                    }
                });
                assertEquals(40, Player.getInstance().slots[1].type.id);
                assertEquals(1, Own.count((short) 40));
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void refillsTheEmptiedUnitSlotFromTheBag() throws Throwable {
        Emulator.run(RefillSlot.class);
    }
}
