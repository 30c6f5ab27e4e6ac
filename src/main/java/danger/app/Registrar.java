package danger.app;

import danger.system.Config;
import danger.system.Hardware;
import danger.system.Settings;
import danger.ui.Screen;
import danger.ui.WindowManager;
import danger.util.DEBUG;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps track of the bundles' applications: launching them and bringing them to the front, the
 * system's own event context, the launcher's ring and menu of applications, and messages between
 * applications.
 *
 * The ring holds the applications flagged ring, then those flagged gallery (which the user may
 * move and discard); its order is kept in Settings (chooser_ring_order), so it survives a restart.
 *
 * Messages go to providers by name. The provider's listener gets event -44 (no reply wanted) or
 * -45 (reply wanted) on its own thread, with the provider's `what` and an IPCIncoming; the reply
 * event comes back with the message and the send's token (its data). A URL scheme handler is the
 * provider of the scheme ("todo:"), with `what` -1 and the URL in the message's "url".
 */
public class Registrar {
    /** Events of the listeners that run resume() and suspend() on an application's thread. */
    static final int kEventResume = -32700;
    static final int kEventSuspend = -32701;

    /** Events posted to the launcher. */
    static final int kEventAppListChanged = -32867;
    static final int kEventSelectDefaultApp = -32868;
    static final int kEventOfferUpgrade = -55;

    /** IPC events a provider gets. */
    static final int kEventIPC = -44;
    static final int kEventIPCWithReply = -45;

    /** Settings key of the ring's order: bundle names separated by commas. */
    static final String kRingOrderKey = "chooser_ring_order";
    static final String kChooserName = "apps.launcher";

    /** A registered provider. */
    static class Provider {
	Listener mListener;
	int mWhat;

	Provider(Listener listener, int what) {
	    mListener = listener;
	    mWhat = what;
	}
    }

    private static Hashtable sProviders = new Hashtable();
    /** The last consolidating message per provider name. */
    private static Hashtable sPending = new Hashtable();
    private static int sNextToken = 1;

    /** Starts the system dispatcher, which handles events of listeners that belong to no application. */
    public static void initializeSystemApp() {
	Dispatcher d = new Dispatcher();
	Dispatcher.sSystem = d;
	Thread t = new Thread(d, "System");
	t.setDaemon(true);
	t.start();
    }

    static void launch(Bundle b) {
	if (b.mDispatcher == null && b.getClassName() != null) {
	    Application.sAppImpl.launchApp(b);
	}
    }

    /**
     * Launches every application at boot, unless the configuration says not to, each but the
     * launcher behind the front (it gets suspend()), then gives the launcher its list of
     * applications, has it select its default one and brings it to the front.
     */
    public static void prelaunchApps() {
	Bundle chooser = getChooser();
	if (!Config.DONT_PRELAUNCH()) {
	    for (int i = 0; i < Bundle.sBundles.size(); i++) {
		Bundle b = (Bundle) Bundle.sBundles.elementAt(i);
		launch(b);
		if (b != chooser) {
		    b.suspend(true);
		}
	    }
	}
	if (chooser != null) {
	    launch(chooser);
	    chooser.sendEvent(new Event(kEventAppListChanged));
	    chooser.sendEvent(new Event(kEventSelectDefaultApp));
	    bringToForeground(chooser);
	}
    }

    /** The launcher's bundle: the one flagged chooser, else apps.launcher. */
    static Bundle getChooser() {
	Bundle[] a = Bundle.getList();
	for (int i = 0; i < a.length; i++) {
	    if (a[i].hasFlag("chooser")) {
		return a[i];
	    }
	}
	return Bundle.findByName(kChooserName);
    }

    /** Posts an event to the launcher's application. */
    private static void postToChooser(Event e) {
	Bundle chooser = getChooser();
	if (chooser != null) {
	    chooser.sendEvent(e);
	}
    }

    // ------------------------------------------------------------------------------------------
    // Front application

