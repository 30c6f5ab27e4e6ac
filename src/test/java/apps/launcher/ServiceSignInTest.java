package apps.launcher;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.io.Service;
import danger.system.Authentication;
import danger.system.Settings;

import org.junit.Test;

/**
 * Signing in to the service's stand-in: a wrong password kept on the device is refused, the
 * service waits for the login, and the launcher's Sign in asks for the password again and logs in
 * with the one typed.
 */
public class ServiceSignInTest {

    @Test
    public void wrongPasswordIsRefusedAndSignInAsksAgain() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.peer("alice", "right");
	service.bootDevice("alice", "wrong");
	LauncherSim.boot();
	Sim.waitFor("the login refused", () -> Authentication.getAuthenticationError() != 0 && Service.waitingForLogin());
	assertEquals(0, Settings.getUserID());

	LauncherSim.home();
	LauncherSim.pick(14);
	Sim.waitFor("the password asked for", () -> LauncherSim.front() instanceof danger.ui.TextInputAlertWindow);
	Sim.type("right");
	Sim.send(-11, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0 && !Service.waitingForLogin()
		    && Authentication.getAuthenticationError() == 0);
	assertEquals("right", Settings.getPassword());
    }
}
