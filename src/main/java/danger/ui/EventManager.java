package danger.ui;

import danger.app.Application;
import danger.app.Event;

/**
 * Takes the key and widget events of the hardware to the front application, and on its thread to
 * the view or window that has the focus.
 */
public class EventManager {

    /** Hands a hardware event to the front application's dispatcher. */
    public static void processEvent(Event e) {
	if (e.type == 0 || e.what == 0xFFFF) {
	    return;
	}
	Application app = Screen.getFrontApplication();
	if (app != null) {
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

    /** Delivers an input event on the application's thread. */
    public static void dispatchInput(Event e) {
	Application app = Application.getCurrentApp();
	if (app != null) {
	    app.receiveEvent(e);
	}
	WindowManager.repaint();
    }
}
