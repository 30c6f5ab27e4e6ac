package apps.browser;

import danger.Sim;
import danger.ui.Screen;

import org.junit.Test;

/** The home page kept in the settings from an earlier start loads when the Browser is launched. */
public class BrowserHomeTest {

    @Test
    public void keptHomePageLoadsOnLaunch() throws Exception {
	BrowserSim.start();
	Browser b = Browser.mMe;
	String home = BrowserSim.url("/two.html");
	Pref.SetHomeURL(home);	// as Settings left it before the restart
	Sim.bringToFront("apps.browser", () -> Screen.getFrontApplication() == b);
	BrowserSim.loaded(b, home);
    }
}
