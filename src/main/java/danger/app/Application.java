package danger.app;

import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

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

    /**
     * A bitmap of this bundle, or of the system bundle for a negative id; -1004 and -1005 are this
     * application's large and small icons, -1006 the background of its splash screen (a bitmap of
     * its own bundle).
     */
    public Bitmap getBitmap(int id) {
	switch (id) {
	case -1004:
	    return mBundle.getLargeIcon();
	case -1005:
	    return mBundle.getSmallIcon();
	case -1006:
	    return getResources().getBitmap(id);
	}
	return id < 0 ? ResourceDatabase.getSysBitmap(id) : getResources().getBitmap(id);
    }

    /** The event an application gets once it has been made, on its thread. */
    static final int kEventLaunched = -63;

    /** Called on the application's thread once it has been made. */
    void launched() {
	sendEvent(new Event(kEventLaunched));
    }

    /** Called when the application leaves the front. */
    public void suspend() {
    }

    /* ---- windows ---- */

    /** An alert of this bundle (or, for a negative id, of the system) whose buttons send to listener. */
    public StandardAlertWindow getAlert(int id, Listener listener) {
	StandardAlertWindow a = id < 0 ? ResourceDatabase.getSysAlert(id) : getResources().getAlert(id, listener);
	if (a != null && id < 0) {
	    a.setListener(listener);
	}
	return a;
    }

    public StandardAlertWindow showAlert(int id, Listener listener) {
	StandardAlertWindow a = getAlert(id, listener);
	if (a != null) {
	    a.show();
	}
	return a;
    }

    public StandardAlertWindow showAlert(int id) {
	return showAlert(id, null);
    }

    /** A dialog of this bundle whose events go to window (or, when null, to the dialog and this application). */
    public DialogWindow getDialog(int id, ScreenWindow window) {
	return getResources().getDialog(id, window);
    }

    public DialogWindow showDialog(int id, ScreenWindow window) {
	DialogWindow d = getDialog(id, window);
	if (d != null) {
	    d.show();
	}
	return d;
    }

    /** Queues an event of the type, what, data and argument for this application. */
    public void sendEvent(int type, int what, int data, Object argument) {
	sendEvent(new Event(type, what, data, argument));
    }

    /** The window this application shows in front, or null. */
    public Window getFrontWindow() {
	return WindowManager.getFrontWindow(this);
    }

    /** Brings this application to the front. */
    public void bringToForeground() {
	Registrar.bringToForeground(this);
    }

    /** Brings the launcher to the front. */
    public void returnToLauncher() {
	Bundle launcher = Bundle.findByName("apps.launcher");
	if (launcher != null) {
	    Registrar.bringToForeground(launcher);
	}
    }

    /**
     * Tells the launcher that this application's splash screen has changed; the launcher answers
     * with -33969 when it wants it painted (see receiveEvent).
     */
    public void updatePreviewScreen() {
	Bundle launcher = Bundle.findByName("apps.launcher");
	if (launcher != null && mBundle != null && launcher != mBundle) {
	    launcher.sendEvent(new Event(-33967, 0, 0, mBundle));
	}
    }

    /** Paints the application's splash screen (the launcher shows it) into pen; view gives its size. */
    public void renderSplashScreen(View view, Pen pen) {
	pen.setColor(view.getStyle().getColor(49));
	pen.drawText(4, view.getHeight() / 2, mBundle != null ? mBundle.getDisplayName() : "");
    }

    /** Opens a URL of a scheme the application registered (Registrar.registerURLSchemeHandler). */
    public void openURL(danger.net.URL url) {
    }

    /** Receives the objects the network service delivers for the handlers the application registered. */
    public void networkEvent(Object o) {
    }

    /** Called with a key the user pressed with the menu button held while this application was selected in the launcher. */
    public void handleLauncherMenuShortcut(char c) {
    }

    /**
     * The framework's events to every application: -33969 asks for the splash screen (painted into
     * the bundle's preview bitmap, then the launcher is told with -33968), -33970 carries a launcher
     * menu shortcut.
     */
    public boolean receiveEvent(Event e) {
	switch (e.type) {
	case -33969:
	    paintPreviewScreen();
	    return true;
	case -33970:
	    handleLauncherMenuShortcut((char) e.what);
	    return true;
	case -44:
	case -45:
	    // a URL of a scheme this application handles (the provider's what is -1)
	    if (e.what == -1 && e.argument instanceof IPCIncoming) {
		String url = ((IPCIncoming) e.argument).getMessage().findString("url");
		if (url != null) {
		    openURL(new danger.net.URL(url));
		}
		return true;
	    }
	    break;
	}
	return false;
    }

    private void paintPreviewScreen() {
	Bitmap b = mBundle == null ? null : mBundle.getPreviewScreen();
	if (b == null) {
	    return;
	}
	View v = new View();
	v.setSize(b.getWidth(), b.getHeight());
	Pen p = b.createPen();
	v.clear(p);
	renderSplashScreen(v, p);
	Bundle launcher = Bundle.findByName("apps.launcher");
	if (launcher != null) {
	    launcher.sendEvent(new Event(-33968, 0, 0, mBundle));
	}
    }
}
