package app.game;

import java.util.concurrent.Callable;

import org.junit.Test;

public class WhisperTest {
    public static class StatsWhisper implements Runnable {
        public void run() {
            try {
                final int port = Behind.startGame();
                Behind.enterWorld("whispered");
                final Peer peer = new Peer(port, "asker");
                ItemPickupTask task = new ItemPickupTask(-1);
                Behind.push(task);
                // what the bot's loop does first with a task it runs
                task.start();
                Thread.sleep(1100);
                // the hidden stats word is "": a blank whisper asks a bot that has run a while for its stats:
                // four rates against the experience table, then its ratio, level and ratio value (and what is on)
                peer.whisper("whispered", " ");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        int lines = 0;
                        for (int i = 0; i < peer.heard.size(); i++) {
                            if (peer.heard.get(i).startsWith("whispered: ")) {
                                lines++;
                            }
                        }
                        return lines >= 7 && Menu.getInstance().findItem("asker") != null;
                    }
                });
                AutoPlayer.currentScreen = null;
                peer.close();
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aWhisperReachesTheBotWhichWhispersItsStatsBack() throws Throwable {
        Emulator.run(StatsWhisper.class);
    }
}
