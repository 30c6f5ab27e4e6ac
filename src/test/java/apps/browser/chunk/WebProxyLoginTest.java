/*
 * Boots the device for the account refused with password secret, waits for login and for the
 * browser's window in front, then changes the stored PASSWORD setting so it no longer matches the
 * account, and asks for a page. The test passes once the service logs a refused login and the
 * browser's front alert shows its string 38, read from the alert's private field.
 */
package apps.browser.chunk;

import static org.junit.Assert.*;

import apps.browser.Browser;
import danger.ServiceStandInProcess;
import danger.Sim;
import danger.app.Event;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Screen;
import danger.ui.WindowManager;

import org.junit.Test;

/** The web proxy checks the browser's login block against the user's account. */
public class WebProxyLoginTest {

    @Test
    public void wrongPasswordIsRefused() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.bootDevice("refused", "secret");
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0 && Browser.mMe != null);
	Sim.bringToFront("apps.browser", () -> Screen.getFrontApplication() == Browser.mMe
			 && Browser.mMe.GetBrowseWindow() != null);
	Settings.setStringValue("PASSWORD", "not the account's");
	Browser.mMe.sendEvent(new Event(Browser.mMe, 1, 0, 0, "http://localhost:1/page.html"));
	Sim.waitFor("the refusal", () -> service.line("login refused") != null);
	Sim.waitFor("the alert", () -> WindowManager.getFrontWindow(Browser.mMe) instanceof AlertWindow);
	java.lang.reflect.Field message = AlertWindow.class.getDeclaredField("mMessage");
	message.setAccessible(true);
	assertEquals(Browser.mMe.getString(38), message.get(WindowManager.getFrontWindow(Browser.mMe)));
    }
}
