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

        static Command saveCommand(SettingsForm2 form) {
            try {
                Field field = SettingsForm2.class.getDeclaredField("okCommand");
                field.setAccessible(true);
                return (Command) field.get(form);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static class RejectedSave implements Runnable {
        public void run() {
            SettingsForm2 form = SettingsForm2.getInstance();
            TextField interval = (TextField) form.get(3);
            TextField frame = (TextField) form.get(5);
            String intervalText = interval.getString();
            String frameText = frame.getString();
            int intervalMs = SettingsForm2.intervalMs;
            int frameLimit = SettingsForm2.frameLimit;
            try {
                // 5 is not a town: the save is refused with an alert and changes no setting.
                interval.setString("2500");
                frame.setString("5");
                form.commandAction(Schedule.saveCommand(form), form);
                assertEquals(intervalMs, SettingsForm2.intervalMs);
                assertEquals(frameLimit, SettingsForm2.frameLimit);
            } finally {
                interval.setString(intervalText);
                frame.setString(frameText);
                SettingsForm2.intervalMs = intervalMs;
                SettingsForm2.frameLimit = frameLimit;
            }
        }
    }

    @Test
    public void dailyScheduleIsSavedOnlyWithinTheClock() throws Throwable {
        Emulator.run(Schedule.class);
    }

    @Test
    public void refusedSaveLeavesTheSettings() throws Throwable {
        Emulator.run(RejectedSave.class);
    }
}
