/*
 * Creates an event in a day view, selects it, starts Move Event from the menu, and turns the wheel
 * a counted number of steps before putting the event down. The first test checks the new time both
 * on the event and in the record read back from the data store. The second makes the event repeat
 * daily first, then answers the repeat question with the first button.
 */
package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.internal.Date;
import danger.ui.CheckBox;
import danger.ui.PopupMenu;

import org.junit.Test;

/**
 * Move Event in the day view: the wheel moves the selected event by a quarter of an hour a step,
 * select puts it down there and saves it.
 */
public class CalendarMoveTest {

    @Test
    public void moveAnEventByTheQuarterHour() {
	Calendar cal = CalendarSim.front();
	DayGridView day = CalendarSim.day(new Date(2033, 9, 20));
	EventRecord e = CalendarSim.newEvent("Meeting");
	assertEquals(11 * 3600, e.StartDate().getTime());
	// Each pass turns the wheel once, until the view's selection is this event.
	Sim.waitFor("selected", () -> {
	    if (day.GetSelectedEvent() != e) {
		CalendarSim.wheel(true);
		Sim.handled();
	    }
	    return day.GetSelectedEvent() == e;
	});

	CalendarSim.choose(cal.mCalendarWindow, "Move Event");
	Sim.waitFor("moving", () -> day.EventIsMoving());
	// Five quarter-hour steps from 11:00 add 75 minutes, giving 12:15.
	for (int i = 0; i < 5; i++) {
	    CalendarSim.wheel(true);
	}
	Sim.widget(-2);
	Sim.waitFor("put down", () -> !day.EventIsMoving());
	assertEquals(12 * 3600 + 15 * 60, e.StartDate().getTime());
	DataStore ds = DataStore.findDataStore(Calendar.kStr_CalendarDataStoreName);
	// Rebuilt from the stored bytes, so the assertion shows the move was saved and not only
	// applied in memory.
	EventRecord stored = new EventRecord(e.mIndex, ds.getRecordData(e.mIndex));
	assertEquals(12 * 3600 + 15 * 60, stored.StartDate().getTime());
    }

    @Test
    public void movingOnlyTheFirstDayOfARepeatLeavesTheRestAtTheirTime() {
	Calendar cal = CalendarSim.front();
	Date d = new Date(2033, 10, 3);
	DayGridView day = CalendarSim.day(d);
	EventRecord e = CalendarSim.newEvent("Daily");
	EventEditWindow w = CalendarEditTest.open(day);
	CalendarSim.focusOn((CheckBox) w.getDescendantWithID(34));
	Sim.widget(-2);
	CalendarSim.pick((PopupMenu) w.getDescendantWithID(37), 0);
	Sim.widget(-3);
	CalendarSim.waitTop(CalendarWindow.class);
	Sim.waitFor("repeats daily", () -> e.IsRepeating());

	CalendarSim.choose(cal.mCalendarWindow, "Move Event");
	Sim.waitFor("moving", () -> day.EventIsMoving());
	// Four steps move it one hour, to 12:00. The rest of the series stays at 11:00 and begins one
	// day from d.
	for (int i = 0; i < 4; i++) {
	    CalendarSim.wheel(true);
	}
	Sim.widget(-2);
	CalendarEditTest.answer(0);
	Sim.waitFor("the rest a series of its own", () -> cal.mEvents.stream().anyMatch(x -> x != e && "Daily".equals(((EventRecord) x).Title())));
	EventRecord rest = (EventRecord) cal.mEvents.stream().filter(x -> x != e && "Daily".equals(((EventRecord) x).Title())).findFirst().get();
	assertEquals(12 * 3600, e.StartDate().getTime());
	assertFalse(e.IsRepeating());
	assertEquals(11 * 3600, rest.StartDate().getTime());
	assertEquals(1, rest.StartDate().getDaysBetween(d));
    }
}
