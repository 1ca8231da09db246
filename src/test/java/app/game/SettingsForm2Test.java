package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

public class SettingsForm2Test {
    public static class Schedule implements Runnable {
        public void run() {
            SettingsForm2 form = SettingsForm2.getInstance();
            Command save = saveCommand(form);
            ((ChoiceGroup) form.get(0)).setSelectedIndex(0, true);
            ((TextField) form.get(1)).setString("7");
            ((TextField) form.get(2)).setString("30");
            form.commandAction(save, form);
            assertEquals(7, SettingsForm2.startHour);
            assertEquals(30, SettingsForm2.startMinute);

            ((TextField) form.get(1)).setString("24");
            form.commandAction(save, form);
            assertEquals(7, SettingsForm2.startHour);

            ((TextField) form.get(1)).setString("8");
            ((TextField) form.get(2)).setString("60");
            form.commandAction(save, form);
            assertEquals(7, SettingsForm2.startHour);

            assertTrue(SettingsForm2.scheduleEnabled);
        }

        private static Command saveCommand(SettingsForm2 form) {
            try {
                Field field = SettingsForm2.class.getDeclaredField("okCommand");
                field.setAccessible(true);
                return (Command) field.get(form);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void dailyScheduleIsSavedOnlyWithinTheClock() throws Throwable {
        Emulator.run(Schedule.class);
    }
}
