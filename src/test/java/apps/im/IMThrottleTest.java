package apps.im;

import danger.Sim;

import org.junit.Test;

/** A user sending faster than the stand-in's limit (here one message in 10 s) gets the too-many-messages window. */
public class IMThrottleTest {

    @Test
    public void secondMessageOverTheLimitShowsTheWait() throws Exception {
	IMSim.front("-im-limit", "1");
	IMSim.Buddy bob = new IMSim.Buddy("bob");
	IMSim.signedOn("alice");

	danger.net.URL.gotoURL("aim:goim?screenname=bob");
	Sim.waitFor("the chat", () -> IMSim.window() instanceof MessengerScreen);
	Sim.type("one");
	Sim.key('\r');
	bob.receive(-500);
	Sim.type("two");
	Sim.key('\r');
	Sim.waitFor("the too-many-messages window", () -> IMSim.window() instanceof TooManyMessagesWindow);
    }
}
