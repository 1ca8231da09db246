package app.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDevice;

/** Test helper: sets up MicroEmulator's headless device with record stores kept in memory. */
final class Emulator {
    static synchronized void start() throws Exception {
        if (DeviceFactory.getDevice() != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }
}
