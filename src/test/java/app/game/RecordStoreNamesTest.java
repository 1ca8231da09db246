package app.game;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RecordStoreNamesTest {
    public static class HiddenNameIsRefused implements Runnable {
        public void run() {
            // A server the user adds is saved under the list's hidden (empty) store name, which MIDP refuses.
            RecordStore3.add("mine", "socket://127.0.0.1", "14445");
            assertNull(RMS.loadRMS(""));
            // The loaders that run when the MIDlet is created read nothing of it and still build their forms.
            SettingsForm2.loadSettings();
            assertNotNull(SettingsForm2.getInstance());
            RecordStore3.removeAt(RecordStore3.records.size() - 1);
        }
    }

    @Test
    public void storesOfHiddenNamesAreNeitherWrittenNorRead() throws Throwable {
        Emulator.run(HiddenNameIsRefused.class);
    }
}
