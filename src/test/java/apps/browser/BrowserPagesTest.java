package apps.browser;

import static org.junit.Assert.*;

import danger.Sim;
import danger.ui.AlertWindow;
import danger.ui.Window;
import danger.ui.WindowManager;

import org.junit.BeforeClass;
import org.junit.Test;

/** Pages served from this machine through the service's web proxy. */
public class BrowserPagesTest {

    /**
     * The browser asks for its search info before the service's thread exists, as when it starts
     * first; it reaches the web proxy through the test's relay.
     */
    @BeforeClass
    public static void searchInfoAskedBeforeTheService() throws Exception {
	// Asked before BrowserSim.start() so that the request is made before the service's thread
	// exists; the search test later waits for BrowserInfo.mSearchURL to be filled in.
	BrowserInfo.RequestSearchInfo();
	BrowserSim.start();
	BrowserSim.relay();
    }

    @Test
    public void typedAddressLinkBackAndForward() throws Exception {
	Browser b = BrowserSim.front();
	// The "?a" suffix keeps this address apart from the plain /link.html that other tests visit.
	String link = BrowserSim.url("/link.html?a"), two = BrowserSim.url("/two.html");
	BrowserSim.open(b, link);
	assertEquals("Link", b.mBrowserWindow.GetView().GetPage().getPageTitle());
	// Moves the focus to the page's only link, to /two.html, which the next press follows.
	BrowserSim.wheel(1);
	Sim.widget(-2);
	BrowserSim.loaded(b, two);
	Sim.widget(-3);
	BrowserSim.loaded(b, link);
	b.sendEvent(12, 0, 1, null);	// Go To > Forward
	BrowserSim.loaded(b, two);
    }

    @Test
    public void longPageShowsItsAnchor() throws Exception {
	Browser b = BrowserSim.front();
	String url = BrowserSim.url("/long.html");
	// Typing the first character opens the Go-to bar, and the typed "\r" enters the address with
	// its "#end" fragment.
	Sim.type(url + "#end\r");
	BrowserSim.loaded(b, url);
	// Only the left half of the view is counted, from 30 rows below its top down, so text near the
	// anchor's own line does not count.
	assertEquals("below the anchor's line the page has ended", 0, BrowserSim.dark(b, 30));
    }

    @Test
    public void recentPagesListGoesBack() throws Exception {
	Browser b = BrowserSim.front();
	String link = BrowserSim.url("/link.html?r");
	BrowserSim.open(b, link);
	BrowserSim.open(b, BrowserSim.url("/two.html?r"));
	Sim.send(-11, -4, 0x10);
	Sim.shortcut('b');	// the recent pages, the current one checked
	Sim.send(-10, -4, 0);	// the menu button let go: the list stays
	Sim.waitFor("the recent pages", () -> danger.ui.Alerts.isMenu(WindowManager.getFrontWindow(b)));
	// Waits for a moment after the button is let go, then checks that the list is still the front
	// window and was not closed by the release.
	BrowserSim.pause();
	assertTrue(danger.ui.Alerts.isMenu(WindowManager.getFrontWindow(b)));
	// The current page is the checked entry, so one wheel step moves to the earlier link page.
	BrowserSim.wheel(1);
	Sim.widget(-2);
	BrowserSim.loaded(b, link);
    }

    @Test
    public void typedTextSuggestsVisitedPage() throws Exception {
	Browser b = BrowserSim.front();
	String two = BrowserSim.url("/two.html?suggest");
	BrowserSim.open(b, two);
	BrowserSim.open(b, BrowserSim.url("/link.html?s"));
	Sim.key('s');
	Sim.waitFor("the Go-to bar", () -> b.mOpenURLWindow.isVisible());
	// The key 's' opened the Go-to bar holding "s", so the bar now reads "sugges", which matches
	// only the "?suggest" address visited above.
	Sim.type("ugges");
	Sim.waitFor("the suggestions", () -> danger.ui.Alerts.isMenu(WindowManager.getFrontWindow(b)));
	Sim.widget(-2);	// the first suggestion: the page visited
	Sim.key('\r');
	BrowserSim.loaded(b, two);
    }

    @Test
    public void searchGoesToStandInSearchPage() throws Exception {
	Browser b = BrowserSim.front();
	String proxy = BrowserSim.sService.line("web proxy on port ").replaceAll("\\D", "");
	String search = "http://localhost:" + proxy + "/search?engine=local&key=cats";
	Sim.waitFor("the search info", () -> BrowserInfo.mSearchURL != null);
	Sim.key('c');
	Sim.waitFor("the Go-to bar", () -> b.mOpenURLWindow.isVisible());
	Sim.type("ats");
	Sim.waitFor("the suggestions", () -> danger.ui.Alerts.isMenu(WindowManager.getFrontWindow(b)));
	Sim.widget(-2);	// Search for "cats"
	Sim.key('\r');
	BrowserSim.loaded(b, search);
	assertEquals("Search: cats", b.mBrowserWindow.GetView().GetPage().getPageTitle());
    }

