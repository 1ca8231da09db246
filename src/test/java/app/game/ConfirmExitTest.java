/*
 * Enters the world as a character and opens the game menu's exit entry through
 * GameScreen.onResult. It then checks that a ConfirmExitScreen appears and that its left button
 * brings back the login menu scene.
 */
package app.game;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfirmExitTest {
    public static class ExitFromTheGameMenu implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("leaver");
                // the game menu (left soft), its second entry
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000714, null);
                assertTrue(GameScreen.currentScene instanceof ConfirmExitScreen);
                // its left button goes back to the login menu
                GameScreen.currentScene.leftButton.fire();
                assertSame(GameScreen.recordStore, GameScreen.currentScene);
                // The emulator is started once and shared by every scenario, so the session is
                // closed here rather than left open.
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theGameMenusExitEntryAsksFirstAndCanGoBackToTheLoginMenu() throws Throwable {
        Emulator.run(ExitFromTheGameMenu.class);
    }
}
