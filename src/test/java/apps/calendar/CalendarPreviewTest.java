package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;

import org.junit.Test;

/**
 * The launcher's preview of Calendar: once Calendar leaves the front, the launcher has it paint
 * the rest of today's events.
 */
public class CalendarPreviewTest {

    @Test
    public void theLauncherShowsTodaysEvents() {
	Calendar cal = CalendarSim.front();
	Date now = new Date(2033, 5, 10);
	now.setHours(8);
	CalendarSim.setClock(now);
	CalendarSim.day(now);
	EventRecord e = CalendarSim.newEvent("Dinner plans");
	assertEquals(10, e.StartDate().getHours());

	Sim.widget(-9);
	Sim.waitFor("the launcher in front", Sim::launcherInFront);
	Sim.waitFor("painted for the launcher", () -> cal.mPreviewEvents != null && cal.mPreviewEvents.contains(e));
    }
}
