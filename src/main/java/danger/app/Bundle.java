package danger.app;

import danger.system.Settings;
import danger.ui.Bitmap;
import danger.ui.ImmutableBitmap;
import danger.ui.Screen;

import java.util.Vector;

/**
 * A loaded bundle: an application's (or the system's) resources and metadata, and the dispatcher
 * of its running application. The metadata keys it reads: `class` (the application class),
 * `name` (shown to the user), `small` and `large` (icon bitmap ids, negative for a system
 * bitmap), `version` ("major.minor", a trailing D for a debugging build), `origin`, `timestamp`
 * (seconds since 1970), `hotkey` (the default jump key) and `flags`, words separated by spaces or
 * commas: ring (on the launcher's ring), menu (in its menu only), gallery (on the ring, and may be
 * moved and discarded), debug (a debugging tool), invisible (hidden from the user), chooser (the
 * launcher). An application bundle without `flags` is on the ring.
 */
public class Bundle {
    static Vector sBundles = new Vector();

    /** Settings key of the names of the discarded bundles, separated by commas. */
    static final String kDiscardedKey = "chooser_discarded";
    /** Left edge of the preview area in the launcher's window. */
    static final int kPreviewLeft = 90;
    static final int kDebugBuildFlag = 0x10000;

    String mName;
    int mSize;
    Dispatcher mDispatcher;
    Application mApplication;
    SimRsrcDatabase mDatabase;
    boolean mIsSystem;

    /** True from the application's resume() to its suspend(); only touched on its own thread. */
    boolean mInFront;
    /** True while the preview screen needs rendering again. */
    volatile boolean mDirty = true;
    private Bitmap mPreview;
    private volatile boolean mPreviewReady;

    public Bundle(SimRsrcDatabase db) {
	this(db, false);
    }

    public Bundle(SimRsrcDatabase db, boolean isSystem) {
	mDatabase = db;
	mIsSystem = isSystem;
    }

    /** Registers every bundle the platform has loaded, but those the user discarded. */
    public static void checkForBundles() {
	Bundle b;
	while ((b = Application.sAppImpl.findNextBundle()) != null) {
	    if (!isDiscarded(b.mName)) {
		sBundles.addElement(b);
	    }
	}
    }

    static boolean isDiscarded(String name) {
	String list = Settings.getStringValue(kDiscardedKey);
	return list != null && name != null && ("," + list + ",").indexOf("," + name + ",") >= 0;
    }

    static Bundle findByDispatcher(Dispatcher d) {
	for (int i = 0; i < sBundles.size(); i++) {
	    Bundle b = (Bundle) sBundles.elementAt(i);
	    if (d != null && b.mDispatcher == d) {
		return b;
	    }
	}
	return null;
    }

    /** Every registered bundle, the system's first. */
    public static Bundle[] getList() {
	synchronized (sBundles) {
	    Bundle[] a = new Bundle[sBundles.size()];
	    sBundles.copyInto(a);
	    return a;
	}
    }

    /** The bundle with that name ("apps.telephone"), or null. */
    public static Bundle findByName(String name) {
	Bundle[] a = getList();
	for (int i = 0; i < a.length; i++) {
	    if (a[i].mName != null && a[i].mName.equals(name)) {
		return a[i];
	    }
	}
	return null;
    }

    /** The bundle whose application has that class, or null. */
    public static Bundle findByClassName(String className) {
	Bundle[] a = getList();
	for (int i = 0; i < a.length; i++) {
	    if (className != null && className.equals(a[i].getClassName())) {
		return a[i];
	    }
	}
	return null;
    }

    public String getName() {
	return mName;
    }

    public String getDisplayName() {
	String name = mDatabase.getMeta("name");
	return name != null ? name : mName;
    }

    /** The application class, or null for a bundle without one. */
    public String getClassName() {
	return mDatabase.getMeta("class");
    }

