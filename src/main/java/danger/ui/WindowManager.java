package danger.ui;

/**
 * Paints the screen: the title bar, then the front window, then shows the back buffer.
 */
public class WindowManager {
    private static boolean sInvalid = true;

    static void invalidate() {
	sInvalid = true;
    }

    /** Repaints the screen when something on it has changed. */
    public static synchronized void repaint() {
	if (!sInvalid) {
	    return;
	}
	sInvalid = false;
	Pen p = Screen.createPen(0, 0);
	p.setColor(0xffffff);
	p.fillRect(0, 0, Screen.getWidth(), Screen.getHeight());
	TitleBar.getInstance().paint(p);
	Screen.off2On();
    }

    /** The window an application shows in front, or null. */
    public static Window getFrontWindow(danger.app.Application app) {
	return null;
    }

    public static boolean isScreenWindowActive(ScreenWindow w) {
	return false;
    }

    /** Prints the window list on the console; all windows, or only the visible ones. */
    public static void dumpWindowInfo(boolean all) {
	System.err.println("windows: title bar " + TitleBar.getInstance().getWidth() + "x"
			   + TitleBar.getInstance().getHeight());
    }
}
