package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
                long end = System.currentTimeMillis() + 20000;
                while (AutoPlayer.currentScreen != null && System.currentTimeMillis() < end) {
                    // one pass of the bot's loop, which swallows what a pass throws
                    try {
                        AutoPlayer.currentScreen.runStrategy();
                    } catch (Throwable e) {
                    }
                }
                assertEquals(-1, World.questNpcId);
                assertNull(AutoPlayer.currentScreen);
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
}
