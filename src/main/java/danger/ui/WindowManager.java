package danger.ui;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps each application's shown windows in a stack (the last shown on top) and paints the
 * screen: the title bar with the front screen window's title, that window, and the dialogs and
 * alerts shown over it, then shows the back buffer. Repaints and the periodic pulse run on the
 * front application's thread.
 */
public class WindowManager {
    static final int kPulseMillis = 1000;

    private static boolean sInvalid = true;
    private static volatile boolean sRepaintPosted;
    /** Application -> Vector of its shown windows, bottom first. */
    private static Hashtable sStacks = new Hashtable();
    /** Shown system dialogs (alerts of any application that stay over every application), oldest first. */
    private static Vector sSystemWindows = new Vector();
    private static Thread sPulseThread;
    private static final Object sPulseLock = new Object();
    private static int sTicks;
    private static int sLastMinute = -1;

    /** Runs the repaints and pulses it is sent, on the thread that dispatches them. */
    private static final Listener sRunner = new Listener(null) {
	public boolean receiveEvent(Event e) {
	    if (e.type == kPulse) {
		pulse();
	    } else if (e.type == kSuspend || e.type == kResume) {
		Window w = getFrontWindow(Application.getCurrentApp());
		if (w != null && e.type == kSuspend) {
		    w.suspend();
		} else if (w != null) {
		    w.resume();
		}
	    }
	    sRepaintPosted = false;
	    repaint();
	    return true;
	}
    };
    private static final int kRepaint = 1;
    private static final int kPulse = 2;
    private static final int kSuspend = 3;
    private static final int kResume = 4;

    /** Marks the screen for repainting; the front application repaints it after its current event. */
    static void invalidate() {
	sInvalid = true;
	startPulse();
	Application front = Screen.getFrontApplication();
	if (!sRepaintPosted && front != null && front.getBundle() != null) {
	    sRepaintPosted = true;
	    post(front, kRepaint);
	}
    }

    private static void post(Application app, int type) {
	Event e = new Event(type);
	e.setListener(sRunner);
	app.getBundle().sendEvent(e);
    }

    /** Starts the thread that sends the front application a pulse every second. */
    private static void startPulse() {
	synchronized (sPulseLock) {
	    if (sPulseThread != null) {
		return;
	    }
	    sPulseThread = new Thread("WindowManager pulse") {
		public void run() {
		    for (;;) {
			try {
			    Thread.sleep(kPulseMillis);
			} catch (InterruptedException e) {
			    return;
			}
			Application front = Screen.getFrontApplication();
			if (front != null && front.getBundle() != null) {
			    post(front, kPulse);
			}
		    }
		}
	    };
	    sPulseThread.setDaemon(true);
	    sPulseThread.start();
	}
    }

    /** On the front application's thread: the front window's pulse, and the clock once a minute. */
    static void pulse() {
	sTicks++;
	Window w = getFrontWindow(Screen.getFrontApplication());
	if (w != null) {
	    w.eventPeriodicPulse(sTicks);
	}
	if (MarqueeAlert.sCurrent != null) {
	    sInvalid = true;
	}
	int minute = danger.system.Hardware.getDate() / 60;
	if (minute != sLastMinute) {
	    sLastMinute = minute;
	    sInvalid = true;
	}
    }

    /* ---- window stacks ---- */

    private static synchronized Vector stack(Application app, boolean create) {
	if (app == null) {
	    return null;
	}
	Vector v = (Vector) sStacks.get(app);
	if (v == null && create) {
	    v = new Vector();
	    sStacks.put(app, v);
	}
	return v;
    }

    /** Puts a window on top of its application's stack. */
    static synchronized void showWindow(Window w) {
	Application app = w.app();
	if (app == null) {
	    return;
	}
	Vector v = stack(app, true);
	v.removeElement(w);
	v.addElement(w);
	if (w instanceof AlertWindow && ((AlertWindow) w).mSystemDialog) {
	    sSystemWindows.removeElement(w);
	    sSystemWindows.addElement(w);
	}
	invalidate();
    }

    static synchronized void hideWindow(Window w) {
	sSystemWindows.removeElement(w);
	for (Enumeration e = sStacks.elements(); e.hasMoreElements();) {
	    Vector v = (Vector) e.nextElement();
	    if (v.removeElement(w)) {
		Window front = v.isEmpty() ? null : (Window) v.lastElement();
		if (front != null && front.isFront()) {
		    front.takeFocus(true);
		}
	    }
	}
	invalidate();
    }

    /** The window an application shows in front, or null. */
    public static synchronized Window getFrontWindow(Application app) {
	Vector v = app == null ? null : stack(app, false);
	return v == null || v.isEmpty() ? null : (Window) v.lastElement();
    }

    /** The window shown under w in its application's stack, or null. */
    static synchronized Window getWindowBelow(Window w) {
	Vector v = stack(w.app(), false);
	int i = v == null ? -1 : v.indexOf(w);
	return i > 0 ? (Window) v.elementAt(i - 1) : null;
    }

