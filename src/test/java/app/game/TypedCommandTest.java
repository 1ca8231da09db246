package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TypedCommandTest {
    public static class ToggleWord implements Runnable {
        public void run() {
            SyncVector queue = ServerLink.getOutQueue(ServerLink.getInstance());
            int queued = queue.size();
            boolean before = AutoPlayer.compactStatus;
            World.getInstance().sendChat("cs", "");
            assertEquals(!before, AutoPlayer.compactStatus);
            World.getInstance().sendChat("CS", "");
            assertEquals(before, AutoPlayer.compactStatus);
            assertEquals(queued, queue.size());
        }
    }

    @Test
    public void toggleWordTypedInChatFlipsTheSettingAndIsNotSentAsChat() throws Throwable {
        Emulator.run(ToggleWord.class);
    }
}
