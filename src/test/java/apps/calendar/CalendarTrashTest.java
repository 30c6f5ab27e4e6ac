package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * The trash view from Calendar's View menu: a discarded event is listed there; Retrieve Event puts
 * it back among the events, and Empty Trash asks first, then removes the trashed events from the
 * data store.
 */
public class CalendarTrashTest {

    @Test
    public void retrieveAndEmptyTheTrash() {
	Calendar cal = CalendarSim.front();
	CalendarSim.day(new Date(2032, 2, 2));
	CalendarSim.newEvent("Keep me");
	CalendarSim.newEvent("Throw away");
	for (int n = 1; n <= 2; n++) {
	    CalendarEditTest.open((DayGridView) cal.mCalendarWindow.mEventView);
	    Sim.widget(-3);
	    CalendarSim.waitTop(CalendarWindow.class);
	    CalendarSim.choose(cal.mCalendarWindow, "Discard Event");
	    final int trashed = n;
	    Sim.waitFor("discarded", () -> cal.mTrash.size() == trashed);
	}

	TrashView trash = (TrashView) CalendarSim.show('T', TrashView.class);
	Sim.waitFor("both listed", () -> trash.childCount() == 2);
	assertEquals("Trash", cal.mCalendarWindow.getTitle());
	Sim.waitFor("the first selected", () -> trash.GetSelectedEvent() != null);
	EventRecord first = trash.GetSelectedEvent();
	CalendarSim.choose(cal.mCalendarWindow, "Retrieve Event");
	Sim.waitFor("back among the events", () -> cal.mEvents.contains(first) && !first.InTrash());

	CalendarSim.choose(cal.mCalendarWindow, "Empty Trash");
	CalendarSim.waitTop(StandardAlertWindow.class);
	Sim.widget(-2);
	Sim.waitFor("the trash emptied", () -> cal.mTrash.isEmpty() && !(trash.getChildAt(0) instanceof EventListItem));
	assertTrue(CalendarSim.storedTitles().contains(first.Title()));
	assertEquals(1, CalendarSim.storedTitles().size());
    }
}
