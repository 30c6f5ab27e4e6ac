/*
 * Drives the Settings window, history and page info through the simulator, checking their effects
 * through Pref and through the requests that BrowserSim's web server records. Settings are saved
 * when the window is left with the back press. The test that stores a home page from the menu
 * clears it again at the end, because Pref's home page is shared by later tests.
 */
package apps.browser;

import static org.junit.Assert.*;

import danger.Sim;
import danger.ui.Button;
import danger.ui.WindowManager;

import org.junit.Test;

/** Settings (home page, clear cookies), history and page info. */
public class BrowserSettingsTest {

    @Test
    public void homePageSetInSettingsLoads() throws Exception {
	Browser b = BrowserSim.front();
	String home = BrowserSim.url("/two.html");
	b.sendEvent(17, 0, 0, null);	// Settings...
	Sim.waitFor("the settings", () -> b.mSettingsWindow != null && WindowManager.getFrontWindow(b) == b.mSettingsWindow);
	Sim.type(home);	// into the home page field, which has the focus
	Sim.widget(-3);	// back saves
	// The saved address is compared without regard to case.
	Sim.waitFor("the home page saved", () -> home.equalsIgnoreCase(Pref.GetHomeURL()));
	Sim.shortcut('h');	// Go To > Home Page
	BrowserSim.loaded(b, home);
    }

    @Test
    public void menuUsesCurrentPageAsHome() throws Exception {
	Browser b = BrowserSim.front();
	String two = BrowserSim.url("/two.html?home");
	BrowserSim.open(b, two);
	b.sendEvent(17, 0, 0, null);	// Settings...
	Sim.waitFor("the settings", () -> b.mSettingsWindow != null && WindowManager.getFrontWindow(b) == b.mSettingsWindow);
	Sim.widget(-4);
	Sim.waitFor("the menu", () -> danger.ui.Alerts.isMenu(WindowManager.getFrontWindow(b)));
	BrowserSim.wheel(2);
	Sim.widget(-2);	// Use Current Page as Home
	Sim.waitFor("the page in the home field", () -> two.equals(SettingsView.mHomeField.getText()));
	Sim.widget(-3);	// back saves
	Sim.waitFor("the home page saved", () -> two.equals(Pref.GetHomeURL()));
	SettingsView.mHomeField.setText("");	// no home page again, for the other tests
	Pref.SetHomeURL(null);
    }

    @Test
    public void clearCookiesReachesService() throws Exception {
	Browser b = BrowserSim.front();
	BrowserSim.open(b, BrowserSim.url("/cookie"));
	BrowserSim.open(b, BrowserSim.url("/echo?n=1"));
	// The /cookie page set "id=1", and the echo records " cookie" after the query only when a
	// Cookie header came. sRequests.contains matches whole strings, so this entry proves the
	// cookie was sent.
	assertTrue(BrowserSim.sRequests.contains("GET n=1 cookie"));
	b.sendEvent(17, 0, 0, null);	// Settings...
	Sim.waitFor("the settings", () -> b.mSettingsWindow != null && WindowManager.getFrontWindow(b) == b.mSettingsWindow);
	((Button) b.mSettingsWindow.getDescendantWithID(13)).sendEvent();	// Clear Cookies
	Sim.waitFor("the cookies cleared", () -> b.getString(44).equals(BrowserSim.alert(b)));
	Sim.waitFor("the alert gone", () -> WindowManager.getFrontWindow(b) == b.mSettingsWindow);
	Sim.widget(-3);
	Sim.waitFor("the settings closed", () -> WindowManager.getFrontWindow(b) == b.mBrowserWindow);
	BrowserSim.open(b, BrowserSim.url("/echo?n=2"));
	// Matches only the entry without the " cookie" ending, so the cookie was no longer sent after
	// the clearing.
	assertTrue(BrowserSim.sRequests.contains("GET n=2"));
    }

    @Test
    public void historyOpensPageAndPageInfoShowsAddress() throws Exception {
	Browser b = BrowserSim.front();
	String link = BrowserSim.url("/link.html");
	BrowserSim.open(b, link);
	BrowserSim.open(b, BrowserSim.url("/two.html"));
	b.sendEvent(13, 0, 0, null);	// Go To > History
	Sim.waitFor("the history", () -> WindowManager.getFrontWindow(b) == b.mHistoryWindow);
	// Moves to the history's link page, which the next press opens.
	BrowserSim.wheel(1);
	Sim.widget(-2);
	BrowserSim.loaded(b, link);
	Sim.shortcut('i');	// Page Info
	// The page-info alert's whole message is the page's address.
	assertEquals(link, BrowserSim.alert(b));
	Sim.widget(-3);
	Sim.waitFor("the alert gone", () -> WindowManager.getFrontWindow(b) == b.mBrowserWindow);
    }
}
