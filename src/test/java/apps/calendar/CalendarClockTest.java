package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;
import danger.system.Hardware;

import org.junit.Test;

/**
 * The device clock: setting it moves the upcoming view to the new day at once, and when the clock
 * passes midnight the view moves on by itself.
 */
public class CalendarClockTest {

    @Test
    public void aNewDateAndMidnightMoveTheUpcomingView() {
	Calendar cal = CalendarSim.front();
	CalendarSim.show('0', UpcomingView.class);
	Date d = new Date(2034, 1, 1);
	d.setTime(23 * 3600 + 59 * 60);
	CalendarSim.setClock(d);
	Sim.waitFor("the new date", () -> "Upcoming from 1/1/34".equals(cal.mCalendarWindow.getTitle()));

	Hardware.setDate(d.getUnixTimeGMT() + 65);
	Sim.waitFor("the next day after midnight", () -> "Upcoming from 1/2/34".equals(cal.mCalendarWindow.getTitle()));
    }
}
