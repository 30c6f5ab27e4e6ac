package danger;

import danger.app.Event;
import danger.system.Hardware;
import danger.ui.EventManager;

import java.io.File;
import java.util.function.BooleanSupplier;

/** Test helper: boots the simulator once as its users start it, and sends it keys as the window does. */
public class Sim {
    private static boolean sBooted;
    /** Saved settings the boot starts from (FLASH.Settings.out), or null for none. */
    static String sSettings;

    /**
     * Boots from a fresh working directory (no saved data; no saved settings but sSettings),
     * offline unless a user name is set for the service, with Boot's command-line arguments if any
     * (-modem-port N).
     */
    public static synchronized void boot(String... args) {
	if (!sBooted) {
	    for (File f : new File(".").listFiles()) {
		if (f.getName().startsWith("FLASH.")) {
		    f.delete();
		}
	    }
	    if (sSettings != null) {
		try (java.io.FileOutputStream out = new java.io.FileOutputStream("FLASH.Settings.out")) {
		    out.write(sSettings.getBytes());
		} catch (java.io.IOException e) {
		    throw new AssertionError(e);
		}
	    }
	    if (System.getProperty("com.danger.username") == null) {
		System.setProperty("com.danger.network.disable", "true");
	    }
	    System.setProperty("com.danger.prelaunch", "true");
	    Boot.main(args);
	    sBooted = true;
	    // the boot ends with the launcher taking the front and resuming on its own thread, unless
	    // it hands the front on at once to the application named to boot into
	    if (System.getProperty("com.danger.autoboot") == null) {
		waitFor("the launcher in front", Sim::launcherInFront);
		handled();
	    }
	}
    }

    /** A hardware event as AWTScreen sends it: type, what (widget or key), modifiers. */
    public static void send(int type, int what, int modifiers) {
	EventManager.processEvent(new Event(null, type, what, what, modifiers, Hardware.getSystemTime(), null));
    }

    /** Presses and releases a widget: -1 wheel, -2 select, -3 back, -4 menu, -9 jump. */
    public static void widget(int what) {
	send(-11, what, 0);
	send(-10, what, 0);
    }

    /** Types a character. */
    public static void key(char c) {
	send(-9, c, 0);
	send(-8, c, 0);
    }

    /** Types a string, a key at a time. */
    public static void type(String s) {
	for (int i = 0; i < s.length(); i++) {
	    key(s.charAt(i));
	}
    }

    /** A key pressed with the menu button held. */
    public static void shortcut(char c) {
	send(-9, c, 0x10);
	send(-8, c, 0x10);
    }

    /** Whether the launcher is the front application. */
    public static boolean launcherInFront() {
	danger.app.Application front = danger.ui.Screen.getFrontApplication();
	return front != null && front.getBundle() == danger.app.Bundle.findByName("apps.launcher");
    }

    /** Brings an application to the front as the launcher does. */
    public static void bringToFront(String bundleName, BooleanSupplier inFront) {
	danger.app.Registrar.bringToForeground(danger.app.Bundle.findByName(bundleName));
	waitFor(bundleName + " in front", inFront);
    }

    /**
     * Waits until the front application has handled the keys sent to it before: a mark sent after
     * them reaches its thread after them.
     */
    public static void handled() {
	java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
	danger.ui.Screen.getFrontApplication().getBundle().sendEvent(new Event(new danger.app.Listener(null) {
	    public boolean receiveEvent(Event e) {
		done.set(true);
		return true;
	    }
	}, 0));
	waitFor("the keys handled", done::get);
    }

    /** Whether the front application's front window is of the named class (of an application the test can't see). */
    public static boolean frontWindowIs(String className) {
	danger.ui.Window w = danger.ui.WindowManager.getFrontWindow(danger.ui.Screen.getFrontApplication());
	return w != null && w.getClass().getName().equals(className);
    }

    /** Waits up to fifteen seconds for a condition. */
    public static void waitFor(String what, BooleanSupplier cond) {
	long end = System.currentTimeMillis() + 15000;
	while (!cond.getAsBoolean()) {
	    if (System.currentTimeMillis() > end) {
		throw new AssertionError("timed out waiting for " + what);
	    }
	    try {
		Thread.sleep(20);
	    } catch (InterruptedException e) {
		throw new AssertionError(e);
	    }
	}
    }

    /** A bundle record as the build writes it: a BNDL header and one J4FF resource holding the text. */
    public static byte[] bundleRecord(String name, String text) {
	byte[] t = text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	byte[] b = new byte[256 + 12 + t.length];
	System.arraycopy("BNDL".getBytes(), 0, b, 0, 4);
	putInt(b, 8, b.length);
	System.arraycopy(name.getBytes(), 0, b, 48, name.length());
	System.arraycopy("RSRC".getBytes(), 0, b, 176, 4);
	putInt(b, 180, 12 + t.length);
	System.arraycopy("J4FFNONE".getBytes(), 0, b, 256, 8);
	putInt(b, 264, 12 + t.length);
	System.arraycopy(t, 0, b, 268, t.length);
	return b;
    }

    private static void putInt(byte[] b, int off, int v) {
	for (int i = 0; i < 4; i++) {
	    b[off + i] = (byte) (v >> (24 - 8 * i));
	}
    }
}
