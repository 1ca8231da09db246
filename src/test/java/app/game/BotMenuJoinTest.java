package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

public class BotMenuJoinTest {
    public static class ThresholdEntry implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("menuuser");
                // A chat line left open would take the keys pressed below, so its timer closes it
                // first.
                if (ChatInput.getInstance().visible) {
                    ChatInput.getInstance().pollTimer.fire();
                }
                // the options menu's entry 12006 (eighth) asks for the idle threshold (1600)
                CommandMenu.showOptionsMenu();
                // Index 7 is the eighth entry, counted from 0.
                pick(7);
                // The dialog must belong to the threshold entry. The typed 7 must then be read
                // back from SystemInfo2.
                assertEquals(16001, GameScreen.textDialog.fireButton.actionId);
                GameScreen.textDialog.option.setText("7");
                GameScreen.textDialog.fireButton.fire();
                assertEquals(7, SystemInfo2.threshold);
                // the timer menu's third entry is 149, the count prompt of the periodic use of the bag's
                // type-3 item: two uses, each adds a potion
                CommandMenu.showTimerMenu();
                pick(2);
                assertEquals(1491, GameScreen.textDialog.fireButton.actionId);
                GameScreen.textDialog.option.setText("2");
                GameScreen.textDialog.fireButton.fire();
                // Each use adds one potion: the count is 2 before, 4 after two uses, and 7 after
                // three more.
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getCounter(257) == 4;
                    }
                });
                // the info menu's last entry (111) uses it as often as its quantity, three
                CommandMenu.showInfoMenu();
                Behind.choose(1100068);
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Player.getCounter(257) == 7;
                    }
                });
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        // right until the entry is selected, then fire, as the keys do on the popup
        static void pick(int index) throws Exception {
            // There are at most 12 right presses (-4), so a missing index cannot loop forever.
            // Then -5 fires.
            for (int i = 0; i < 12 && GameScreen.popupPanel.selected != index; i++) {
                PlayerMenuTest.MarkFromTheSelectKey.press(-4);
            }
            PlayerMenuTest.MarkFromTheSelectKey.press(-5);
            // The text dialog may show a moment after the fire, so this waits for it.
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    return GameScreen.activeDialog == GameScreen.textDialog;
                }
            });
        }
    }

    @Test
    public void menuEntriesReachTheirHandlers() throws Throwable {
        Emulator.run(ThresholdEntry.class);
    }
}
