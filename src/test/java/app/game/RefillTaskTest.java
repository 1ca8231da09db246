package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class RefillTaskTest {
    public static class HuntToTheGoal implements Runnable {
        public void run() {
            try {
                Own.enter("refiller");
                // The refill's word is hidden: its branch's statements, refreshAction and then pushScreen's two.
                RefillTask refill = (RefillTask) Own.get(AutoPlayer.class, null, "refillTask");
                // refreshAction runs before the push, in the order the branch runs them.
                refill.refreshAction();
                Behind.push(refill);
                Own.loop();
                // The wait is 40 s because the refill travels and hunts before it ends.
                Behind.check(40000, new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null;
                    }
                });
                // It asked for its entry, went to the entry's map (zone 5), and ended when its progress
                // reached the goal: three kills of the entry's kind.
                RectEntry entry = Player.getAction(1);
                assertEquals(30, GameState.mapId);
                assertEquals(5, GameState.zoneId);
                // The entry's two counters both read 3 once the goal is reached.
                assertEquals(3, entry.left);
                assertEquals(3, entry.top);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void refillTravelsToItsEntrysMapAndEndsWhenItsProgressReachesTheGoal() throws Throwable {
        Emulator.run(HuntToTheGoal.class);
    }
}
