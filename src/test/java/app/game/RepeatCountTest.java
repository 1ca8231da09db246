/*
 * Sets the bot's repeat count to 4 through the bot menu, then counts the requests of type -28
 * whose first body byte is -72 in ServerLink's outgoing queue. The queue is cleared first so that
 * earlier requests stay out of the count. The 1.5 s sleep gives the rounds time to be queued
 * before the queue is read.
 */
package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RepeatCountTest {
    public static class FourRounds implements Runnable {
        public void run() {
            try {
                SyncVector queue = ServerLink.getOutQueue(ServerLink.getInstance());
                queue.removeAllElements();
                // Bot menu: options, timers, the repeat count prompt; the user types 4 and confirms.
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(1272);
                Behind.choose(158);
                Behind.choose(1574);
                // The typed count goes into the dialog's option field before action 1577 confirms
                // it.
                GameScreen.textDialog.option.setText("4");
                World.getInstance().handleAction(1577, null);
                Thread.sleep(1500);
                int rounds = 0;
                // Only the type and first body byte of each PacketStream are looked at, so a count
                // of 4 needs exactly four matching requests and no others of that kind.
                for (int i = 0; i < queue.size(); i++) {
                    PacketStream request = (PacketStream) queue.elementAt(i);
                    byte[] body = request.toByteArray();
                    // The length test keeps body[0] from being read on a request with an empty
                    // body.
                    if (request.type == -28 && body.length > 0 && body[0] == -72) {
                        rounds++;
                    }
                }
                assertEquals(4, rounds);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theRepeatFromTheBotMenuRunsTheCountItIsGiven() throws Throwable {
        Emulator.run(FourRounds.class);
    }
}
