package apps.browser;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import danger.ServiceStandInProcess;
import danger.Sim;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * Test helper: a web server on this machine with the test pages, the service's stand-in (with its
 * web proxy), the simulator booted online as a user, and the Browser in front.
 */
class BrowserSim {
    static HttpServer sWeb;
    static ServiceStandInProcess sService;
    /** What the web server got at /echo: "GET q=..." or "POST note=...", with "cookie" when sent one. */
    static final Vector sRequests = new Vector();

    static final String[][] kPages = {
	{ "/link.html", "<html><head><title>Link</title></head><body><a href=\"/two.html\">Two</a></body></html>" },
	{ "/two.html", "<html><head><title>Two</title></head><body><p>Page two</p></body></html>" },
	{ "/get.html", "<html><body><form action=\"/echo\"><input name=\"q\" value=\"abc\"><input type=\"submit\" value=\"Go\"></form></body></html>" },
	{ "/post.html", "<html><body><form action=\"/echo\" method=\"post\"><input name=\"note\" value=\"hi\"><input type=\"submit\" value=\"Go\"></form></body></html>" },
	{ "/mail.html", "<html><body><a href=\"mailto:bob@localhost\">Bob</a></body></html>" },
	{ "/js.html", "<html><body><a href=\"javascript:run()\">Run</a></body></html>" },
	{ "/long.html", "<html><body><p>Top</p>" + "<p>line</p>".repeat(40) + "<p><a name=\"end\">End</a></p></body></html>" },
	{ "/big.html", "<html><body><form action=\"/echo\"><input name=\"q\" value=\"big\"><input type=\"submit\" value=\"Go\"></form>"
	  + "<p>A paragraph of filler, long enough to take a few lines of the screen of the device.</p>".repeat(1000) + "</body></html>" },
    };

    /** The bytes of the web proxy's answers relay() still lets through before it holds back the rest; -1 for all. */
    static int sPass = -1;

    static Browser front(String... serviceOptions) throws Exception {
	start(serviceOptions);
	hold(-1);	// what a failed test held back comes through
	Browser b = Browser.mMe;
	// an alert a failed test left in front of the Browser is put away
	// (read once: the Browser may take it down meanwhile, and its own window must stay)
	Window w;
	for (int i = 0; i < 5 && (w = WindowManager.getFrontWindow(b)) instanceof AlertWindow; i++) {
	    w.hide();
	    pause();
	}
	Sim.bringToFront("apps.browser", () -> pause() && Screen.getFrontApplication() == b
			 && WindowManager.getFrontWindow(b) == b.mBrowserWindow);
	return b;
    }

    /**
     * Boots with the servers once (a stand-in already made is used); waits for the device logged in
     * and the Browser launched (not yet in front).
     */
    static void start(String... serviceOptions) throws Exception {
	if (sWeb == null) {
	    sWeb = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
	    for (String[] page : kPages) {
		sWeb.createContext(page[0], x -> reply(x, page[1]));
	    }
	    sWeb.createContext("/echo", x -> {
		InputStream in = x.getRequestBody();
		String body = new String(in.readAllBytes());
		String query = x.getRequestURI().getRawQuery();
		sRequests.add(x.getRequestMethod() + " " + (query != null ? query : body)
			      + (x.getRequestHeaders().containsKey("Cookie") ? " cookie" : ""));
		reply(x, "<html><head><title>Echo</title></head><body>ok</body></html>");
	    });
	    sWeb.createContext("/cookie", x -> {
		x.getResponseHeaders().add("Set-Cookie", "id=1; Path=/");
		reply(x, "<html><head><title>Cookie</title></head><body>set</body></html>");
	    });
	    sWeb.start();
	    if (sService == null) {
		sService = new ServiceStandInProcess(serviceOptions);
	    }
	    sService.bootDevice("alice", "secret");
	}
	Sim.waitFor("Browser started", () -> Browser.mMe != null && Pref.mSettings != null);
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
    }