    @Test
    public void formOfPageCutShortSubmitsAnyway() throws Exception {
	Browser b = BrowserSim.front();
	String big = BrowserSim.url("/big.html");
	// Only 8192 bytes of the proxy's answer get through. big.html carries about a thousand filler
	// paragraphs after its form, so the page is cut well after the form and its button stays
	// reachable.
	BrowserSim.hold(8192);	// the rest of the page does not come
	Sim.type(big + "\r");
	Sim.waitFor("the page shown while it loads", () -> b.mBrowserWindow.GetView().GetPage() != null
		    && big.equals(b.mBrowserWindow.GetView().GetPage().getName()) && b.mNetwork.GetState() == 6);
	danger.io.SimSocketImpl.simulateRadioLoss(0, 1);	// its connection lost (F3)
	assertEquals(b.getString(40), BrowserSim.alert(b));	// data truncated
	// Releases the held bytes before anything else loads, so that the submit's answer comes
	// through in full.
	BrowserSim.hold(-1);
	// Kept so that the wait below can tell the second alert apart from this one.
	Window truncated = WindowManager.getFrontWindow(b);
	Sim.widget(-2);
	BrowserSim.wheel(2);	// to the form's button
	Sim.widget(-2);
	Sim.waitFor("asked to submit anyway", () -> WindowManager.getFrontWindow(b) instanceof AlertWindow
		    && WindowManager.getFrontWindow(b) != truncated);
	// The radio state is a private static field of the simulator's socket class, so it is read
	// through reflection and polled until it holds 5.
	java.lang.reflect.Field radio = danger.io.SimSocketImpl.class.getDeclaredField("mRadioState");
	radio.setAccessible(true);
	Sim.waitFor("the radio back", () -> {
	    try {
		return radio.getInt(null) == 5;
	    } catch (IllegalAccessException e) {
		throw new AssertionError(e);
	    }
	});
	Sim.widget(-2);
	// The form still sends its default value "big".
	BrowserSim.loaded(b, BrowserSim.url("/echo?q=big"));
	assertSame(b.mBrowserWindow, WindowManager.getFrontWindow(b));
    }

    @Test
    public void getFormSendsTypedValue() throws Exception {
	Browser b = BrowserSim.front();
	BrowserSim.open(b, BrowserSim.url("/get.html?g"));
	BrowserSim.wheel(1);
	// The typed "x" goes in front of the field's value "abc", so the echo records "GET q=xabc".
	Sim.type("x");
	BrowserSim.wheel(1);
	Sim.widget(-2);
	Sim.waitFor("the GET", () -> BrowserSim.sRequests.contains("GET q=xabc"));
    }

    @Test
    public void focusedTextFieldShowsFocus() throws Exception {
	Browser b = BrowserSim.front();
	BrowserSim.open(b, BrowserSim.url("/get.html?f"));
	BrowserSim.wheel(1);
	Sim.waitFor("the field focused", () -> b.mBrowserWindow.GetView().GetActiveNativeControl() != null
		    && b.mBrowserWindow.GetView().GetActiveNativeControl().isFocused());
	BrowserSim.wheel(1);	// to the button, so keys open the Go-to bar again
	Sim.waitFor("the field left", () -> b.mBrowserWindow.GetView().GetActiveNativeControl() == null);
    }

    @Test
    public void leavingPageDropsItsField() throws Exception {
	Browser b = BrowserSim.front();
	BrowserSim.open(b, BrowserSim.url("/two.html?d"));
	BrowserSim.open(b, BrowserSim.url("/get.html?d"));
	BrowserSim.wheel(1);
	Sim.waitFor("the field focused", () -> b.mBrowserWindow.GetView().GetActiveNativeControl() != null);
	b.sendEvent(11, 0, 1, null);	// Back
	BrowserSim.loaded(b, BrowserSim.url("/two.html?d"));
	// Going back must drop the focused control of the page that was left.
	assertNull(b.mBrowserWindow.GetView().GetActiveNativeControl());
    }

    @Test
    public void emptySearchKeepsPage() throws Exception {
	Browser b = BrowserSim.front();
	String two = BrowserSim.url("/two.html?e");
	BrowserSim.open(b, two);
	b.sendEvent(1, 0, 0, "search:");	// an address with no search words, as a link or the Go-to bar sends it
	// Waits for the event to be handled, then gives the Browser time to act. The current address
	// must stay the same, and mPendingURL must still hold a value.
	Sim.handled();
	BrowserSim.pause();
	assertEquals(two, b.mCurrentURL);
	assertNotNull(b.mPendingURL);
    }

    @Test
    public void postFormSendsTypedValue() throws Exception {
	Browser b = BrowserSim.front();
	BrowserSim.open(b, BrowserSim.url("/post.html?p"));
	BrowserSim.wheel(1);
	Sim.type("x");
	BrowserSim.wheel(1);
	Sim.widget(-2);
	// As with the GET form, the "x" goes in front of "hi".
	Sim.waitFor("the POST", () -> BrowserSim.sRequests.contains("POST note=xhi"));
    }

    @Test
    public void javascriptLinkShowsAlert() throws Exception {
	Browser b = BrowserSim.front();
	String js = BrowserSim.url("/js.html?j");
	BrowserSim.open(b, js);
	BrowserSim.wheel(1);
	Sim.widget(-2);
	assertEquals(b.getString(36), BrowserSim.alert(b));
	assertEquals(js, b.mCurrentURL);
	// Dismisses the alert, so that the next test starts with the Browser's own window in front.
	Sim.widget(-2);
    }

    @Test
    public void mailLinkOpensEmailCompose() throws Exception {
	Browser b = BrowserSim.front();
	String url = BrowserSim.url("/two.html?m");
	BrowserSim.open(b, url);
	Sim.shortcut('m');	// Mail Link...
	assertTrue(BrowserSim.compose().GetBody().indexOf(url) >= 0);
    }

    @Test
    public void unreachablePageShowsError() throws Exception {
	Browser b = BrowserSim.front();
	String before = b.mCurrentURL;
	Sim.key('h');
	Sim.waitFor("the Go-to bar", () -> b.mOpenURLWindow.isVisible());
	Sim.type("ttp://localhost:1/none.html\r");	// no web server there
	assertTrue(BrowserSim.alert(b).length() > 0);
	// A failed load must leave the current address unchanged; the press below dismisses the error
	// alert.
	assertEquals(before, b.mCurrentURL);
	Sim.widget(-2);
    }
}
