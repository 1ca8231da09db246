package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class SettingsFormsTest {
    public static class SaveTwoForms implements Runnable {
        public void run() {
            try {
                int port = Behind.startGame();
                Behind.enterWorld("tuner");
                Peer partner = new Peer(port, "shunned");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        Player other = StateManager.findPlayerByName("shunned");
                        return other != null && other.hp > 0;
                    }
                });
                Method pick = AutoPlayer2.class.getDeclaredMethod("findNextTarget");
                pick.setAccessible(true);
                assertEquals("shunned", ((Player) pick.invoke(null)).name);

                // Bot menu: navigation, upgrade form (1371); the upgrade target +9, saved.
                openMenu();
                Behind.choose(1800);
                Behind.choose(1371);
                Form form = shown(SettingsForm3.class, null);
                ((ChoiceGroup) form.get(1)).setSelectedIndex(5, true);
                fire(form, form, "saveCommand");
                // The upgrade check takes a +8 piece that can reach +9, not a +9 one.
                Method target = AutoPlayer.class.getDeclaredMethod("isTargetItem", Task.class);
                target.setAccessible(true);
                assertEquals(true, target.invoke(null, piece(8)));
                assertEquals(false, target.invoke(null, piece(9)));

                // Bot menu: info, blacklist (141); the partner's name added.
                openMenu();
                Behind.choose(100);
                Behind.choose(141);
                Object editor = BlacklistEditor.getInstance();
                Form list = shown(Form.class, form);
                fire(editor, list, "addCommand");
                Form add = shown(Form.class, list);
                ((TextField) add.get(0)).setString("shunned");
                fire(editor, add, "confirmAddCommand");
                // The targeting passes over the blacklisted player.
                Player.getInstance().targetPlayer = null;
                assertNull(pick.invoke(null));
                // the list's save command leaves it for the game
                fire(editor, shown(Form.class, add), "clearCommand");
                Behind.check(new Callable<Boolean>() {
                    public Boolean call() {
                        return Display.getDisplay(GameMidlet.instance).getCurrent() == GameCanvas.instance;
                    }
                });
                partner.close();
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private static void openMenu() {
            GameScreen.instance.onResult(13000712, null);
            GameScreen.instance.onResult(13000713, null);
        }

        private static Task piece(int level) {
            Task piece = new Task();
            piece.type = new ItemType((short) 1, (byte) 0, (byte) 0, "", "", (byte) 60, (short) 0, (short) 0, false);
            piece.level = level;
            return piece;
        }

        /** Waits for a new screen of the kind to be shown, and returns it. */
        private static Form shown(final Class<?> kind, final Displayable before) throws Exception {
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    Displayable now = Display.getDisplay(GameMidlet.instance).getCurrent();
                    return kind.isInstance(now) && now != before;
                }
            });
            return (Form) Display.getDisplay(GameMidlet.instance).getCurrent();
        }

        /** Picks the listener's own command (a private field) on the screen, as its soft key does. */
        private static void fire(Object listener, Displayable screen, String command) throws Exception {
            Field field = listener.getClass().getDeclaredField(command);
            field.setAccessible(true);
            ((CommandListener) listener).commandAction((Command) field.get(listener), screen);
        }
    }

    public static class EmptyNumber implements Runnable {
        public void run() {
            int lives = SettingsForm4.lives;
            int soundIndex = SettingsForm5.soundIndex;
            int speed = HitStats.playerSpeed;
            boolean alert = SettingsScreen.alertEnabled;
            int mapIdMin = AutoPlayer.mapIdMin;
            try {
                // An empty number field last on each form: the save changes none of its settings.
                SettingsForm4 form4 = new SettingsForm4();
                ((TextField) form4.get(1)).setString(String.valueOf(lives + 1));
                ((TextField) form4.get(5)).setString("");
                SaveTwoForms.fire(form4, form4, "saveCommand");
                assertEquals(lives, SettingsForm4.lives);
                SettingsForm5 form5 = new SettingsForm5();
                ((ChoiceGroup) form5.get(2)).setSelectedIndex(1 - soundIndex, true);
                ((TextField) form5.get(5)).setString("");
                SaveTwoForms.fire(form5, form5, "okCommand");
                assertEquals(soundIndex, SettingsForm5.soundIndex);
                HitStats hits = new HitStats();
                ((TextField) hits.get(1)).setString(String.valueOf(speed + 1));
                ((TextField) hits.get(6)).setString("");
                SaveTwoForms.fire(hits, hits, "saveCommand");
                assertEquals(speed, HitStats.playerSpeed);
                SettingsScreen screen = new SettingsScreen();
                ((ChoiceGroup) screen.get(0)).setSelectedIndex(alert ? 1 : 0, true);
                ((TextField) screen.get(4)).setString("");
                SaveTwoForms.fire(screen, screen, "saveCommand");
                assertEquals(alert, SettingsScreen.alertEnabled);
                SizeSettingsForm size = new SizeSettingsForm();
                ((TextField) size.get(0)).setString(String.valueOf(mapIdMin + 1));
                ((TextField) size.get(1)).setString("");
                SaveTwoForms.fire(size, size, "okCommand");
                assertEquals(mapIdMin, AutoPlayer.mapIdMin);
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                SettingsForm4.lives = lives;
                SettingsForm5.soundIndex = soundIndex;
                HitStats.playerSpeed = speed;
                SettingsScreen.alertEnabled = alert;
                AutoPlayer.mapIdMin = mapIdMin;
            }
        }
    }

    @Test
    public void savedFormsReachTheFieldsTheBotReads() throws Throwable {
        Emulator.run(SaveTwoForms.class);
    }

    @Test
    public void anEmptyNumberFieldLeavesEachFormsSettings() throws Throwable {
        Emulator.run(EmptyNumber.class);
    }
}
