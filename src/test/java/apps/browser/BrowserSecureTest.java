package apps.browser;

import danger.Sim;

import org.junit.Test;

/** A page loaded through the web proxy over the device's secure socket. */
public class BrowserSecureTest {

    @Test
    public void pageLoadsOverSecureSocket() throws Exception {
	Browser b = BrowserSim.front("-web-secure");
	BrowserSim.open(b, BrowserSim.url("/two.html"));
	Sim.waitFor("the secure proxy used", () -> BrowserSim.sService.line("two.html") != null);
    }
}
