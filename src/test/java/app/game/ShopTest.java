package app.game;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class ShopTest {
    public static class SellAndBuy implements Runnable {
        public void run() {
            try {
                Own.enter("trader");
                assertEquals(200000, Player.getInstance().gold);
                assertEquals(1, Own.count((short) 5));
                // A task that stays in town (the quest task StepHandler leaves for the quest npc's map 0).
                Behind.push(new Own.Counting());
                Own.loop();
                // Bot menu 1809: sell the saved item 5 in town; the stand-in takes it and pays 20.
                saveForm(true, "5");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Own.count((short) 5) == 0 && Player.getInstance().gold == 200020;
                    }
                });
                saveForm(false, "");
                // With the potion drunk, the restock buys potions (13 [9][0][2]) once.
                Own.set("autoHealLevel", Integer.valueOf(1));
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Own.count((short) 257) == 0;
                    }
                });
                Own.set("autoHealLevel", Integer.valueOf(0));
                Player.autoEnabled = true;
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Own.count((short) 257) == 1;
                    }
                });
                Thread.sleep(1500);
                Player.autoEnabled = false;
                assertEquals(1, Own.count((short) 257));
                assertEquals(200000, Player.getInstance().gold);
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private static void saveForm(boolean sell, String ids) throws Exception {
            ConnectionForm form = new ConnectionForm();
            ((ChoiceGroup) Own.get(ConnectionForm.class, form, "secondOptionGroup")).setSelectedIndex(0, sell);
            ((TextField) Own.get(ConnectionForm.class, form, "extraField")).setString(ids);
            form.commandAction((Command) Own.get(ConnectionForm.class, form, "saveCommand"), form);
        }
    }

    @Test
    public void sellsTheSavedItemAndRestocksPotionsOnce() throws Throwable {
        Emulator.run(SellAndBuy.class);
    }
}
