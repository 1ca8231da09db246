/*
 * Waits until the device holds filter words, sends one chat line with a filtered word and one
 * without, and checks that only the clean line is added to World.chatLines.
 */
package app.game;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

public class FilterWordTest {
    public static class FilteredLine implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("filtered");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Device.filterWords.size() > 0;
                    }
                });
                final int before = World.chatLines.size();
                World.getInstance().sendChat("buy spamword now", "");
                World.getInstance().sendChat("clean line", "");
                // The filtered line was sent first, so waiting until the clean line is last and
                // then finding exactly one new entry shows that the filtered line was not added
                // ahead of it.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return World.chatLines.size() > before
                                && "clean line".equals(((ChatEntry) World.chatLines.lastElement()).text);
                    }
                });
                assertTrue(World.chatLines.size() == before + 1);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void theServersFilterWordsKeepALineOutOfTheChat() throws Throwable {
        Emulator.run(FilteredLine.class);
    }
}
