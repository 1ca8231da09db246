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
                // waitFor gives false after 5 s without the condition, and the assert fails.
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
            // A keypad user types a key ('0' twice quickly is "0": no letter key typed yet) and accepts it.
            TextInputField.letterEnabled = false;
            for (int i = 0; i < 2; i++) {
                GameCanvas.instance.keyPressed('0');
                GameCanvas.instance.keyReleased('0');
            }
            assertEquals("0", GameScreen.textDialog.option.getText());
            GameScreen.textDialog.fireButton.fire();
            // The licence stand-in refuses it, and the refusal is shown.
            try {
                assertTrue(Servers.waitFor(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog == GameScreen.dialogScreen
                                && GameScreen.dialogScreen.fireButton.actionId == AccountSync.declineEvent;
                    }
                }, 5000));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            assertEquals("refused", LicenseClient.errorMessage);
            assertTrue(LicenseChecker.checkStatus() != 1);
        }
    }

    @Test
    public void startShowsTheSplashThenTheLicencePromptAndAKeyIsRefused() throws Throwable {
        Servers.start(new Servers.Main() {
            public void run(String[] args) throws Exception {
                System.setProperty(LicenseClient.addressSetting, "http://127.0.0.1:" + args[0] + "/activate");
                server.LicenseStandIn.main(new String[0]);
            }
        });
        Thread.sleep(500);
        Emulator.run(Start.class);
    }
}
