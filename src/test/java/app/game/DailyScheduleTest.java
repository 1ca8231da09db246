package app.game;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class DailyScheduleTest {
    public static class ThisMinute implements Runnable {
        public void run() {
            try {
                Behind.startGame();
                Behind.enterWorld("planner");
                // Not in a minute's last seconds, so the day does not turn while the forms are filled.
                while (now().get(Calendar.SECOND) >= 50) {
                    Thread.sleep(500);
                }
                // the schedules are set to this minute
                Calendar at = now();
                // HOUR_OF_DAY gives 0 to 23, the 24-hour form the forms are filled with.
                String hour = String.valueOf(at.get(Calendar.HOUR_OF_DAY));
                String minute = String.valueOf(at.get(Calendar.MINUTE));
                // today is a day of the month. On the 1st, today - 1 is 0, which still differs
                // from today, and that is all the check needs.
                final int today = at.get(Calendar.DAY_OF_MONTH);

                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(1800);
                Behind.choose(1370);
                // SettingsForm2 and LimitsForm2 save with okCommand, and ConnectionForm with
                // saveCommand. ConnectionForm has two empty fields before the hour and minute.
                save(SettingsForm2.class, new String[] {null, hour, minute}, "okCommand");
                Behind.choose(1804);
                save(LimitsForm2.class, new String[] {null, hour, minute}, "okCommand");
                Behind.choose(1809);
                save(ConnectionForm.class, new String[] {null, "", "", hour, minute}, "saveCommand");
                // each last ran yesterday (saving a form clears its day, and a schedule whose time has
                // passed counts as run today): the loop's next pass starts their actions
                AutoPlayer.actionDayA = today - 1;
                AutoPlayer.actionDay = today - 1;
                GameSettings.saveSlot = today - 1;

                GameScreen.instance.onResult(13000712, null);
                GameScreen.instance.onResult(13000713, null);
                Behind.choose(1272);
                Behind.choose(12100);
                Behind.choose(12102);
                // All three days must turn to today; one left behind means its action did not
                // start.
                Callable<Boolean> started = new Callable<Boolean>() {
                    public Boolean call() {
                        return AutoPlayer.actionDayA == today && AutoPlayer.actionDay == today
                                && GameSettings.saveSlot == today;
                    }
                };
                // (after the pause that switching the mode on makes, 3 to 5 s)
                assertTrue(Servers.waitFor(started, 15000));

                World.getInstance().handleAction(12101, null);
                ServerLink.getInstance().disconnect();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        private static Calendar now() {
            // The schedules' time zone name is hidden (""), which is GMT.
            return Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }

        /** Fills the form on screen (null skips a field, the first item is the on switch) and saves. */
        private static void save(final Class<?> kind, String[] values, String command) throws Exception {
            // The display shows a new screen a moment after it is asked to.
            Behind.check(new Callable<Boolean>() {
                public Boolean call() {
                    return kind.isInstance(Display.getDisplay(GameMidlet.instance).getCurrent());
                }
            });
            Form form = (Form) Display.getDisplay(GameMidlet.instance).getCurrent();
            ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
            // The loop starts at 1, as item 0 is the switch, so values[0] is never read.
            for (int i = 1; i < values.length; i++) {
                if (values[i] != null) {
                    ((TextField) form.get(i)).setString(values[i]);
                }
            }
            // The command field is private, so it is read by reflection and handed to
            // commandAction the way a key press would.
            Field field = kind.getDeclaredField(command);
            field.setAccessible(true);
            ((javax.microedition.lcdui.CommandListener) form).commandAction((Command) field.get(form), form);
        }
    }

    @Test
    public void dailySchedulesSetToThisMinuteStartTheirActions() throws Throwable {
        Emulator.run(ThisMinute.class);
    }
}
