/*
 * Starts MicroEmulator's headless device once per JVM for every test class that calls device from
 * its class setup. The method is synchronized and guarded by ready, so it runs once even when
 * called again. Record stores are kept in memory, so records last only for the run.
 */
package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;

/**
 * Sets up MicroEmulator's headless device once, so that tests can use RecordStore, Font and Image.
 */
public final class TestSupport {
    private static boolean ready;

    public static synchronized void device() throws Exception {
        if (ready) {
            return;
        }
        // The property is set before AWT classes load, since AWT reads it only once.
        System.setProperty("java.awt.headless", "true");
        // Headless keeps its emulator in a private field, so it is read by reflection from a new
        // instance.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common) field.get(new Headless());
        List args = new ArrayList();
        args.add("--rms");
        args.add("memory");
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                Class.forName("org.microemu.device.j2se.J2SEDevice"));
        // Registering the emulator lets the MIDP classes reach it.
        MIDletBridge.setMicroEmulator(emulator);
        // Set only after success, so a failed setup retries on the next call.
        ready = true;
    }
}
