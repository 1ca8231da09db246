package app.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BotWaitTest {
    public static class OtherAnswerDuringAWait implements Runnable {
        public void run() {
            try {
                Own.enter("waiter");
                // a bot's two-second wait for the bag that no answer ends
                assertFalse(ThreadGate.waitTwoSeconds());
                // then its five-second wait for a panel: no panel is asked for, but the bag comes meanwhile
                Task[] bag = askForTheBag();
                long start = System.currentTimeMillis();
                boolean woken = ThreadGate.waitFiveSeconds();
                assertTrue(Player.getInstance().inventory != bag);
                // the bag's answer ends no wait for a panel: the wait runs out and says so
                assertFalse(woken);
                assertTrue(System.currentTimeMillis() - start >= 5000);
                // the same with AutoPlayer3's own waits: one for the bag that runs out, then one for a panel
                AutoPlayer3.waitForFlag();
                bag = askForTheBag();
                start = System.currentTimeMillis();
                woken = AutoPlayer3.awaitTimeoutA();
                assertTrue(Player.getInstance().inventory != bag);
                assertFalse(woken);
                assertTrue(System.currentTimeMillis() - start >= 5000);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                ServerLink.getInstance().disconnect();
            }
        }
    }

    // The bag is asked for in 300 ms; returns the bag held now.
    static Task[] askForTheBag() {
        new Thread() {
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                }
                ServerRequests.getInstance().sendInventoryRequest();
            }
        }.start();
        return Player.getInstance().inventory;
    }

    @Test
    public void theBagsAnswerEndsNoWaitForAPanel() throws Throwable {
        Emulator.run(OtherAnswerDuringAWait.class);
    }
}
