package app.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RMSTest {
    public static class RoundTrip implements Runnable {
        public void run() {
            RMS.saveInt("rmsTestInt", 7);
            RMS.saveString("rmsTestText", "name-1");
            RMS.saveBytes("rmsTestBytes", new byte[] {3, 4});
            assertEquals(7, RMS.loadInt("rmsTestInt"));
            assertEquals("name-1", RMS.loadString("rmsTestText"));
            assertEquals(4, RMS.loadBytes("rmsTestBytes")[1]);
            RMS.saveInt("rmsTestInt", 9);
            assertEquals(9, RMS.loadInt("rmsTestInt"));
        }
    }

    public static class Absent implements Runnable {
        public void run() {
            assertEquals(-1, RMS.loadInt("rmsTestNeverWritten"));
            assertNull(RMS.loadString("rmsTestNeverWritten"));
            RMS.saveString("rmsTestGone", "x");
            RMS.deleteRMS("rmsTestGone");
            assertNull(RMS.loadString("rmsTestGone"));
        }
    }

    @Test
    public void valuesSurviveARoundTripThroughTheRecordStore() throws Throwable {
        Emulator.run(RoundTrip.class);
    }

    @Test
    public void missingAndDeletedValuesReadAsAbsent() throws Throwable {
        Emulator.run(Absent.class);
    }
}
