package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

/** Requests the server cannot honour (a storage slot that is not there, a pick up into a full bag) are refused and the session goes on. */
public class FullBagTest {
    public static class Refused implements Runnable {
        public void run() {
            try {
                Own.enter("packer");
                Own.loop();
                // Typed "1a" takes the attack-all branch (its word is hidden): a TargetAttacker, which takes from
                // the storage one slot per bag item (16 [slot]); the storage has 8 slots, the bag 14 items.
                World.getInstance().sendChat("1a", "");
                Behind.push(new TargetAttacker(-1));
                Behind.check(10000, new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.currentScreen == null && Own.count((short) 40) == 2;
                    }
                });
                // A second player hands over three items: the bag is full.
                final int id = Player.getInstance().id;
                Peer peer = new Peer(Own.port, "filler");
                peer.askTrade(id);
                peer.raw(45, new byte[] {0, 0, 0, 0, 3, 9, 10, 11});
                peer.raw(46, new byte[0]);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.countEmptySlots() == 0;
                    }
                });
                // The hunt here (bot menu 100, 106, 107), with no pick-up range ("x0"), tries to pick up both
                // ground items.
                World.getInstance().sendChat("x0", "");
                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(100);
                Behind.choose(106);
                Behind.choose(107);
                Behind.push(AutoPlayer.activeEntity);
                Behind.check(20000, new Callable<Boolean>() {
                    public Boolean call() {
                        boolean tried = World.entities.size() > 0;
                        for (int i = 0; i < World.entities.size(); i++) {
                            tried &= ((Movement) World.entities.elementAt(i)).isDone;
                        }
                        return tried;
                    }
                });
                assertEquals(2, World.entities.size());
                // the session goes on: a chat line still comes back
                World.getInstance().sendChat("still here", "");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        for (int i = 0; i < World.chatLines.size(); i++) {
                            if ("still here".equals(((ChatEntry) World.chatLines.elementAt(i)).text)) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
                peer.close();
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void aMissingStorageSlotAndAPickUpIntoAFullBagLeaveTheSessionRunning() throws Throwable {
        Emulator.run(Refused.class);
    }
}