    /**
     * Makes the bundle's application the front one, launching it first when it is not running.
     * On its own thread the application becomes the screen's front application and its resume()
     * runs; the application that was in front is suspended on its thread. resume() runs even when
     * the application is in front already.
     */
    public static void bringToForeground(final Bundle b) {
	if (b == null) {
	    return;
	}
	launch(b);
	if (b.mDispatcher == null) {
	    return;
	}
	new Listener(b.mDispatcher) {
	    public boolean receiveEvent(Event e) {
		Application app = b.mApplication;
		if (app == null) {
		    return true;
		}
		Application previous = Screen.getFrontApplication();
		Screen.setFrontApplication(app);
		if (previous != null && previous != app && previous.getBundle() != null) {
		    previous.getBundle().suspend();
		}
		b.mInFront = true;
		app.resume();
		WindowManager.repaint();
		return true;
	    }
	}.sendEvent(new Event(kEventResume));
    }

    public static void bringToForeground(Application app) {
	if (app != null) {
	    bringToForeground(app.getBundle());
	}
    }

    /** The bundle of the front application, or null. */
    public static Bundle currentBundle() {
	Application app = Screen.getFrontApplication();
	return app == null ? null : app.getBundle();
    }

    // ------------------------------------------------------------------------------------------
    // The launcher's ring and menu

    static boolean isRingApp(Bundle b, Bundle chooser) {
	return b != chooser && !b.mIsSystem && b.getClassName() != null && !b.invisibleToUser()
	    && (b.hasFlag("ring") || b.hasFlag("gallery"));
    }

    /** The ring's applications in order: the fixed ones, then the gallery. */
    static synchronized Vector ringApps() {
	Bundle chooser = getChooser();
	Vector fixed = new Vector();
	Vector gallery = new Vector();
	Bundle[] a = Bundle.getList();
	for (int i = 0; i < a.length; i++) {
	    if (isRingApp(a[i], chooser)) {
		(a[i].hasFlag("gallery") ? gallery : fixed).addElement(a[i]);
	    }
	}
	String stored = Settings.getStringValue(kRingOrderKey);
	Vector order = new Vector();
	if (stored != null) {
	    String[] names = stored.split(",");
	    for (int i = 0; i < names.length; i++) {
		order.addElement(names[i]);
	    }
	}
	sortByOrder(fixed, order);
	sortByOrder(gallery, order);
	for (int i = 0; i < gallery.size(); i++) {
	    fixed.addElement(gallery.elementAt(i));
	}
	return fixed;
    }

    /** Puts the bundles named in order first, in that order; the others follow as they were. */
    private static void sortByOrder(Vector bundles, Vector order) {
	Vector sorted = new Vector();
	for (int i = 0; i < order.size(); i++) {
	    for (int j = 0; j < bundles.size(); j++) {
		Bundle b = (Bundle) bundles.elementAt(j);
		if (order.elementAt(i).equals(b.mName)) {
		    sorted.addElement(b);
		    bundles.removeElementAt(j);
		    break;
		}
	    }
	}
	for (int j = 0; j < bundles.size(); j++) {
	    sorted.addElement(bundles.elementAt(j));
	}
	bundles.removeAllElements();
	for (int j = 0; j < sorted.size(); j++) {
	    bundles.addElement(sorted.elementAt(j));
	}
    }

    /** The ring's applications in order; the caller may change the Vector. */
    public static Vector getChooserRingApps() {
	return ringApps();
    }

    /** The applications of the launcher's menu (ring, menu and debugging tools) by name. */
    public static Vector getChooserMenuApps() {
	Bundle chooser = getChooser();
	Vector v = new Vector();
	Bundle[] a = Bundle.getList();
	for (int i = 0; i < a.length; i++) {
	    Bundle b = a[i];
	    if (b != chooser && !b.mIsSystem && b.getClassName() != null && !b.invisibleToUser()
		&& (b.hasFlag("ring") || b.hasFlag("gallery") || b.hasFlag("menu")
		    || b.hasFlag("debug"))) {
		v.addElement(b);
	    }
	}
	danger.util.Collections.sort(v, new java.util.Comparator() {
	    public int compare(Object x, Object y) {
		return ((Bundle) x).getDisplayName().compareToIgnoreCase(((Bundle) y).getDisplayName());
	    }
	});
	return v;
    }

