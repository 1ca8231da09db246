package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

public class DroppedLinkTest {
    public static class ServerGoesAway implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("dropped3");
                // the bot is on and a task runs
                final Own.Counting task = new Own.Counting();
                AutoPlayer.setMode(1);
                Behind.push(task);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return task.passes > 0;
                    }
                });
                Thread.sleep(1000);
                // the server drops every session it holds
                Field sessions = server.GameStandIn.class.getDeclaredField("sessions");
                sessions.setAccessible(true);
                List<?> held = (List<?>) sessions.get(null);
                synchronized (held) {
                    for (Object session : held) {
                        Field socket = session.getClass().getDeclaredField("socket");
                        socket.setAccessible(true);
                        ((Socket) socket.get(session)).close();
                    }
                }
                // no reconnect is set: back to the login menu, and the task no longer runs
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.currentScene == GameScreen.recordStore && !Player.inGame;
                    }
                });
                // The pause lets any pass already under way finish before its count becomes the
                // baseline.
                Thread.sleep(500);
                int passes = task.passes;
                // the next login: nothing is sent while the character list is shown
                GameScreen.recordStore.onResult(20000, null);
                GameScreen.recordStore.onResult(10001, null);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.currentScene == SaveSlotScreen.getInstance();
                    }
                });
                final ServerLink link = ServerLink.getInstance();
                // Sampled once the character list is up: after 1.5 s it must be unchanged, so
                // nothing was sent while the list was shown, and the task's passes must not have
                // moved since the drop.
                int written = link.bytesWritten;
                Thread.sleep(1500);
                assertEquals(written, link.bytesWritten);
                assertEquals(passes, task.passes);
                ServerRequests.getInstance().sendStringY("dropped3");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.inGame;
                    }
                });
                assertTrue(AutoPlayer.currentScreen != task);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aDroppedLinkStopsTheBotAndReturnsToTheLoginMenu() throws Throwable {
        Emulator.run(DroppedLinkTest.ServerGoesAway.class);
    }
}
