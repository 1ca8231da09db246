package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

/** The bot menu's item tasks 1113-1115, each from its menu entry (whose push is refused), then behind it. */
public class ItemTasksTest {
    /**
     * Enters, picks the task's menu entry (its push is refused), then pushes the task directly and
     * starts the loop.
     */
    static void start(String hero, int entry, AutoPlayer2 task) throws Exception {
        Own.enter(hero);
        CommandMenu.getInstance().handleCommand(entry, null);
        Behind.push(task);
        Own.loop();
    }

    public static class ItemCheck implements Runnable {
        public void run() {
            try {
                Own.enter("checker");
                // On map 0 ("gm0"), where npc 20 does not stand, it asks him and waits: no one answers.
                World.getInstance().sendChat("gm0", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 0;
                    }
                });
                CommandMenu.getInstance().handleCommand(1113, null);
                Behind.push(AutoPlayer.itemCheckTask);
                Own.loop();
                // After 3 s with no answer, item 266 is still missing and the task is still
                // current: it keeps waiting, not ending.
                Thread.sleep(3000);
                assertEquals(-1, Player.getInstance().findItemIndex(266));
                assertEquals(AutoPlayer.itemCheckTask, AutoPlayer.currentScreen);
                // In town ("hs"), npc 20 answers.
                World.getInstance().sendChat("hs", "");
                // Up to 20 s for the walk to npc 20 and the exchange.
                Behind.check(20000, new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null;
                    }
                });
                // npc 20 handed it item 266, whose use by the npc made the 267 it looks for.
                assertTrue(Player.getInstance().findItemIndex(266) >= 0);
                assertTrue(Player.getInstance().findItemIndex(267) >= 0);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class LevelAdvance implements Runnable {
        public void run() {
            try {
                start("climber", 1114, AutoPlayer.levelAdvanceTask);
                // On map 42 it takes the 347 at each of its two stages, then goes on to the next zones, where
                // they lie too: its count passes the two of one zone on the way to 99.
                Behind.check(30000, new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.zoneId >= 1 && Player.getCounter(347) >= 6;
                    }
                });
                // The zone changes keep it on map 42.
                assertEquals(42, GameState.mapId);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class ScoreWatch implements Runnable {
        public void run() {
            try {
                start("watcher", 1115, AutoPlayer.scoreWatchTask);
                // On map 24, at its spot, each use of 219 makes a 220, and each new one makes it use 219 again.
                Behind.check(30000, new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getCounter(220) >= 3;
                    }
                });
                // It stays on its map while repeating.
                assertEquals(24, GameState.mapId);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void itemCheckGetsItsItemFromTheNpcAndEndsWithTheOneItMakes() throws Throwable {
        Emulator.run(ItemCheck.class);
    }

    @Test
    public void levelAdvanceTakesTheItemAtEachStageOfItsMap() throws Throwable {
        Emulator.run(LevelAdvance.class);
    }

    @Test
    public void scoreWatchUsesItsItemAgainForEachScore() throws Throwable {
        Emulator.run(ScoreWatch.class);
    }
}
