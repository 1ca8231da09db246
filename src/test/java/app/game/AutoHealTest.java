/*
 * Checks that the bot loop drinks a potion once the auto-heal level is set. Own.enter gives a
 * player with 40 hp and one item of type 257. Setting autoHealLevel to 1 and pushing a StepHandler
 * lets Own.loop act, and the check waits for 100 hp and an empty count.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class AutoHealTest {
    public static class PotionAtLevel implements Runnable {
        public void run() {
            try {
                Own.enter("healer");
                assertEquals(40, Player.getInstance().hp);
                assertEquals(1, Own.count((short) 257));
                Own.set("autoHealLevel", Integer.valueOf(1));
                Behind.push(new StepHandler());
                Own.loop();
                // The loop drinks the potion (11 [slot]); the stand-in heals and takes the potion
                // out of the bag, so the loop stops asking.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getInstance().hp == 100 && Own.count((short) 257) == 0;
                    }
                });
                // Sets the level back to 0 so the heal does not stay on after this scenario.
                Own.set("autoHealLevel", Integer.valueOf(0));
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void healsWithThePotionAtTheSetLevelUntilTheBagHasNone() throws Throwable {
        Emulator.run(PotionAtLevel.class);
    }
}
