/*
 * Checks in the emulator that an error from the server reaches the player as an alert with its
 * text: the runnable starts the game, enters the world, sends an error chat command, polls until
 * the alert shows, then dismisses it and disconnects.
 */
package app.game;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ServerErrorTest {
    public static class ErrorShown implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("erred");
                World.getInstance().sendChat("/error 7 went wrong", "");
                // the alert shows the server's text
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // Both must hold: the dialog screen is the active one, and one of its
                        // lines equals the text exactly, since the list's contains compares whole
                        // elements.
                        return GameScreen.activeDialog == GameScreen.dialogScreen
                                && Arrays.asList(GameScreen.dialogScreen.lines).contains("went wrong");
                    }
                });
                GameScreen.instance.onResult(8882, null);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aServerErrorShowsItsText() throws Throwable {
        Emulator.run(ErrorShown.class);
    }
}
