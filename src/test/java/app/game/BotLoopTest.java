package app.game;

import java.util.concurrent.Callable;

import org.junit.Test;

public class BotLoopTest {
    public static class OnFromTheMenu implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("looper");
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
                Thread.sleep(300);
                Behind.enterWorld("looper");
                Behind.push(task);
                waitForPasses(task, task.passes + 5);

                World.getInstance().handleAction(12101, null);
                ServerLink.getInstance().disconnect();
                AutoPlayer.currentScreen = null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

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
}
