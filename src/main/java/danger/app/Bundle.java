package danger.app;

import java.util.Vector;

/**
 * A loaded bundle: an application's (or the system's) resources and metadata, and the dispatcher
 * of its running application.
 */
public class Bundle {
    static Vector sBundles = new Vector();

    String mName;
    int mSize;
    Dispatcher mDispatcher;
    Application mApplication;
    SimRsrcDatabase mDatabase;
    boolean mIsSystem;

    public Bundle(SimRsrcDatabase db) {
	this(db, false);
    }

    public Bundle(SimRsrcDatabase db, boolean isSystem) {
	mDatabase = db;
	mIsSystem = isSystem;
    }

    /** Registers every bundle the platform has loaded. */
    public static void checkForBundles() {
	Bundle b;
	while ((b = Application.sAppImpl.findNextBundle()) != null) {
	    sBundles.addElement(b);
	}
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

    /** Queues an event on the dispatcher of the bundle's running application. */
    public void sendEvent(Event e) {
	if (mDispatcher != null) {
	    mDispatcher.sendEvent(e);
	}
    }
}
