package apps.calendar;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.system.Settings;

import org.junit.Test;

/** A event made on the device reaches the user's other device through the service's stand-in. */
public class CalendarSyncTest {

    @Test
    public void eventReachesOtherDevice() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.bootDevice("alice", "secret");
	CalendarSim.front();
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
	ServiceStandInProcess.Peer other = service.peer("alice", "secret");

	CalendarSim.newEvent("Dentist");
	assertTrue(ServiceStandInProcess.holds(other.waitFor(30, -1006), "Dentist"));
    }
}
