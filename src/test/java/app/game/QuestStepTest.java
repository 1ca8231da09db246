package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.Callable;

import org.junit.Test;

public class QuestStepTest {
    public static class TypedWord implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("seeker");
                assertEquals(5, World.questNpcId);
                SyncVector queue = ServerLink.getOutQueue(ServerLink.getInstance());
                int queued = queue.size();
                World.getInstance().sendChat("nv", "");
                // taken as the command, not sent as chat
                assertEquals(queued, queue.size());
                // what the word's branch does before its push
                LoadingScreen2 step = new LoadingScreen2();
                step.run();
                Behind.push(step);
                run(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null;
                    }
                });
                // each talk closed a quest and opened the next, until phase 9: none
                assertEquals(-1, World.questNpcId);
                assertEquals(9, Player.getInstance().phase);
                assertNull(AutoPlayer.currentScreen);
                // the tutorial (bot menu 1111) ends at phase 9 with its message
                CommandMenu.getInstance().handleCommand(1111, null);
                Behind.push(new TutorialStep());
                AutoPlayer.currentScreen.runStrategy();
                assertNull(AutoPlayer.currentScreen);
                // the operator line sets StepHandler's step 10; the steps (bot menu 1112) run its branch, the hunt on
                // map 28
                World.getInstance().sendChat("/quest 9 10", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getInstance().questStep == 10 && World.questNpcId == 5;
                    }
                });
                CommandMenu.getInstance().handleCommand(1112, null);
                Behind.push(new StepHandler());
                run(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 28;
                    }
                });
                assertEquals(28, GameState.mapId);
                AutoPlayer.currentScreen = null;
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // Passes of the bot's loop, which swallows what a pass throws, until the condition holds (20 s at most).
        static void run(Callable<Boolean> until) throws Exception {
            long end = System.currentTimeMillis() + 20000;
            while (!until.call() && System.currentTimeMillis() < end) {
                try {
                    AutoPlayer.currentScreen.runStrategy();
                } catch (Throwable e) {
                }
            }
        }
    }

    public static class RefineStep implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("refiner");
                // the weapon taken off (15 [slot]): it goes to the bag
                ServerRequests.getInstance().unequip(1);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getInstance().equipment[1] == null;
                    }
                });
                World.getInstance().sendChat("/quest 9 12 1 2", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getInstance().questStep == 12;
                    }
                });
                // step 12's second choice, the refine of the class's weapon, for a class-2 hero: with none worn or
                // in the bag, the step hunts it on map 4
                CommandMenu.getInstance().handleCommand(1112, null);
                Behind.push(new StepHandler());
                TypedWord.run(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 4;
                    }
                });
                assertEquals(4, GameState.mapId);
                AutoPlayer.currentScreen = null;
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void typedWordTalksToTheQuestNpcAndEndsWithTheStep() throws Throwable {
        Emulator.run(TypedWord.class);
    }

    @Test
    public void theRefineStepHuntsTheClassWeaponItLacks() throws Throwable {
        Emulator.run(RefineStep.class);
    }
}
