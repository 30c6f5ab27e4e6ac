package danger.ui;

/** Test helper: what an alert says, and whether a window is an open menu. */
public class Alerts {

    public static String message(AlertWindow a) {
	return a.mMessage;
    }

    public static boolean isMenu(Window w) {
	return w instanceof Menu.Popup;
    }
}
