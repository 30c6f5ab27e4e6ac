package danger.app;

import danger.util.DEBUG;

/**
 * Runs on a new application's own thread: creates the application named by its bundle, then runs
 * the application's dispatcher.
 */
public class Starter implements Runnable {
    private Bundle mBundle;
    private Dispatcher mDispatcher;

    public Starter(Bundle bundle, Dispatcher dispatcher) {
	mBundle = bundle;
	mDispatcher = dispatcher;
    }

    public void run() {
	mDispatcher.bindToCurrentGroup();
	Application app;
	try {
	    app = (Application) Class.forName(mBundle.getClassName()).getDeclaredConstructor().newInstance();
	} catch (Throwable t) {
	    if (t instanceof java.lang.reflect.InvocationTargetException) {
		t = t.getCause();
	    }
	    DEBUG.p("cannot launch " + mBundle.getName() + " (" + mBundle.getClassName() + "): " + t);
	    if (!(t instanceof ClassNotFoundException)) {
		t.printStackTrace();
	    }
	    mBundle.mDispatcher = null;
	    return;
	}
	mDispatcher.setDefaultListener(app);
	mBundle.mApplication = app;
	app.launched();
	mDispatcher.run();
    }
}
