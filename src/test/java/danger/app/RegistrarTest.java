/*
 * Runs once per class: boot() installs a SimSettingsImpl and the app impl, then loads eight bundle
 * records through SimLoader. It launches the launcher and a provider, and waits on a latch until
 * the provider has registered "echo". One test moves ring apps, counts the events ChooserApp
 * receives, empties SimSettingsImpl's in-memory table by reflection, and restores it from the
 * file. The other sends an IPCMessage to "echo" and waits on a latch for the reply event. Results
 * cross from the application threads to the test thread through static volatile fields and
 * latches.
 */
package danger.app;

import danger.Sim;
import static org.junit.Assert.*;

import danger.system.Settings;
import danger.system.SimSettingsImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Registrar's rules: the launcher's ring order is kept in Settings and is there again after a
 * restart; a message reaches its registered provider on the provider's thread and the reply comes
 * back with the provider's answer and the send's token.
 */
public class RegistrarTest {

    /** The launcher stand-in: counts the list-changed events the Registrar posts to it. */
    public static class ChooserApp extends Application {
	/**
	 * This is volatile so that the test thread, which polls it, sees the counts written wherever
	 * receiveEvent runs.
	 */
	static volatile int sListChanged;

	public boolean receiveEvent(Event e) {
	    if (e.type == -32867) {
		sListChanged++;
	    }
	    return true;
	}
    }

    /** A provider of "echo": answers "ping" with "pong" in the same message. */
    public static class ProviderApp extends Application {
	/**
	 * The latch is counted down in the constructor, after registration, so boot() can wait until
	 * "echo" has a provider before any test sends to it.
	 */
	static final CountDownLatch sRegistered = new CountDownLatch(1);
	static volatile String sThreadGroup;
	static volatile int sType, sWhat;

	public ProviderApp() {
	    Registrar.registerProvider("echo", this, 7);
	    sRegistered.countDown();
	}

	public boolean receiveEvent(Event e) {
	    // Both event types are cast to IPCIncoming here. The test then checks which of the two
	    // arrived and that what equals the 7 passed to registerProvider.
	    if (e.type == -44 || e.type == -45) {
		sType = e.type;
		sWhat = e.what;
		sThreadGroup = Thread.currentThread().getThreadGroup().getName();
		IPCMessage m = ((IPCIncoming) e.argument).getMessage();
		if ("ping".equals(m.findString("action"))) {
		    // The answer is added to the incoming message itself, and the test finds it in the
		    // reply event's argument.
		    m.addItem("answer", "pong");
		}
		return true;
	    }
	    return false;
	}
    }

    static Bundle sChooser, sA, sB, sG1, sG2, sProvider;


    @BeforeClass
    public static void boot() throws Exception {
	// Deleting the file first keeps a ring order saved by an earlier run from being restored into
	// this one.
	new File("FLASH.Settings.out").delete();
	SimSettingsImpl settings = new SimSettingsImpl();
	settings.initialize();
	Settings.installImpl(settings);
	Application.setAppImpl(new SimAppImpl());
	Registrar.initializeSystemApp();

	ByteArrayOutputStream all = new ByteArrayOutputStream();
	all.write(Sim.bundleRecord("system", "meta name=System\n"));
	// The launcher's class is ChooserApp, so the events the Registrar posts to the launcher reach
	// its counter.
	all.write(Sim.bundleRecord("apps.launcher",
	    "meta class=danger.app.RegistrarTest$ChooserApp name=Launcher flags=chooser\n"));
	all.write(Sim.bundleRecord("apps.a", "meta class=apps.a.A name=A flags=\"ring menu\"\n"));
	all.write(Sim.bundleRecord("apps.b", "meta class=apps.b.B name=B\n"));
	all.write(Sim.bundleRecord("apps.g1", "meta class=apps.g1.G name=G1 flags=gallery\n"));
	all.write(Sim.bundleRecord("apps.g2", "meta class=apps.g2.G name=G2 flags=gallery\n"));
	// The system, apps.tool (debug) and apps.p (invisible) bundles are loaded, but none of them
	// appears in the ring list asserted below.
	all.write(Sim.bundleRecord("apps.tool", "meta class=apps.tool.T name=Tool flags=debug\n"));
	all.write(Sim.bundleRecord("apps.p",
	    "meta class=danger.app.RegistrarTest$ProviderApp name=P flags=invisible\n"));
	SimLoader.loadBundleData(all.toByteArray());
	Bundle.checkForBundles();

	sChooser = Bundle.findByName("apps.launcher");
	sA = Bundle.findByName("apps.a");
	sB = Bundle.findByName("apps.b");
	sG1 = Bundle.findByName("apps.g1");
	sG2 = Bundle.findByName("apps.g2");
	sProvider = Bundle.findByName("apps.p");
	Registrar.launch(sChooser);
	Registrar.launch(sProvider);
	assertTrue("provider registered", ProviderApp.sRegistered.await(5, TimeUnit.SECONDS));
    }

