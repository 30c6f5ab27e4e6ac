package apps.launcher;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.ui.AlertWindow;

import org.junit.Test;

/** A system upgrade offer the service makes at the login reaches the signed-in launcher. */
public class ServiceUpgradeOfferTest {

    @Test
    public void theServicesForcedOfferIsShownWithItsMessage() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess("-upgrade-offer", "Version 9 is ready", "-upgrade-forced");
	service.bootDevice("alice", "secret");
	LauncherSim.boot();
	Sim.waitFor("the service's offer", () -> LauncherSim.front() instanceof AlertWindow
		    && "Version 9 is ready".equals(LauncherSim.field(LauncherSim.front(), "mMessage")));
	// The button-counting helper from LauncherJobsTest must find exactly one button, the only
	// choice a forced offer leaves.
	assertEquals("now only", 1, LauncherJobsTest.buttons(LauncherSim.front()));
    }
}
