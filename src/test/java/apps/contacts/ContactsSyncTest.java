package apps.contacts;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.system.Settings;

import org.junit.Test;

/** A contact made on the device reaches the user's other device through the service's stand-in. */
public class ContactsSyncTest {

    @Test
    public void contactReachesOtherDevice() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.bootDevice("alice", "secret");
	ContactsSim.front();
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
	ServiceStandInProcess.Peer other = service.peer("alice", "secret");

	ContactsSim.makeContact("Carol", "Jones", null);
	assertTrue(ServiceStandInProcess.holds(other.waitFor(7, -1006), "Carol"));
    }
}
