package apps.calendar;

import danger.Sim;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.internal.Date;
import danger.system.Hardware;
import danger.ui.CheckBox;
import danger.ui.EventManager;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.Vector;

/** Test helper: boots the simulator, brings Calendar to the front as the launcher does, and drives it. */
class CalendarSim {

    static Calendar front() {
	Sim.boot();
	Sim.waitFor("Calendar started", () -> Calendar.mMe != null && Calendar.mMe.mCalendarWindow != null);
	Calendar c = Calendar.mMe;
	Sim.bringToFront("apps.calendar", () -> inFront(c));
	return c;
    }

    static boolean inFront(Calendar c) {
	pause(250);
	return Screen.getFrontApplication() == c && top() == c.mCalendarWindow;
    }

    static void pause(int ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    /** The window Calendar shows in front. */
    static Window top() {
	return WindowManager.getFrontWindow(Calendar.mMe);
    }

    static Window waitTop(Class cls) {
	Sim.waitFor(cls.getName() + " in front", () -> cls.isInstance(top()));
	// let the window finish showing before keys are sent to it
	pause(150);
	return top();
    }

    /** The d-pad down arrow: moves the focus in a window. */
    static void down() {
	Sim.widget(-8);
    }

    /** Moves the focus down the window until the view has it. */
    static void focusOn(danger.ui.View v) {
	for (int i = 0; i < 40 && !v.isFocused(); i++) {
	    down();
	    Sim.handled();
	}
	Sim.waitFor("focus on " + v.getClass().getName(), () -> v.isFocused());
    }

    /** Chooses the item at index of a popup the way the user does: open it, wheel to the item, select. */
    static void pick(danger.ui.PopupMenu p, int index) {
	focusOn(p);
	Window under = top();
	Sim.widget(-2);
	Sim.waitFor("popup open", () -> top() != under);
	for (int i = 0; i < 20; i++) {
	    wheel(false);
	}
	for (int i = 0; i < index; i++) {
	    wheel(true);
	}
	Sim.widget(-2);
	Sim.waitFor("popup closed", () -> top() == under && p.getValue() == index);
    }

    /** The wheel: forward (down) or back (up). */
    static void wheel(boolean forward) {
	Sim.send(forward ? -11 : -10, -1, 0);
    }

    /** Sends an event the way a menu item or button of the window sends it. */
    static void command(Window w, int type, int data, Object argument) {
	w.sendEvent(new Event(w, type, 0, data, argument));
    }

    /**
     * Picks the item of the window's action menu with that title, as the menu does: its event goes
     * to its listener, or to the window.
     */
    static void choose(danger.ui.ScreenWindow w, String title) {
	danger.ui.Menu m = w.getActionMenu();
	for (int i = 0; i < m.itemCount(); i++) {
	    danger.ui.MenuItem item = m.getItem(i);
	    if (title.equals(item.getTitle())) {
		Event e = new Event(item.getEvent());
		if (e.getListener() == null) {
		    e.setListener(w);
		}
		e.sendToTarget();
		return;
	    }
	}
	throw new AssertionError("no menu item " + title);
    }

    /** The calendar window's current view once it is of the class. */
    static EventView view(Class cls) {
	Sim.waitFor(cls.getName() + " shown", () -> cls.isInstance(Calendar.mMe.mCalendarWindow.mEventView));
	return Calendar.mMe.mCalendarWindow.mEventView;
    }

    /** Shows a view with its key on the calendar window ('0' upcoming, '9' day ... 'T' trash). */
    static EventView show(char key, Class cls) {
	Sim.key(key);
	return view(cls);
    }

    /** Sets the device clock as the launcher's date and time panel does. */
    static void setClock(Date d) {
	Hardware.setDate(d.getUnixTimeGMT());
	EventManager.processEvent(new Event(-40));
    }

    /** The day view of a date, as Go to Date shows it. */
    static DayGridView day(Date d) {
	show('9', DayGridView.class);
	command(Calendar.mMe.mCalendarWindow, CalendarEvents.kEvent_GotoDate, 0, new Date(d));
	DayGridView v = (DayGridView) view(DayGridView.class);
	Sim.waitFor("day shown", () -> v.mCurView.mStartDate.getDaysBetween(d) == 0);
	return v;
    }

    /**
     * New Event from the menu of the view shown: the editor opens on the selected date, the title is
     * typed, and back saves it. Returns the saved event.
     */
    static EventRecord newEvent(String title) {
	Sim.shortcut('N');
	EventEditWindow w = (EventEditWindow) waitTop(EventEditWindow.class);
	Sim.waitFor("title field", () -> w.mTitleEditText.isFocused());
	Sim.type(title);
	Sim.widget(-3);
	Sim.waitFor("saved", () -> find(title) != null);
	waitTop(CalendarWindow.class);
	return find(title);
    }

    /** New Event on the day shown with the editor's reminder (15 minutes before), repeating by the
     * repeat popup's item repeat (0 daily), or not when repeat is negative. */
    static EventRecord withReminder(String title, int repeat) {
	Sim.shortcut('N');
	EventEditWindow w = (EventEditWindow) waitTop(EventEditWindow.class);
	focusOn(w.mTitleEditText);
	Sim.type(title);
	if (repeat >= 0) {
	    focusOn((CheckBox) w.getDescendantWithID(34));
	    Sim.widget(-2);
	    pick((PopupMenu) w.getDescendantWithID(37), repeat);
	}
	focusOn((CheckBox) w.getDescendantWithID(43));
	Sim.widget(-2);
	Sim.widget(-3);
	waitTop(CalendarWindow.class);
	Sim.waitFor("saved", () -> find(title) != null);
	return find(title);
    }

    /** The active event of that title, or null. */
    static EventRecord find(String title) {
	return find(Calendar.mMe.mEvents, title);
    }

    static EventRecord find(Vector list, String title) {
	Object[] events = list.toArray();
	for (int i = 0; i < events.length; i++) {
	    EventRecord e = (EventRecord) events[i];
	    if (title.equals(e.Title())) {
		return e;
	    }
	}
	return null;
    }

    /** The titles of the records in the events data store. */
    static Vector storedTitles() {
	DataStore ds = DataStore.findDataStore(Calendar.kStr_CalendarDataStoreName);
	Vector titles = new Vector();
	for (int i = 0; i < ds.getRecordCount(); i++) {
	    titles.addElement(new DataRecord(ds.getRecordData(i), 6).getString(1, 1));
	}
	return titles;
    }
}
