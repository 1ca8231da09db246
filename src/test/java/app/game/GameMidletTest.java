package app.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameMidletTest {
    public static class Start implements Runnable {
        public void run() {
            assertNotNull(GameMidlet.instance);
            assertNotNull(GameCanvas.instance);
            assertSame(Device.create(), ServerLink.getInstance().listener);
            try {
                assertTrue(Servers.waitFor(new java.util.concurrent.Callable<Boolean>() {
                    public Boolean call() {
                        return GameScreen.running;
                    }
                }, 2000));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            assertNotNull(GameScreen.currentScene);
        }
    }

    @Test
    public void startSetsUpCanvasGameLoopAndSessionListener() throws Throwable {
        Emulator.run(Start.class);
    }
}
