package app.game;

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
                // no reconnect is set: back to the login menu
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.currentScene == GameScreen.recordStore && !Player.inGame;
                    }
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aDroppedLinkReturnsToTheLoginMenu() throws Throwable {
        Emulator.run(DroppedLinkTest.ServerGoesAway.class);
    }
}
