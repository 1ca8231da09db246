package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class UpgradeTest {
    public static class UpgradeOne implements Runnable {
        public void run() {
            try {
                Own.enter("forger");
                assertEquals(3, Own.count((short) 455));
                // Item popup 143 on bag slot 2: watch that unit for upgrades.
                World.selectedSlot = 2;
                CommandMenu.getInstance().handleCommand(143, null);
                Behind.push(new StepHandler());
                Own.loop();
                // The loop asks for the unit's level (42), upgrades it with three crystals (111), asks
                // again and stops: level 1 needs five.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        Task unit = Player.getInstance().inventory[2];
                        return unit.level == 1 && unit.getCapacity() == 1;
                    }
                });
                assertEquals(0, Own.count((short) 455));
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void upgradesTheWatchedUnitOnceWithItsMaterials() throws Throwable {
        Emulator.run(UpgradeOne.class);
    }
}
