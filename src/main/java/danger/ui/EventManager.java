package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Takes the key and widget events of the hardware to the front application, and on its thread to
 * the view or window that has the focus. System events (time changed -40, battery -18, volume -57)
 * go to the listeners registered for them; other system events go to the front application.
 */
public class EventManager {
    static final int kTimeChanged = -40;
    static final int kBatteryChanged = -18;
    static final int kVolumeChanged = -57;

    /** Event type -> Vector of the listeners registered for it. */
    private static Hashtable sRegistered = new Hashtable();
    /** The caps state the last -13 event set: -2 one-shot, -4 locked, -1 off. */
    private static int sCapsState = -1;
    /**
     * Set when a key was pressed while the menu button was held: the button's release was then a
     * shortcut's and goes to no window, so it neither opens a menu nor closes the popup or bar the
     * shortcut opened.
     */
    private static boolean sMenuChorded;

    /**
     * Hands a hardware event to the front application's dispatcher (to the application of a system
     * dialog while one is shown), and a system event to its listeners.
     */
    public static void processEvent(Event e) {
	if (e.type == 0 || e.what == 0xFFFF) {
	    return;
	}
	if (e.type == -13) {
	    if (e.what == -2 || e.what == -4 || e.what == -1) {
		sCapsState = e.what;
	    }
	} else if ((e.type == -9 || e.type == -49) && (sCapsState == -2 || sCapsState == -4)
		&& e.what >= 0 && e.what < 256) {
	    e.what = Character.toUpperCase((char) e.what);
	}
	if (!isInputEvent(e)) {
	    Vector v = registered(e.type, false);
	    if (v != null) {
		Object[] ls;
		synchronized (v) {
		    ls = v.toArray();
		}
		for (int i = 0; i < ls.length; i++) {
		    ((Listener) ls[i]).sendEvent(new Event(e));
		}
		return;
	    }
	}
	Window system = isInputEvent(e) ? WindowManager.getSystemWindow() : null;
	Application app = system != null ? system.app() : Screen.getFrontApplication();
	if (app != null && app.getBundle() != null) {
	    app.getBundle().sendEvent(e);
	}
    }

    /** True for the key and widget events, which go to the focus. */
    public static boolean isInputEvent(Event e) {
	switch (e.type) {
	case -8: case -9: case -10: case -11: case -12: case -13: case -49:
	    return true;
	}
	return false;
    }

    /**
     * Delivers an input event on the application's thread: to the front window of the application
     * (its focused views, the window, then the application), or to the application without one.
     * The jump button nobody used returns to the launcher. The screen is repainted afterwards.
     */
    public static void dispatchInput(Event e) {
	Application app = Application.getCurrentApp();
	if (app != null) {
	    Window w = WindowManager.getSystemWindow();
	    if (w == null || w.app() != app) {
		w = WindowManager.getFrontWindow(app);
	    }
	    boolean used;
	    if (e.type == -10 && e.what == -4 && sMenuChorded) {
		sMenuChorded = false;
		used = true;
	    } else {
		if (e.type == -11 && e.what == -4) {
		    sMenuChorded = false;
		} else if (e.type == -9 && (e.modifiers & 0x10) != 0) {
		    sMenuChorded = true;
		}
		used = w != null ? w.receiveEvent(e) : app.receiveEvent(e);
	    }
	    if (!used && e.type == -10 && e.what == -3 && w instanceof DialogWindow) {
		// A back nothing used closes the dialog.
		w.hide();
	    }
	    if (!used && e.type == -10 && e.what == -9 && (w == null || !w.blocksChooser())) {
		app.returnToLauncher();
	    }
	}
	WindowManager.repaint();
    }

    private static synchronized Vector registered(int type, boolean create) {
	Integer key = Integer.valueOf(type);
	Vector v = (Vector) sRegistered.get(key);
	if (v == null && create) {
	    v = new Vector();
	    sRegistered.put(key, v);
	}
	return v;
    }

    private static void register(int type, Listener l) {
	Vector v = registered(type, true);
	synchronized (v) {
	    if (!v.contains(l)) {
		v.addElement(l);
	    }
	}
    }

    private static void unregister(int type, Listener l) {
	Vector v = registered(type, false);
	if (v != null) {
	    synchronized (v) {
		v.removeElement(l);
	    }
	}
    }

    /** The application receives -40 when the date or time is changed. */
    public static void registerForTimeChangedEvent(Application app) {
	register(kTimeChanged, app);
    }

    /** The window receives -18 when the battery level or state changes. */
    public static void registerForBatteryEvents(ScreenWindow w) {
	register(kBatteryChanged, w);
    }

    /** The window receives -57 when a volume changes, until it unregisters. */
    public static void registerForVolumeChangedEvent(ScreenWindow w) {
	register(kVolumeChanged, w);
    }

    public static void unregisterForVolumeChangedEvent(ScreenWindow w) {
	unregister(kVolumeChanged, w);
    }
}
