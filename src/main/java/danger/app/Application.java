package danger.app;

import danger.ui.Bitmap;

/**
 * The base of every application. An application runs on its own thread with its own dispatcher
 * and reads its resources from its bundle.
 */
public abstract class Application extends Listener {
    static AppImpl sAppImpl;

    Bundle mBundle;

    public Application() {
	mBundle = Bundle.findByDispatcher(mDispatcher);
	sAppImpl.registerApp(this);
    }

    public static void setAppImpl(AppImpl impl) {
	sAppImpl = impl;
    }

    /** The application of the calling thread. */
    public static Application getCurrentApp() {
	return sAppImpl == null ? null : sAppImpl.getCurrentApp();
    }

    public Bundle getBundle() {
	return mBundle;
    }

    public ResourceDatabase getResources() {
	return mBundle.mDatabase;
    }

    /** A string of this bundle, or of the system bundle for a negative id. */
    public String getString(int id) {
	return id < 0 ? ResourceDatabase.getSysString(id) : getResources().getString(id);
    }

    public String[] getStringArray(int id) {
	return (id < 0 ? ResourceDatabase.sSystemDB : getResources()).getStringArray(id);
    }

    public Bitmap getBitmap(int id) {
	return id < 0 ? ResourceDatabase.getSysBitmap(id) : getResources().getBitmap(id);
    }

    /** Called on the application's thread once it has been made. */
    void launched() {
    }

    /** Called when the application leaves the front. */
    public void suspend() {
    }
}
