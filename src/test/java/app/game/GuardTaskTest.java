package app.game;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class GuardTaskTest {
    public static class GuardAtTheNpc implements Runnable {
        public void run() {
            try {
                Own.enter("guard");
                // SettingsForm2 (bot menu 1370) names the player to guard; its map and zone stay 72 and 22.
                saveName("ward");
                // Named as saved in the form, so the guard finds him.
                final Peer ward = new Peer(Own.port, "ward");
                ward.raw(-28, new byte[] {-108, 0, 72});
                // "nw": the guard's branch; its push is refused, then pushScreen's two statements
                World.getInstance().sendChat("nw", "");
                // The task is private to AutoPlayer. It is read out and pushed directly, behind
                // the refused push of the chat word.
                Behind.push((GuardTask) Own.get(AutoPlayer.class, null, "guardTask"));
                Own.loop();
                // It goes to map 72, zone 22, walks up to npc 0 and, with the named player there, asks him (92 [2][name]):
                // that takes it to map 110, where at npc 0 it sends its amount (92 [3]), which takes it to map 111.
                Behind.check(30000, new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 110;
                    }
                });
                Behind.check(10000, new Callable<Boolean>() {
                    public Boolean call() {
                        return GameState.mapId == 111;
                    }
                });
                ward.close();
                Own.leave();
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                try {
                    saveName("");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }

        /**
         * Sets the form's fields and presses its ok command, as a user would.
         */
        private static void saveName(String name) throws Exception {
            SettingsForm2 form = SettingsForm2.getInstance();
            // no daily schedule, so that its hour fields are not read
            ((ChoiceGroup) Own.get(SettingsForm2.class, form, "scheduleChoice")).setSelectedIndex(1, true);
            ((TextField) Own.get(SettingsForm2.class, form, "nameField")).setString(name);
            form.commandAction((Command) Own.get(SettingsForm2.class, form, "okCommand"), form);
        }
    }

    @Test
    public void guardGoesToItsNpcAndAsksTheNamedPlayer() throws Throwable {
        Emulator.run(GuardAtTheNpc.class);
    }
}