    /**
     * Has the Browser reach the web proxy through a relay of the test's (its web proxy setting;
     * before it first connects), so that a test can hold back the rest of an answer (hold).
     */
    static void relay() throws IOException {
	int proxy = Integer.parseInt(sService.line("web proxy on port ").replaceAll("\\D", ""));
	ServerSocket relay = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
	Thread t = new Thread(() -> {
	    try {
		for (;;) {
		    Socket device = relay.accept(), web = new Socket("localhost", proxy);
		    pump(device, web, false);
		    pump(web, device, true);
		}
	    } catch (IOException e) {
	    }
	}, "relay");
	t.setDaemon(true);
	t.start();
	Settings.setStringValue("webproxy_host", "localhost");
	Settings.setIntValue("webproxy_port", relay.getLocalPort());
    }

    /** Copies from one socket to the other on a thread of its own, the answers as hold says; then closes both. */
    static void pump(Socket from, Socket to, boolean answers) {
	Thread t = new Thread(() -> {
	    byte[] b = new byte[4096];
	    try {
		for (int n; (n = from.getInputStream().read(b)) >= 0;) {
		    synchronized (BrowserSim.class) {
			if (answers && sPass >= 0) {
			    n = Math.min(n, sPass);
			    sPass -= n;
			}
		    }
		    to.getOutputStream().write(b, 0, n);
		}
	    } catch (IOException e) {
	    }
	    try {
		from.close();
		to.close();
	    } catch (IOException e) {
	    }
	}, "relay pump");
	t.setDaemon(true);
	t.start();
    }

    /** From now on the relay lets n bytes of the web proxy's answers through and holds back the rest; -1 lets all through. */
    static synchronized void hold(int n) {
	sPass = n;
    }

    static void reply(HttpExchange x, String html) throws java.io.IOException {
	byte[] b = html.getBytes();
	x.getResponseHeaders().add("Content-Type", "text/html");
	x.sendResponseHeaders(200, b.length);
	x.getResponseBody().write(b);
	x.close();
    }

    static String url(String path) {
	return "http://localhost:" + sWeb.getAddress().getPort() + path;
    }

    /** Types the address on the page at once (the first key opens the Go-to bar) and enters it. */
    static void open(Browser b, String url) {
	Sim.type(url + "\r");
	loaded(b, url);
    }

    /** Waits for the page at url to be shown, and loading to be over. */
    static void loaded(Browser b, String url) {
	Sim.waitFor("the page " + url, () -> url.equals(b.mCurrentURL) && b.mNetwork.GetState() == 10
		    && !b.mBrowserWindow.GetStatus().isVisible());
	pause();
    }

    /** Moves the focus on the page down n times with the wheel. */
    static void wheel(int n) {
	for (int i = 0; i < n; i++) {
	    Sim.send(-11, -1, 0);
	}
    }

    /** The message of the alert in front of the Browser, once one is. */
    static String alert(Browser b) {
	Sim.waitFor("an alert", () -> WindowManager.getFrontWindow(b) instanceof AlertWindow);
	return danger.ui.Alerts.message((AlertWindow) WindowManager.getFrontWindow(b));
    }

    /** The compose window Email shows in front, once it does. */
    static apps.email.ComposeWindow compose() {
	Sim.waitFor("Email's compose window", () -> Screen.getFrontApplication() == apps.email.Email.GetInstance()
		    && WindowManager.getFrontWindow(apps.email.Email.GetInstance()) instanceof apps.email.ComposeWindow);
	return (apps.email.ComposeWindow) WindowManager.getFrontWindow(apps.email.Email.GetInstance());
    }

    /** The dark pixels the Browser's window paints in the left half of its page's view, from row top of the view down. */
    static int dark(Browser b, int top) throws Exception {
	BrowserWindow w = b.mBrowserWindow;
	BrowserView v = w.GetView();
	BufferedImage image = new BufferedImage(w.getWidth(), w.getHeight(), BufferedImage.TYPE_INT_RGB);
	java.lang.reflect.Constructor c = Class.forName("danger.ui.SimPen").getDeclaredConstructor(Graphics.class);
	c.setAccessible(true);
	w.paint((Pen) c.newInstance(image.getGraphics()));	// the screen's own pen, drawing into an image
	int n = 0;
	for (int y = v.getTop() + top; y < v.getTop() + v.getHeight(); y++) {
	    for (int x = v.getLeft(); x < v.getLeft() + v.getWidth() / 2; x++) {
		n += (image.getRGB(x, y) & 0xff) < 0x80 ? 1 : 0;
	    }
	}
	return n;
    }

    static boolean pause() {
	try {
	    Thread.sleep(200);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
	return true;
    }
}
