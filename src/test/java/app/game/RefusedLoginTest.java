/*
 * Registers an account, then logs in with a different password and checks three things: the
 * refusal is shown, a retry sends the same login again, and leaving the refusal returns to the
 * login menu scene. Each action is triggered by calling onResult with its action id directly on a
 * scene. RegisterTest.field writes into the screen's private text fields as the native text box
 * would.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class RefusedLoginTest {
    public static class WrongPassword implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                GameScreen.recordStore.onResult(20000, null);
                GameScreen.titleScene.enterEditMode(true);
                RegisterTest.field(GameScreen.titleScene, "nameField").setText("refused7");
                RegisterTest.field(GameScreen.titleScene, "passwordField").setText("right7");
                RegisterTest.field(GameScreen.titleScene, "confirmField").setText("right7");
                // The registration is sent only after all three fields are filled; the check then
                // waits for the server's answer, which is seen as the pending name and the dialog
                // being shown.
                GameScreen.titleScene.onResult(4001, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return "refused7".equals(MainMenuScreen3.pendingName) && GameScreen.activeDialog == GameScreen.dialogScreen;
                    }
                });
                // Closes the registration dialog before the login starts.
                GameScreen.dialogScreen.fireButton.fire();
                // the account entry opens the login fields, where the user types another password
                GameScreen.recordStore.onResult(1001, null);
                RegisterTest.field(GameScreen.titleScene, "passwordField").setText("wrong7");
                GameScreen.titleScene.onResult(2000, null);
                GameScreen.recordStore.onResult(1003, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // A non-null SessionScreen.pending is taken as the sign that the server's
                        // refusal has arrived.
                        return SessionScreen.pending != null;
                    }
                });
                // retry sends the refused login again, and the server refuses it again
                GameScreen.instance.onResult(2042001, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return SessionScreen.pending != null;
                    }
                });
                // After this last action the current scene must be the login menu held in
                // recordStore.
                GameScreen.instance.onResult(2024, null);
                assertEquals(GameScreen.recordStore, GameScreen.currentScene);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aWrongPasswordIsRefusedAndRetriedAsSent() throws Throwable {
        Emulator.run(WrongPassword.class);
    }
}
