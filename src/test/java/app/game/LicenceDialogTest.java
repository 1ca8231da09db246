/*
 * Waits for the start-up licence check to settle as refused with no retry due, reading
 * LicenseChecker's static fields by reflection. It then runs the fallback action, presses the key
 * dialog's left button and checks that the key dialog comes back.
 */
package app.game;

import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;

public class LicenceDialogTest {
    public static class KeyDialogLeftButton implements Runnable {
        public void run() {
            try {
                // after the check the splash screen makes at start: refused (state 3), with no retry due
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return !(GameScreen.currentScene instanceof LoadingScreen)
                                && checker("state").equals(3) && checker("retryDeadline").equals(0L);
                    }
                });
                LicenseChecker.fallbackAction();
                assertSame(GameScreen.textDialog, GameScreen.activeDialog);
                GameScreen.textDialog.leftButton.fire();
                // the check runs again and, with no key saved, the key dialog comes back
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.activeDialog == GameScreen.textDialog;
                    }
                });
                // Clearing the active dialog leaves no dialog up for the next scenario run in the
                // same emulator.
                GameScreen.activeDialog = null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Reads a static field of LicenseChecker by name, whatever its access, and returns it boxed.
     */
    static Object checker(String name) throws Exception {
        Field field = LicenseChecker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void theKeyDialogsLeftButtonLeadsBackToTheKeyDialog() throws Throwable {
        Emulator.run(KeyDialogLeftButton.class);
    }
}
