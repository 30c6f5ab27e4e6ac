package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.PopupMenu;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * Making and changing events from the day view: New Event saves into the data store and the sync
 * queue (and past the event limit offers to empty the trash); a repeating event asks whether a
 * change is for this occurrence, the ones after it or all; Duplicate makes a copy; Discard trashes
 * an event, asking first for a repeating one.
 */
public class CalendarEditTest {

    /** Selects the day view's first visible event and opens it in the editor. */
    static EventEditWindow open(DayGridView day) {
	CalendarSim.waitTop(CalendarWindow.class);
	Sim.waitFor("an event selected", () -> {
	    if (day.GetSelectedEvent() == null) {
		CalendarSim.wheel(true);
		Sim.handled();
	    }
	    return day.GetSelectedEvent() != null;
	});
	Sim.widget(-2);
	return (EventEditWindow) CalendarSim.waitTop(EventEditWindow.class);
    }

    /** Opens the day's event, adds text to its title and saves it with back. */
    static void retitle(DayGridView day, String more) {
	EventEditWindow w = open(day);
	CalendarSim.focusOn(w.mTitleEditText);
	Sim.type(more);
	Sim.widget(-3);
    }

    /** Answers the question about a repeating event with its button at index. */
    static void answer(int index) {
	EditEventAlert a = (EditEventAlert) CalendarSim.waitTop(EditEventAlert.class);
	for (int i = 0; i < index; i++) {
	    CalendarSim.down();
	}
	Sim.widget(-2);
	CalendarSim.waitTop(CalendarWindow.class);
    }

    @Test
    public void newEventIsSavedAndQueuedForTheService() {
	Calendar cal = CalendarSim.front();
	CalendarSim.day(new Date(2031, 3, 4));
	EventRecord e = CalendarSim.newEvent("Dentist");
	assertTrue(CalendarSim.storedTitles().contains("Dentist"));
	assertEquals(new Date(2031, 3, 4).getDaysBetween(e.StartDate()), 0);
	Sim.waitFor("queued for the service", () -> cal.mObjectStore.findObjectByID(e.mUID) != -1);
    }

    @Test
    public void pastTheLimitTheTrashCanBeEmptiedForANewEvent() {
	Calendar cal = CalendarSim.front();
	CalendarSim.show('0', UpcomingView.class);
	// the limit counts the trash too: the list filled up to one short of it, one more in the trash
	java.util.Vector filler = new java.util.Vector();
	int room = Calendar.kLimit_EventCount - cal.mEvents.size() - cal.mTrash.size();
	for (int i = 0; i < room - 1; i++) {
	    filler.addElement(new EventRecord(new Date(2001, 1, 1), 3600, "#" + i));
	}
	cal.mEvents.addAll(filler);
	EventRecord old = new EventRecord(new Date(2001, 1, 1), 3600, "old");
	old.InTrash(true);
	cal.mTrash.addElement(old);
	Sim.shortcut('N');
	StandardAlertWindow alert = (StandardAlertWindow) CalendarSim.waitTop(StandardAlertWindow.class);
	CalendarSim.down();
	Sim.widget(-2);
	CalendarSim.waitTop(EventEditWindow.class);
	assertEquals(0, cal.mTrash.size());
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	cal.mEvents.removeAll(filler);
    }

    @Test
    public void aRepeatingEventIsChangedOnceOnwardOrWhole() {
	Calendar cal = CalendarSim.front();
	Date d = new Date(2031, 5, 5);
	DayGridView day = CalendarSim.day(d);
	EventRecord root = CalendarSim.newEvent("Standup");

	// repeat it daily
	EventEditWindow w = open(day);
	CalendarSim.focusOn((CheckBox) w.getDescendantWithID(34));
	Sim.widget(-2);
	CalendarSim.pick((PopupMenu) w.getDescendantWithID(37), 0);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	Sim.waitFor("repeats daily", () -> root.RepeatType() == DateRepeater.kRepeatEveryDay);

	// the next day only
	CalendarSim.command(cal.mCalendarWindow, CalendarEvents.kEvent_GoNext, 0, null);
	retitle(day, " A");
	answer(0);
	Sim.waitFor("an event of its own", () -> CalendarSim.find("Standup A") != null);
	assertFalse(CalendarSim.find("Standup A").IsRepeating());
	assertEquals(1, root.RepeatExceptionCount());

	// from the day after on
	CalendarSim.command(cal.mCalendarWindow, CalendarEvents.kEvent_GoNext, 0, null);
	retitle(day, " B");
	answer(1);
	Sim.waitFor("a series of its own", () -> CalendarSim.find("Standup B") != null);
	assertTrue(CalendarSim.find("Standup B").IsRepeating());
	assertTrue(root.RepeatEndTimeGMT() < CalendarSim.find("Standup B").StartTimeGMT());

	// all of the first series
	CalendarSim.day(d);
	retitle(day, " C");
	answer(1);
	Sim.waitFor("the whole series", () -> "Standup C".equals(root.Title()));
    }

    @Test
    public void duplicateMakesACopy() {
	Calendar cal = CalendarSim.front();
	DayGridView day = CalendarSim.day(new Date(2031, 7, 7));
	EventRecord e = CalendarSim.newEvent("Review");
	EventEditWindow w = open(day);
	CalendarSim.command(w, CalendarEvents.kEvent_DuplicateEvent, 0, null);
	CalendarSim.focusOn(w.mTitleEditText);
	Sim.type(" copy");
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	Sim.waitFor("the copy", () -> CalendarSim.find("Review copy") != null);
	assertEquals("Review", e.Title());
	assertTrue(CalendarSim.storedTitles().contains("Review copy"));
    }

    @Test
    public void discardTrashesAndAsksForARepeatingEvent() {
	Calendar cal = CalendarSim.front();
	DayGridView day = CalendarSim.day(new Date(2031, 9, 9));
	EventRecord plain = CalendarSim.newEvent("Plain");
	open(day);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	CalendarSim.choose(cal.mCalendarWindow, "Discard Event");
	Sim.waitFor("in the trash", () -> cal.mTrash.contains(plain) && plain.InTrash());

	EventRecord weekly = CalendarSim.newEvent("Weekly");
	EventEditWindow w = open(day);
	CalendarSim.focusOn((CheckBox) w.getDescendantWithID(34));
	Sim.widget(-2);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	Sim.waitFor("repeats", () -> weekly.IsRepeating());
	open(day);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	CalendarSim.choose(cal.mCalendarWindow, "Discard Event");
	answer(1);
	Sim.waitFor("the series in the trash", () -> cal.mTrash.contains(weekly));
    }
}
