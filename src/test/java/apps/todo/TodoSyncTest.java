package apps.todo;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.system.Settings;

import org.junit.Test;

/** A task made on the device reaches the user's other device through the service's stand-in. */
public class TodoSyncTest {

    @Test
    public void taskReachesOtherDevice() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.bootDevice("alice", "secret");
	Todo todo = TodoSim.front();
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
	ServiceStandInProcess.Peer other = service.peer("alice", "secret");

	TodoSim.newTask(todo, "Buy milk");
	assertTrue(ServiceStandInProcess.holds(other.waitFor(34, -1006), "Buy milk"));
    }
}
