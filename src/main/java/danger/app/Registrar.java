package danger.app;

import danger.system.Config;

/**
 * Keeps track of the bundles' applications: launching them, and the system's own event context.
 */
public class Registrar {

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

    /** Launches every application at boot, unless the configuration says not to. */
    public static void prelaunchApps() {
	if (Config.DONT_PRELAUNCH()) {
	    return;
	}
	for (int i = 0; i < Bundle.sBundles.size(); i++) {
	    launch((Bundle) Bundle.sBundles.elementAt(i));
	}
    }
}
