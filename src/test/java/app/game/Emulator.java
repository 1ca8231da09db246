package app.game;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Test helper: starts the program (app.game.GameMidlet) in MicroEmulator's headless device, with record
 * stores kept in memory, and runs test scenarios inside it: a scenario class is loaded by the emulator's
 * MIDlet class loader, as the program's own classes are, so it sees the program's live state.
 */
final class Emulator {
    /**
     * Started once per JVM. Every scenario after the first shares the same running MIDlet, so
     * statics and in-memory record stores carry over between tests.
     */
    private static boolean started;
    private static ClassLoader midletLoader;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        started = true;
        // Set before any AWT class loads, or it has no effect.
        System.setProperty("java.awt.headless", "true");
        Headless headless = new Headless();
        // The Common instance is private to Headless. It is taken out so its parameters and exit
        // flag can be set before the MIDlet starts.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(headless);
        emulator.initParams(new ArrayList(Arrays.asList("--rms", "memory", "app.game.GameMidlet")),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
        // A MIDlet that ends itself (notifyDestroyed) would otherwise end the whole test JVM.
        Field exit = Common.class.getDeclaredField("exitOnMIDletDestroy");
        exit.setAccessible(true);
        exit.setBoolean(emulator, false);
        emulator.initMIDlet(true);
        midletLoader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
    }

    static void run(Class scenario) throws Throwable {
        start();
        // Loading by name through the MIDlet's loader, not using the class passed in. That class
        // belongs to the test's loader, whose statics are not the program's. A scenario needs a
        // public no-argument constructor.
        Runnable body = (Runnable) midletLoader.loadClass(scenario.getName()).newInstance();
        body.run();
    }
}
