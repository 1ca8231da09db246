/*
 * Emulator-driven tests of the bot's main loop. Each scenario is a Runnable class, and a matching
 * test method hands it to Emulator.run. A scenario starts the game, enters the world and switches
 * the bot on through GameScreen.instance.onResult calls followed by Behind.choose picks. It then
 * checks a pass counter, a path-cost array or the loop thread. Every scenario tears down the
 * static state it touched, such as AutoPlayer.currentScreen, replay mode and the per-map lists, so
 * later emulated runs start without a bot screen.
 */
package app.game;

import static org.junit.Assert.assertFalse;

import java.util.concurrent.Callable;

import org.junit.Test;

public class BotLoopTest {
    /**
     * Switches the bot on from the menu and lets one Own.Counting task run five passes. It then
     * drops the link, logs in again and pushes the same task, which must then run five passes
     * more.
     */
    public static class OnFromTheMenu implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("looper");
                // One task instance is pushed on both occasions, so its passes field keeps
                // counting across the reconnect instead of starting again at zero.
                final Own.Counting task = new Own.Counting();
                Behind.push(task);
                // The bot menu as the user opens it: options, mode, mode 1.
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(1272);
                Behind.choose(12100);
                Behind.choose(12102);
                waitForPasses(task, 5);

                // The link drops; the user logs in again and enters the world.
                ServerLink.getInstance().disconnect();
                // A 300 ms pause separates the dropped link from the new entry into the world.
                Thread.sleep(300);
                Behind.enterWorld("looper");
                Behind.push(task);
                // The target is taken from the count at this moment. For example, if the task has
                // made 7 passes by now, the condition waits for 12, so only passes after the
                // re-push can satisfy it.
                waitForPasses(task, task.passes + 5);

                // Teardown runs action 12101 and then disconnects. Clearing currentScreen leaves
                // no bot screen behind for the next emulated run.
                World.getInstance().handleAction(12101, null);
                ServerLink.getInstance().disconnect();
                AutoPlayer.currentScreen = null;
            } catch (Exception e) {
                // Runnable.run cannot throw checked exceptions, so sleeps and waits are wrapped
                // here, and the emulated run fails with the cause attached.
                throw new RuntimeException(e);
            }
        }

        /**
         * The argument is an absolute pass count, not an increment. The condition rereads
         * task.passes each time it is called, so it sees passes made by the loop.
         */
        private static void waitForPasses(final Own.Counting task, final int passes) throws Exception {
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    return task.passes >= passes;
                }
            });
        }
    }

    @Test
    public void switchedOnFromTheMenuTheLoopRunsPassesAndAgainAfterAReconnect() throws Throwable {
        Emulator.run(OnFromTheMenu.class);
    }

    /**
     * Puts the hero out of town with a nearly full bag and sets bot state 2. It switches the bot
     * on and expects a trip back to town, detected by a change in World.pathCosts.
     */
    public static class LeavesWithAThreatInANearlyFullBag implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("leaver");
                // Out of town (map 0, typed "gm0"), a new character's bag has four free slots and item 5
                // (category 3, tier 1), which bot state 2 leaves for.
                World.getInstance().sendChat("gm0", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 0;
                    }
                });
                // The array reference is kept, not its contents. The later condition compares with
                // !=, so it becomes true only when pathCosts is replaced by another array, not
                // when entries of this one change.
                final int[] before = World.getInstance().pathCosts;
                Behind.push(new Own.Counting());
                // The bot state is chosen before the mode is switched on, and set back with 1360
                // after the bot is switched off.
                state(1362);
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(1272);
                Behind.choose(12100);
                Behind.choose(12102);
                // returnToTown asks for the zone list (36)
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.getInstance().pathCosts != before;
                    }
                });
                World.getInstance().handleAction(12101, null);
                state(1360);
                ServerLink.getInstance().disconnect();
                AutoPlayer.currentScreen = null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /** The bot state as the user picks it: bot menu, info menu, state menu. */
        private static void state(int actionId) {
            GameScreen.instance.onResult(13000712, null);
            GameScreen.instance.onResult(13000713, null);
            Behind.choose(100);
            Behind.choose(136);
            Behind.choose(actionId);
        }
    }

    @Test
    public void inStateTwoTheLoopLeavesForTownWithAThreatInANearlyFullBag() throws Throwable {
        Emulator.run(LeavesWithAThreatInANearlyFullBag.class);
    }

    /**
     * Replay mode with a single recorded spot, and a strategy that counts its passes. After the
     * loop has run, the bot is switched off and the loop thread must end within three seconds.
     */
    public static class StopsWhileNoRecordedSpotIsFree implements Runnable {
        public void run() {
            try {
                Own.enter("spotter");
                // replay mode with one recorded spot that has no monster beside it
                final int map = GameState.screenId;
                AutoPlayer.itemLists[map].addElement(Integer.valueOf(1));
                AutoPlayer.commandTables[map].addElement(Integer.valueOf(1));
                AutoPlayer.replayMode = true;
                AutoPlayer.dropCount = -1;
                // A one-element array, because the anonymous subclass can only capture final
                // locals yet must increment the count.
                final int[] passes = new int[1];
                AutoPlayer2 task = new AutoPlayer2() {
                    protected void runStrategy() {
                        passes[0]++;
                        // Each pass asks for an attack with -1 and 1; the count goes up before the
                        // call, so a pass is counted even if the call throws.
                        attackTarget(-1, 1);
                    }

                    public String toString() {
                        return "spotter";
                    }
                };
                Behind.push(task);
                Own.loop();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return passes[0] > 0;
                    }
                });
                // Lets the loop keep running past its first pass before it is switched off.
                Thread.sleep(500);
                // the user switches the bot off: its loop ends
                AutoPlayer.setMode(0);
                // loopThread is read through Own.get with a null instance, as a static field of
                // AutoPlayer.
                Thread loop = (Thread) Own.get(AutoPlayer.class, null, "loopThread");
                // join waits at most 3000 ms. isAlive, read right after, tells whether the loop
                // ended within that time.
                loop.join(3000);
                boolean stillRuns = loop.isAlive();
                // The replay settings and per-map lists are restored before the assertion, so a
                // failing check still leaves this static state reset.
                AutoPlayer.replayMode = false;
                AutoPlayer.dropCount = 0;
                AutoPlayer.itemLists[map].removeAllElements();
                AutoPlayer.commandTables[map].removeAllElements();
                Own.leave();
                assertFalse("the loop still runs", stillRuns);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void switchedOffInReplayWithNoFreeSpotTheLoopEnds() throws Throwable {
        Emulator.run(StopsWhileNoRecordedSpotIsFree.class);
    }
}