    public static boolean isAppInGallery(Bundle b) {
	return b != null && b.hasFlag("gallery") && isRingApp(b, getChooser());
    }

    public static int getGalleryAppCount() {
	Vector ring = ringApps();
	int n = 0;
	for (int i = 0; i < ring.size(); i++) {
	    if (isAppInGallery((Bundle) ring.elementAt(i))) {
		n++;
	    }
	}
	return n;
    }

    /** The ring index of the first gallery slot (the ring's size when the gallery is empty). */
    public static int getMinGallerySlotIndex() {
	Vector ring = ringApps();
	return ring.size() - getGalleryAppCount();
    }

    /** The ring index of the last gallery slot. */
    public static int getMaxGallerySlotIndex() {
	return ringApps().size() - 1;
    }

    /**
     * Moves an application to a place on the ring, within its part of the ring (fixed or
     * gallery), keeps the order and tells the launcher.
     */
    public static void moveChooserRingApp(Bundle b, int index) {
	synchronized (Registrar.class) {
	    Vector ring = ringApps();
	    int from = ring.indexOf(b);
	    if (from < 0) {
		return;
	    }
	    int galleryStart = ring.size() - getGalleryAppCount();
	    int lo = isAppInGallery(b) ? galleryStart : 0;
	    int hi = isAppInGallery(b) ? ring.size() - 1 : galleryStart - 1;
	    index = Math.max(lo, Math.min(hi, index));
	    ring.removeElementAt(from);
	    ring.insertElementAt(b, index);
	    StringBuffer names = new StringBuffer();
	    for (int i = 0; i < ring.size(); i++) {
		if (i > 0) {
		    names.append(',');
		}
		names.append(((Bundle) ring.elementAt(i)).mName);
	    }
	    Settings.setStringValue(kRingOrderKey, names.toString());
	}
	postToChooser(new Event(kEventAppListChanged));
    }

    /**
     * Removes an application from the device: it stops, its providers go, it is removed from
     * flash and stays away after a restart. The launcher is told.
     */
    public static void discardApp(Bundle b) {
	if (b == null) {
	    return;
	}
	synchronized (Registrar.class) {
	    Bundle.sBundles.removeElement(b);
	    String list = Settings.getStringValue(Bundle.kDiscardedKey);
	    if (!Bundle.isDiscarded(b.mName)) {
		Settings.setStringValue(Bundle.kDiscardedKey,
					list == null || list.length() == 0 ? b.mName : list + "," + b.mName);
	    }
	    Dispatcher d = b.mDispatcher;
	    if (d != null) {
		for (Enumeration e = sProviders.keys(); e.hasMoreElements();) {
		    Object name = e.nextElement();
		    if (((Provider) sProviders.get(name)).mListener.mDispatcher == d) {
			sProviders.remove(name);
		    }
		}
		b.mDispatcher = null;
		d.abort();
	    }
	}
	if (Hardware.removeBundleFromFlash(b) != 0) {
	    DEBUG.p("Registrar: cannot remove " + b.mName + " from flash");
	}
	postToChooser(new Event(kEventAppListChanged));
    }

    /** Hands a system upgrade offer (items ForceSystemUpgrade, SystemUpgradeMessage...) to the launcher. */
    public static void offerSystemUpgrade(IPCMessage message) {
	postToChooser(new Event(kEventOfferUpgrade, 0, 0, message));
    }

    /**
     * The version of a component: "radio" (the modem's), a bundle's name, or a part of the system
     * ("OS", "libs", "recovery"), whose version is the system bundle's metadata `os_version`,
     * `libs_version`... or else its `version`. Null when there is no such component.
     */
    public static ComponentVersion findComponentVersionByName(String name) {
	if ("radio".equals(name)) {
	    return Hardware.getPhoneInterface().getRadioComponentVersion();
	}
	Bundle b = Bundle.findByName(name);
	if (b == null && ResourceDatabase.sSystemDB != null
	    && ("OS".equalsIgnoreCase(name) || "libs".equalsIgnoreCase(name)
		|| "recovery".equalsIgnoreCase(name))) {
	    Bundle[] a = Bundle.getList();
	    for (int i = 0; i < a.length; i++) {
		if (a[i].mIsSystem) {
		    b = a[i];
		}
	    }
	    if (b != null) {
		ComponentVersion cv = new ComponentVersion(name);
		b.getComponentVersion(cv);
		String v = b.mDatabase.getMeta(name.toLowerCase() + "_version");
		if (v != null) {
		    int dot = v.indexOf('.');
		    cv.mPubMajor = danger.util.StringUtils.toInt(dot < 0 ? v : v.substring(0, dot));
		    cv.mPubMinor = dot < 0 ? "0" : v.substring(dot + 1);
		}
		cv.mOrigin = name;
		return cv;
	    }
	}
	if (b == null) {
	    return null;
	}
	ComponentVersion cv = new ComponentVersion(name);
	b.getComponentVersion(cv);
	return cv;
    }

