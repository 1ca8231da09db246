package app.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ItemPickupTaskTest {
    public static class EveryBagItem implements Runnable {
        public void run() {
            SyncVector queue = ServerLink.getOutQueue(ServerLink.getInstance());
            queue.removeAllElements();
            Player player = Player.getInstance();
            player.hp = 10;
            player.state = 0;
            Task first = new Task();
            first.gainAmount = 2;
            Task second = new Task();
            second.gainAmount = 3;
            player.inventory = new Task[] {first, null, second};
            ItemPickupTask task = new ItemPickupTask(-1);
            AutoPlayer.currentScreen = task;
            task.runStrategy();
            SyncVector pickups = new SyncVector();
            for (int i = 0; i < queue.size(); i++) {
                PacketStream request = (PacketStream) queue.elementAt(i);
                if (request.type == 17) {
                    pickups.addElement(request.toByteArray());
                }
            }
            assertEquals(2, pickups.size());
            assertArrayEquals(new byte[] {2}, (byte[]) pickups.elementAt(0));
            assertArrayEquals(new byte[] {3}, (byte[]) pickups.elementAt(1));
            assertNull(AutoPlayer.currentScreen);
        }
    }

    @Test
    public void pickupTaskSendsEveryBagItemAndEnds() throws Throwable {
        Emulator.run(EveryBagItem.class);
    }
}
