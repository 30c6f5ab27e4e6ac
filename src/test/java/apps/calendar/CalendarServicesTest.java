package apps.calendar;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.Date;
import danger.net.URL;

import org.junit.Test;

/**
 * Events made for Calendar by other applications: a "new" message to the "Calendar" provider, and
 * a date: URL (start, end and a description), which makes a call event.
 */
public class CalendarServicesTest {

    @Test
    public void aMessageAndADateURLMakeEvents() throws Exception {
	Calendar cal = CalendarSim.front();
	Date start = new Date(2035, 7, 4);
	start.setHours(9);

	IPCMessage m = new IPCMessage();
	m.addItem("action", "new");
	m.addItem("title", "Parade");
	m.addItem("notes", "bring chairs");
	m.addItem("start", start.getUnixTimeGMT());
	m.addItem("allday", 1);
	assertTrue(Registrar.sendMessage("Calendar", m, null) != 0);
	Sim.waitFor("the event made", () -> CalendarSim.find("Parade") != null);
	EventRecord p = CalendarSim.find("Parade");
	assertEquals(2, p.Type());
	assertEquals("bring chairs", p.Notes());
	assertTrue(CalendarSim.storedTitles().contains("Parade"));

	int t = start.getUnixTimeGMT();
	URL.gotoURL("date:" + t + ":" + (t + 600) + ":Ann");
	Sim.waitFor("the call event", () -> CalendarSim.find("Call: Ann") != null);
	EventRecord c = CalendarSim.find("Call: Ann");
	assertEquals(t, c.StartTimeGMT());
	assertEquals(1800, c.Duration());
    }
}
