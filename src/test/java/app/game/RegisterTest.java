package app.game;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

public class RegisterTest {
    public static class NewAccount implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                GameScreen.recordStore.onResult(20000, null);
                // a new user: no account is known, as at every start
                MainMenuScreen3.accountName = "";
                GameScreen.recordStore.onResult(1001, null);
                final RegisterScreen screen = GameScreen.titleScene;
                // back leads to the login fields, back again to the login menu it was opened from
                screen.leftButton.fire();
                screen.leftButton.fire();
                // Two backs from the registration screen must land on the login menu, not on the
                // login fields.
                assertSame(GameScreen.recordStore, GameScreen.currentScene);
                // The menu entry is opened again for the registration itself.
                GameScreen.recordStore.onResult(1001, null);
                // what the native text box hands each field
                field(screen, "nameField").setText("newuser9");
                field(screen, "passwordField").setText("secret9");
                field(screen, "confirmField").setText("secret9");
                // the screen is in registration: its right button registers
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        // 2002 is the register action. The check waits for the filled fields to
                        // put the right button into it.
                        return screen.rightButton.actionId == 2002;
                    }
                });
                screen.rightButton.fire();
                // The confirmation dialog is answered with its left button.
                GameScreen.dialogScreen.leftButton.fire();
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return "newuser9".equals(MainMenuScreen3.pendingName) && GameScreen.activeDialog == GameScreen.dialogScreen;
                    }
                });
                // This closes the dialog that names the new account.
                GameScreen.dialogScreen.fireButton.fire();
                // the made account logs in
                GameScreen.recordStore.onResult(1003, null);
                Behind.check(CharacterTest.LOGGED_IN);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static TextInputField field(RegisterScreen screen, String name) throws Exception {
        // getDeclaredField finds only fields that RegisterScreen itself declares, not inherited
        // ones.
        Field field = RegisterScreen.class.getDeclaredField(name);
        field.setAccessible(true);
        return (TextInputField) field.get(screen);
    }

    @Test
    public void aNewUserGoesBackThenRegistersAndLogsInWithTheNewAccount() throws Throwable {
        Emulator.run(NewAccount.class);
    }
}