    static String names(Vector v) {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < v.size(); i++) {
	    b.append(i > 0 ? " " : "").append(((Bundle) v.elementAt(i)).getName());
	}
	return b.toString();
    }

    @Test
    public void ringOrderIsKeptAcrossARestart() throws Exception {
	// In the starting order, a and b fill slots 0 and 1 and the two gallery apps fill slots 2 and
	// 3, which matches the min and max gallery slot indices checked next.
	assertEquals("apps.a apps.b apps.g1 apps.g2", names(Registrar.getChooserRingApps()));
	assertEquals(2, Registrar.getGalleryAppCount());
	assertEquals(2, Registrar.getMinGallerySlotIndex());
	assertEquals(3, Registrar.getMaxGallerySlotIndex());
	assertTrue(Registrar.isAppInGallery(sG1));
	assertFalse(Registrar.isAppInGallery(sA));

	int told = ChooserApp.sListChanged;
	// G2 moves to slot 2, giving a b g2 g1. A is then moved to slot 3, a gallery slot, yet the
	// result b a g2 g1 shows it stops at index 1, behind the galleries.
	Registrar.moveChooserRingApp(sG2, 2);
	// a fixed app stays out of the gallery's slots
	Registrar.moveChooserRingApp(sA, 3);
	assertEquals("apps.b apps.a apps.g2 apps.g1", names(Registrar.getChooserRingApps()));
	// The events are counted where ChooserApp receives them, so the test polls for up to five
	// seconds instead of asserting at once.
	long end = System.currentTimeMillis() + 5000;
	while (ChooserApp.sListChanged < told + 2 && System.currentTimeMillis() < end) {
	    Thread.sleep(20);
	}
	assertEquals("launcher told of each move", told + 2, ChooserApp.sListChanged);

	// restart: the settings in memory are gone, those in the file are read back
	java.lang.reflect.Field table = SimSettingsImpl.class.getDeclaredField("sHashtable");
	table.setAccessible(true);
	table.set(null, new Hashtable());
	// With nothing in memory the default order is back. This shows that the moved order was held
	// only in Settings until restore reads it from the file.
	assertEquals("apps.a apps.b apps.g1 apps.g2", names(Registrar.getChooserRingApps()));
	Settings.restore();
	assertEquals("apps.b apps.a apps.g2 apps.g1", names(Registrar.getChooserRingApps()));
    }

    @Test
    public void messageReachesItsProviderAndTheReplyComesBack() throws Exception {
	final CountDownLatch replied = new CountDownLatch(1);
	final Event[] reply = new Event[1];
	Listener sender = new Listener((Dispatcher) null) {
	    public boolean receiveEvent(Event e) {
		reply[0] = e;
		replied.countDown();
		return true;
	    }
	};
	IPCMessage m = new IPCMessage();
	m.addItem("action", "ping");
	// The Event passed in is the reply template: the reply reaches sender with type 2000, and its
	// data holds the token returned here.
	int token = Registrar.sendMessage("echo", m, new Event(sender, 2000));
	assertTrue("sent", token != 0);
	assertTrue("reply came back", replied.await(5, TimeUnit.SECONDS));

	assertEquals(2000, reply[0].type);
	assertEquals(token, reply[0].data);
	assertEquals("pong", ((IPCMessage) reply[0].argument).findString("answer"));
	// A message from sendMessage arrives as type -45 rather than -44.
	assertEquals(-45, ProviderApp.sType);
	assertEquals(7, ProviderApp.sWhat);
	// The thread group's name equals the provider's class name, which shows that receiveEvent ran
	// on the provider's own thread and not on the sender's.
	assertEquals("handled on the provider's thread", ProviderApp.class.getName(), ProviderApp.sThreadGroup);

	// A name with no registered provider returns token 0, and a null reply event is accepted.
	assertEquals("no such provider", 0, Registrar.sendMessage("nobody", new IPCMessage(), null));
    }
}
