package apps.browser;

import danger.Sim;
import danger.app.Event;
import danger.system.Hardware;
import danger.system.NetworkStatus;

import org.junit.Test;

/** A page asked for while the radio is off waits, and loads once the radio is back on. */
public class BrowserRadioTest {

    @Test
    public void pendingPageLoadsWhenTheRadioIsBack() throws Exception {
	Browser b = BrowserSim.front();
	radio(false);
	String url = BrowserSim.url("/two.html");
	Sim.type(url + "\r");
	Sim.waitFor("the page kept for later", () -> b.mNetwork.HasPendingRequest());
	radio(true);
	BrowserSim.loaded(b, url);
    }

    /** Switches the radio as the launcher's wireless options do. */
    static void radio(boolean on) {
	Hardware.enableRadio(on);
	NetworkStatus status = NetworkStatus.instance();
	status.sendEvent(new Event(status, 100));
    }
}
