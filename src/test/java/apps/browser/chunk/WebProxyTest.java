/*
 * Runs a local HTTP server and a logged-in device, drives the browser with URL events, and
 * inspects the chunk tree the browser builds. start sets up both once and returns the server's
 * base URL. load sends the browser a URL and polls until the page named by that URL holds the
 * given text. name, textBox and find walk the chunk tree. The server records each POST body in a
 * shared list that the form test polls.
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

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.Test;

/**
 * The service stand-in's web proxy as the browser reads it: a page served from this machine comes
 * as the browser's own chunks, its POST form reaches the web server, and a URL that cannot be
 * fetched comes back as the error entry the browser shows.
 */
public class WebProxyTest {
    /**
     * Long enough that the device fonts must wrap it, which the count check in the first test
     * relies on.
     */
    static final String kText = "A paragraph long enough to be broken into lines by the widths of the device's fonts.";
    static HttpServer sWeb;
    static final Vector sPosted = new Vector();

    /**
     * Starts the server and boots the device only on the first call, so every test can call it in
     * any order, and synchronized keeps two callers from doing this twice. Port 0 lets the system
     * pick a free port, which the returned URL reads back.
     */
    static synchronized String start() throws Exception {
	if (sWeb == null) {
	    sWeb = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
	    // Every path gets the same page, so page.html, form.html and next.html all show the
	    // paragraph, the Next link and the form posting to /post.
	    sWeb.createContext("/", x -> {
		if (x.getRequestMethod().equals("POST")) {
		    sPosted.add(new String(x.getRequestBody().readAllBytes()));
		}
		byte[] page = ("<html><head><title>Proxy page</title></head><body><p>" + kText
			+ "</p><p><a href=\"next.html\">Next</a></p><form method=\"post\" action=\"/post\">"
			+ "<input type=\"text\" name=\"q\"><input type=\"submit\" value=\"Send\"></form></body></html>")
		    .getBytes();
		x.getResponseHeaders().set("Content-Type", "text/html");
		x.sendResponseHeaders(200, page.length);
		x.getResponseBody().write(page);
		x.close();
	    });
	    sWeb.start();
	    new ServiceStandInProcess().bootDevice("webby", "secret");
	    Sim.waitFor("logged in", () -> Settings.getUserID() != 0 && Browser.mMe != null);
	    Sim.bringToFront("apps.browser", () -> Screen.getFrontApplication() == Browser.mMe
			     && Browser.mMe.GetBrowseWindow() != null);
	}
	return "http://localhost:" + sWeb.getAddress().getPort();
    }

    static PageChunk page() {
	return Browser.mMe.GetBrowseWindow().GetView().GetPage();
    }

    /** Asks the browser for url as a followed link does, and waits for the page holding the text. */
    static PageChunk load(String url, String text) {
	Browser.mMe.sendEvent(new Event(Browser.mMe, 1, 0, 0, url));
	// Matching the page's URL keeps a page left from an earlier test from ending the wait.
	Sim.waitFor("the page with " + text, () -> page() != null && url.equals(name(page()))
		    && find(page(), text) != null);
	return page();
    }

    /** The page's URL, from its name chunk. */
    static String name(PageChunk page) {
	for (Chunk c = page.getFirstChild(); c != null; c = c.getNext()) {
	    if (c instanceof NameChunk) {
		return ((NameChunk) c).getString();
	    }
	}
	return null;
    }

    /**
     * Looks only one level down, into the children of top-level layout chunks.
     */
    static FormTextBoxChunk textBox(PageChunk page) {
	for (Chunk c = page.getFirstChild(); c != null; c = c.getNext()) {
	    for (Chunk t = c instanceof LayoutChunk ? c.getFirstChild() : null; t != null; t = t.getNext()) {
		if (t instanceof FormTextBoxChunk) {
		    return (FormTextBoxChunk) t;
		}
	    }
	}
	return null;
    }

    /** The first text chunk holding text, depth first. */
    static TextChunk find(Chunk c, String text) {
	for (; c != null; c = c.getNext()) {
	    if (c instanceof TextChunk && text.equals(((TextChunk) c).mString)) {
		return (TextChunk) c;
	    }
	    // A text chunk's children are not searched, so the first test reaches the link through the
	    // found text's first child instead.
	    TextChunk t = c instanceof TextChunk ? null : find(c.getFirstChild(), text);
	    if (t != null) {
		return t;
	    }
	}
	return null;
    }

    @Test
    public void servedPageComesAsTheBrowsersChunks() throws Exception {
	String base = start();
	PageChunk page = load(base + "/page.html", "Next");
	assertEquals("Proxy page", page.getPageTitle());
	LinkChunk link = (LinkChunk) find(page, "Next").getFirstChild();
	assertEquals(base + "/next.html", link.getURL());

	// the paragraph comes as lines that fit the page, in order
	StringBuffer lines = new StringBuffer();
	int count = 0;
	for (Chunk c = page.getFirstChild(); c != null; c = c.getNext()) {
	    for (Chunk t = c instanceof LayoutChunk ? c.getFirstChild() : null; t != null; t = t.getNext()) {
		// Leaf text chunks other than the link text are the paragraph's lines. Joined with single
		// spaces, they must rebuild kText exactly, so wrapping may only split at spaces.
		if (t instanceof TextChunk && t.getFirstChild() == null && !"Next".equals(((TextChunk) t).mString)) {
		    assertTrue(t.getRight() <= page.getWidth());
		    lines.append(lines.length() > 0 ? " " : "").append(((TextChunk) t).mString);
		    count++;
		}
	    }
	}
	assertEquals(kText, lines.toString());
	assertTrue(count > 1);
    }

    @Test
    public void formPostReachesTheWebServer() throws Exception {
	PageChunk page = load(start() + "/form.html", "Next");
	Sim.waitFor("the form's text box", () -> textBox(page) != null && page.findFormByID(1) != null);
	textBox(page).setValue("hello proxy");
	page.findFormByID(1).submit(null);
	// The text box value arrives form-encoded, with the space turned into +.
	Sim.waitFor("the form posted", () -> sPosted.contains("q=hello+proxy"));
    }

    @Test
    public void unreachableUrlShowsTheProxysMessage() throws Exception {
	start();
	// The test expects the connection to localhost port 1 to be refused, so the alert must name
	// the URL and say refused.
	Browser.mMe.sendEvent(new Event(Browser.mMe, 1, 0, 0, "http://localhost:1/gone.html"));
	Sim.waitFor("the error alert", () -> WindowManager.getFrontWindow(Browser.mMe) instanceof AlertWindow);
	java.lang.reflect.Field message = AlertWindow.class.getDeclaredField("mMessage");
	message.setAccessible(true);
	String text = (String) message.get(WindowManager.getFrontWindow(Browser.mMe));
	assertTrue(text, text.contains("http://localhost:1/gone.html") && text.contains("refused"));
    }
}
