package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.internal.Date;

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
	Sim.waitFor("selected", () -> {
	    if (day.GetSelectedEvent() != e) {
		CalendarSim.wheel(true);
		CalendarSim.pause(50);
	    }
	    return day.GetSelectedEvent() == e;
	});

	CalendarSim.choose(cal.mCalendarWindow, "Move Event");
	Sim.waitFor("moving", () -> day.EventIsMoving());
	for (int i = 0; i < 5; i++) {
	    CalendarSim.wheel(true);
	}
	Sim.widget(-2);
	Sim.waitFor("put down", () -> !day.EventIsMoving());
	assertEquals(12 * 3600 + 15 * 60, e.StartDate().getTime());
	DataStore ds = DataStore.findDataStore(Calendar.kStr_CalendarDataStoreName);
	EventRecord stored = new EventRecord(e.mIndex, ds.getRecordData(e.mIndex));
	assertEquals(12 * 3600 + 15 * 60, stored.StartDate().getTime());
    }
}
