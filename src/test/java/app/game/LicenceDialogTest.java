package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
                GameScreen.activeDialog = null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    static Object checker(String name) throws Exception {
        Field field = LicenseChecker.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void theKeyDialogsLeftButtonLeadsBackToTheKeyDialog() throws Throwable {
        Emulator.run(KeyDialogLeftButton.class);
    }

    @Test
    public void aRefusalsUrlAndParameterAreKeptForTheStart() throws Exception {
        final ServerSocket listener = new ServerSocket(0, 4, InetAddress.getLoopbackAddress());
        new Thread(new Runnable() {
            public void run() {
                try {
                    Socket client = listener.accept();
                    client.getInputStream().read(new byte[4096]);
                    OutputStream out = client.getOutputStream();
                    out.write(("HTTP/1.0 403 Forbidden\r\n\r\nstatus=refused\nurl=http://127.0.0.1/news\nparam=id=7\n").getBytes("UTF-8"));
                    client.close();
                    listener.close();
                } catch (Exception e) {
                }
            }
        }).start();
        System.setProperty(LicenseClient.addressSetting, "http://127.0.0.1:" + listener.getLocalPort() + "/activate");
        assertFalse(LicenseClient.activate("ANY-KEY"));
        assertEquals("http://127.0.0.1/news", Bootstrap.pendingUrl);
        assertEquals("id=7", Bootstrap.pendingParam);
    }
}
