package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class GameMidletTest {
    public static class Start implements Runnable {
        public void run() {
            // The start from the scene the constructor puts up; the game loop takes it on from there.
            GameScreen.activeDialog = null;
            GameScreen.currentScene = new LoadingScreen();
            try {
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog != null;
                    }
                }, 5000));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            // The splash, and over it the licence prompt: with no key nothing is granted.
            assertTrue(GameScreen.currentScene instanceof SplashScreen);
            assertTrue(GameScreen.activeDialog == GameScreen.textDialog);
            assertEquals(AccountSync.acceptEvent, GameScreen.textDialog.fireButton.actionId);
            assertTrue(LicenseChecker.checkStatus() != 1);
        }
    }

    @Test
    public void startShowsTheSplashThenTheLicencePrompt() throws Throwable {
        Emulator.run(Start.class);
    }
}