    /** The system dialog shown last, which takes the keys whichever application is in front, or null. */
    static synchronized Window getSystemWindow() {
	return sSystemWindows.isEmpty() ? null : (Window) sSystemWindows.lastElement();
    }

    /** The topmost screen window of the application, or null. */
    static synchronized ScreenWindow getScreenWindow(Application app) {
	Vector v = app == null ? null : stack(app, false);
	for (int i = v == null ? -1 : v.size() - 1; i >= 0; i--) {
	    if (v.elementAt(i) instanceof ScreenWindow) {
		return (ScreenWindow) v.elementAt(i);
	    }
	}
	return null;
    }

    /** True when w is the screen window the front application shows (dialogs may be over it). */
    public static boolean isScreenWindowActive(ScreenWindow w) {
	Application front = Screen.getFrontApplication();
	return w != null && front != null && getScreenWindow(front) == w;
    }

    /**
     * Called when another application comes to the front: the old one's front window is suspended
     * and its idle dialogs hide, the new one's front window is resumed (each on its own thread).
     */
    static void frontChanged(Application old, Application front) {
	Vector v = stack(old, false);
	if (v != null) {
	    Object[] ws;
	    synchronized (WindowManager.class) {
		ws = v.toArray();
	    }
	    for (int i = 0; i < ws.length; i++) {
		if (ws[i] instanceof DialogWindow) {
		    ((DialogWindow) ws[i]).applicationIdle();
		}
	    }
	    if (ws.length > 0 && old.getBundle() != null) {
		post(old, kSuspend);
	    }
	}
	if (getFrontWindow(front) != null && front.getBundle() != null) {
	    post(front, kResume);
	}
	invalidate();
    }

    /* ---- painting ---- */

    /** Repaints the screen when something on it has changed. */
    public static synchronized void repaint() {
	if (!sInvalid || Screen.sImpl == null) {
	    return;
	}
	sInvalid = false;
	Application app = Screen.getFrontApplication();
	Vector v = app == null ? null : stack(app, false);
	Object[] ws = v == null ? new Object[0] : v.toArray();
	int base = 0;
	ScreenWindow sw = null;
	for (int i = ws.length - 1; i >= 0; i--) {
	    if (ws[i] instanceof ScreenWindow) {
		base = i;
		sw = (ScreenWindow) ws[i];
		break;
	    }
	}
	Pen p = Screen.createPen(0, 0);
	p.setColor(0xffffff);
	p.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
	TitleBar bar = (TitleBar) TitleBar.getInstance();
	bar.mScreenWindow = sw;
	if (sw == null || !sw.isFullScreen()) {
	    bar.paint(p);
	}
	for (int i = base; i < ws.length; i++) {
	    paintWindow((Window) ws[i]);
	}
	for (int i = 0; i < sSystemWindows.size(); i++) {
	    Window w = (Window) sSystemWindows.elementAt(i);
	    if (w.app() != app) {
		paintWindow(w);
	    }
	}
	Screen.off2On();
    }

    private static void paintWindow(Window w) {
	Pen p = Screen.createPen(w.mLeft, w.mTop);
	p.setClipGlobal(w.mLeft, w.mTop, w.mLeft + w.mWidth, w.mTop + w.mHeight);
	try {
	    w.paint(p);
	} catch (RuntimeException e) {
	    System.err.println("WindowManager: painting " + w.getClass().getName() + " failed: " + e);
	    e.printStackTrace();
	}
    }

    /* ---- debugging ---- */

    /** Prints the windows of every application on the console; all of them, or only the visible ones. */
    public static synchronized void dumpWindowInfo(boolean all) {
	Application front = Screen.getFrontApplication();
	System.err.println("windows (front application "
			   + (front == null || front.getBundle() == null ? "none" : front.getBundle().getName()) + "):");
	for (Enumeration e = sStacks.keys(); e.hasMoreElements();) {
	    Application app = (Application) e.nextElement();
	    if (!all && app != front) {
		continue;
	    }
	    Vector v = (Vector) sStacks.get(app);
	    System.err.println("  " + (app.getBundle() == null ? app.getClass().getName() : app.getBundle().getName())
			       + (app == front ? " (front)" : ""));
	    for (int i = v.size() - 1; i >= 0; i--) {
		Window w = (Window) v.elementAt(i);
		System.err.println("    " + w.getClass().getName() + " \"" + w.getTitle() + "\" " + w.mLeft + ","
				   + w.mTop + " " + w.mWidth + "x" + w.mHeight + (i == v.size() - 1 ? " front" : ""));
		if (all) {
		    dumpViews(w, "      ");
		}
	    }
	}
    }

    private static void dumpViews(View v, String indent) {
	for (int i = 0; i < v.childCount(); i++) {
	    View c = v.getChildAt(i);
	    System.err.println(indent + c.getClass().getName() + " id " + c.mId + " " + c.mLeft + "," + c.mTop + " "
			       + c.mWidth + "x" + c.mHeight + (c.mVisible ? "" : " hidden")
			       + (v.mFocusedChild == c ? " focused" : ""));
	    dumpViews(c, indent + "  ");
	}
    }
}