    /** True when the metadata `flags` holds the word. */
    boolean hasFlag(String flag) {
	String flags = mDatabase.getMeta("flags");
	if (flags == null) {
	    return !mIsSystem && getClassName() != null && flag.equals("ring");
	}
	String[] words = flags.split("[ ,]+");
	for (int i = 0; i < words.length; i++) {
	    if (words[i].equals(flag)) {
		return true;
	    }
	}
	return false;
    }

    public boolean isDebuggingTool() {
	return hasFlag("debug");
    }

    public boolean invisibleToUser() {
	return hasFlag("invisible");
    }

    /** A bitmap named by a metadata key: a system bitmap for a negative id, else the bundle's. */
    private Bitmap metaBitmap(String key) {
	String id = mDatabase.getMeta(key);
	if (id == null) {
	    return null;
	}
	int n;
	try {
	    n = Integer.parseInt(id.trim());
	} catch (NumberFormatException e) {
	    return null;
	}
	return n < 0 ? ResourceDatabase.getSysBitmap(n) : mDatabase.getBitmap(n);
    }

    /** The icon shown on the launcher's ring, or null. */
    public ImmutableBitmap getSmallIcon() {
	Bitmap b = metaBitmap("small");
	return b instanceof ImmutableBitmap ? (ImmutableBitmap) b : null;
    }

    /** The icon shown for the selected application, or null. */
    public Bitmap getLargeIcon() {
	return metaBitmap("large");
    }

    /**
     * The bitmap of the application's preview, sized to the launcher's preview area. Asked for on
     * the application's own thread, it is the bitmap to render into, and counts as rendered from
     * then on (no longer dirty); asked for by others, it is null until the application has
     * rendered it once.
     */
    public Bitmap getPreviewScreen() {
	if (mApplication != null && Application.getCurrentApp() == mApplication) {
	    if (mPreview == null) {
		mPreview = new Bitmap(Screen.getWidth() - kPreviewLeft,
				      Screen.getHeight() - Screen.getTitleBarHeight());
	    }
	    mPreviewReady = true;
	    mDirty = false;
	    return mPreview;
	}
	return mPreviewReady ? mPreview : null;
    }

    /** True while the preview needs rendering again. */
    public boolean isDirty() {
	return mDirty;
    }

    public void setDirty() {
	mDirty = true;
    }

    /** Fills in the bundle's version from its metadata. */
    public void getComponentVersion(ComponentVersion cv) {
	String v = mDatabase.getMeta("version");
	cv.mPubMajor = 1;
	cv.mPubMinor = "0";
	cv.mPubFlags = 0;
	if (v != null) {
	    v = v.trim();
	    if (v.endsWith("D")) {
		cv.mPubFlags |= kDebugBuildFlag;
		v = v.substring(0, v.length() - 1);
	    }
	    int dot = v.indexOf('.');
	    cv.mPubMajor = danger.util.StringUtils.toInt(dot < 0 ? v : v.substring(0, dot));
	    cv.mPubMinor = dot < 0 ? "0" : v.substring(dot + 1);
	}
	String origin = mDatabase.getMeta("origin");
	cv.mOrigin = origin != null ? origin : mName;
	cv.mTimeStamp = danger.util.StringUtils.toInt(mDatabase.getMeta("timestamp"));
    }

    /** Queues an event on the dispatcher of the bundle's running application. */
    public void sendEvent(Event e) {
	if (mDispatcher != null) {
	    mDispatcher.sendEvent(e);
	}
    }

    /** Has the running application leave the front: its suspend() runs on its own thread. */
    public void suspend() {
	suspend(false);
    }

    /**
     * As suspend(); behind: the application was launched behind the front (at boot), and gets its
     * suspend() though it never was in front.
     */
    void suspend(final boolean behind) {
	if (mDispatcher == null) {
	    return;
	}
	new Listener(mDispatcher) {
	    public boolean receiveEvent(Event e) {
		if (mApplication != null && (mInFront || behind)) {
		    mInFront = false;
		    mApplication.suspend();
		}
		return true;
	    }
	}.sendEvent(new Event(Registrar.kEventSuspend));
    }
}
