package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.internal.Date;
import danger.ui.DateDialog;

import org.junit.Test;

/**
 * Moving about: Go to Date asks for a date and shows it, Go to Today comes back to today; select in
 * the year and month views opens a month and a day, and back returns through them (however many
 * views were opened) and finally to the launcher.
 */
public class CalendarGotoTest {

    @Test
    public void goToADateAndBackToToday() {
	Calendar cal = CalendarSim.front();
	CalendarWindow w = cal.mCalendarWindow;
	CalendarSim.show('9', DayGridView.class);
	Sim.shortcut('O');
	CalendarSim.waitTop(DateDialog.class);
	// the month field one up, then OK
	Sim.widget(-2);
	CalendarSim.wheel(false);
	Sim.key('\n');
	Date next = new Date();
	next.setDay(1);
	next.addMonths(1);
	String month = next.getMonth() + "/";
	Sim.waitFor("the date shown", () -> w.getTitle().contains(" " + month));

	Sim.shortcut('H');
	Date today = new Date();
	Sim.waitFor("today shown", () -> w.getTitle().endsWith(today.getShortDateString()));
    }

    @Test
    public void backReturnsThroughTheViewsOpened() {
	Calendar cal = CalendarSim.front();
	CalendarWindow w = cal.mCalendarWindow;
	CalendarSim.show('6', YearView.class);
	Sim.widget(-2);
	CalendarSim.view(MonthEventView.class);
	Sim.widget(-2);
	CalendarSim.view(DayGridView.class);
	CalendarSim.show('6', YearView.class);
	Sim.widget(-2);
	CalendarSim.view(MonthEventView.class);

	Sim.widget(-3);
	CalendarSim.view(YearView.class);
	Sim.widget(-3);
	CalendarSim.view(MonthEventView.class);
	Sim.widget(-3);
	Sim.waitFor("the launcher in front", Sim::launcherInFront);
    }
}
