/*
 * Emulator tests of server status texts in the MessageTicker. Operator chat lines of the form
 * /text 0 followed by text make the server send this player a status text. One test expects the
 * text to run in the ticker. The other expects a text sharing its start with the queued one to
 * join it.
 */
package app.game;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ServerTextTest {
    public static class StatusText implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("reader");
                // an operator line: the stand-in sends this player a status text (121 kind 0)
                World.getInstance().sendChat("/text 0 the gates open at noon", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Shown.holds(MessageTicker.class, "the gates open at noon");
                    }
                });
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class QueuedTextMerges implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("merger");
                World.getInstance().sendChat("/text 0 the bridge is up", "");
                // Waits until the first text is in the ticker, so the next two arrive while it is
                // running.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Shown.holds(MessageTicker.class, "the bridge is up");
                    }
                });
                // while that one runs, a second text queues and a third of the same start joins it
                World.getInstance().sendChat("/text 0 gold up 10", "");
                World.getInstance().sendChat("/text 0 gold up 25", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() throws Exception {
                        return Shown.holds(MessageTicker.class, "gold up 10, 25");
                    }
                });
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aStatusTextLikeTheQueuedOneJoinsIt() throws Throwable {
        Emulator.run(QueuedTextMerges.class);
    }

    @Test
    public void aServerStatusTextRunsInTheTicker() throws Throwable {
        Emulator.run(StatusText.class);
    }
}
