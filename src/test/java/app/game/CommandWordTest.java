/*
 * Sends the chat words s7, x9 and x0 through World.sendChat and checks that each one sets an
 * AutoPlayer field, while the server link's out queue keeps its starting size.
 */
package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CommandWordTest {
    public static class WordsAfterTheRepeatWord implements Runnable {
        public void run() {
            SyncVector queue = ServerLink.getOutQueue(ServerLink.getInstance());
            // The queue is counted first, so the last check shows that none of the three words was
            // queued as chat.
            int queued = queue.size();
            World.getInstance().sendChat("s7", "");
            assertTrue(AutoPlayer.autoBattle);
            assertEquals(7, AutoPlayer.battleLevel);
            World.getInstance().sendChat("x9", "");
            assertEquals(9, AutoPlayer.xValue);
            // no range is kept as -1
            World.getInstance().sendChat("x0", "");
            assertEquals(-1, AutoPlayer.xValue);
            assertEquals(queued, queue.size());
        }
    }

    @Test
    public void literalWordsBelowTheRepeatWordRunTheirBranchAndAreNotSentAsChat() throws Throwable {
        Emulator.run(WordsAfterTheRepeatWord.class);
    }
}
