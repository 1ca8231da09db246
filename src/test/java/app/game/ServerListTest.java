package app.game;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ServerListTest {
    public static class AddedServersFollowTheGrantedList implements Runnable {
        public void run() {
            GameMidlet.names = new String[] {"granted"};
            GameMidlet.values = new String[] {"socket://127.0.0.1"};
            GameMidlet.levels = new short[] {14444};
            GameMidlet.types = new byte[] {2};
            GameMidlet.counts = new int[] {0};
            GameMidlet.flags = new byte[] {1};
            RecordStore3.records.removeAllElements();
            RecordStore3.add("mine", "socket://127.0.0.1", "14445");
            RecordStore3.add("typo", "socket://127.0.0.1", "port");
            RecordStore3.applyToGame();
            assertEquals(3, GameMidlet.names.length);
            assertEquals("granted", GameMidlet.names[0]);
            assertEquals(1, GameMidlet.flags[0]);
            assertEquals("mine", GameMidlet.names[1]);
            assertEquals(14445, GameMidlet.levels[1]);
            assertEquals(0, GameMidlet.levels[2]);
            assertEquals(2, GameMidlet.counts[2]);
            RecordStore3.removeAt(0);
            assertEquals(1, RecordStore3.records.size());
            assertEquals("typo", ((String[]) RecordStore3.records.elementAt(0))[0]);
        }
    }

    @Test
    public void serversAddedByTheUserAreKeptAndFollowTheGrantedList() throws Throwable {
        Emulator.run(AddedServersFollowTheGrantedList.class);
    }
}