    // ------------------------------------------------------------------------------------------
    // Messages between applications

    /**
     * Makes a listener the provider of a name; false when another listener already is.
     */
    public static synchronized boolean registerProvider(String name, Listener listener, int what) {
	Provider p = (Provider) sProviders.get(name);
	if (p != null && p.mListener != listener) {
	    DEBUG.p("Registrar: provider '" + name + "' is already registered");
	    return false;
	}
	sProviders.put(name, new Provider(listener, what));
	return true;
    }

    /** Makes the calling application the handler of URLs of a scheme, such as "todo:". */
    public static void registerURLSchemeHandler(String scheme) {
	Application app = Application.getCurrentApp();
	if (app != null) {
	    registerProvider(scheme, app, -1);
	}
    }

    /**
     * Sends a message to the named provider. The reply event, if any, comes back with the message
     * as its argument and the returned token as its data. Returns 0 when there is no such
     * provider.
     */
    public static int sendMessage(String name, IPCMessage message, Event reply) {
	return send(name, message, reply, false);
    }

    /**
     * Like sendMessage, but a message sent this way that the provider has not yet started on is
     * dropped in favour of the new one (a newer query replaces an older one).
     */
    public static int sendMessageAllowConsolidate(String name, IPCMessage message, Event reply) {
	return send(name, message, reply, true);
    }

    private static int send(String name, IPCMessage message, Event reply, boolean consolidate) {
	final Provider p;
	final IPCIncoming in;
	final int type = reply != null ? kEventIPCWithReply : kEventIPC;
	synchronized (Registrar.class) {
	    p = (Provider) sProviders.get(name);
	    if (p == null) {
		DEBUG.p("Registrar: no provider '" + name + "'");
		return 0;
	    }
	    int token = sNextToken++;
	    if (sNextToken <= 0) {
		sNextToken = 1;
	    }
	    Application sender = Application.getCurrentApp();
	    in = new IPCIncoming(message, reply, token, sender == null ? null : sender.getBundle());
	    if (consolidate) {
		IPCIncoming previous = (IPCIncoming) sPending.get(name);
		if (previous != null) {
		    synchronized (previous) {
			previous.mCancelled = !previous.mStarted;
		    }
		}
		sPending.put(name, in);
	    }
	}
	new Listener(p.mListener.mDispatcher) {
	    public boolean receiveEvent(Event e) {
		synchronized (in) {
		    if (in.mCancelled) {
			return true;
		    }
		    in.mStarted = true;
		}
		try {
		    p.mListener.receiveEvent(new Event(p.mListener, type, p.mWhat, 0, in));
		} finally {
		    if (in.mAutoComplete) {
			completeIPC(in);
		    }
		}
		return true;
	    }
	}.sendEvent(new Event(type));
	return in.mToken;
    }

    /** Sends the message's reply, once. */
    public static void completeIPC(IPCIncoming in) {
	synchronized (in) {
	    if (in.mCompleted) {
		return;
	    }
	    in.mCompleted = true;
	}
	Event reply = in.mReply;
	if (reply != null) {
	    reply.data = in.mToken;
	    reply.argument = in.mMessage;
	    reply.sendToTarget();
	}
    }

    /** Sends the message's reply and brings the sending application back to the front. */
    public static void completeIPCReturnToSender(IPCIncoming in) {
	completeIPC(in);
	if (in.mSender != null) {
	    bringToForeground(in.mSender);
	}
    }
}
