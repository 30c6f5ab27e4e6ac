package danger.ui;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.SimLoader;

import java.util.Vector;

import org.junit.Test;

/**
 * A key sent as the simulator's window sends it reaches, on the application's thread, the focused
 * view of the front window of a running application; a key nobody in the window uses reaches the
 * application; and the window is painted on the screen.
 */
public class WindowRoutingTest {

    /** The application of the test bundle: shows a window whose focused view takes 'x'. */
    public static class RoutingApp extends Application {
	static volatile RoutingApp sInstance;
	Vector mAppKeys = new Vector();
	KeyView mView;
	RoutingWindow mWindow;

	public RoutingApp() {
	    mWindow = new RoutingWindow();
	    mView = new KeyView();
	    mView.setPosition(20, 20);
	    mView.setSize(30, 30);
	    mView.setAcceptFocus(true);
	    mWindow.addChild(mView);
	    mWindow.setFocusedChild(mView);
	    Screen.setFrontApplication(this);
	    mWindow.show();
	    sInstance = this;
	}

	public boolean receiveEvent(Event e) {
	    if (e.type == -9) {
		mAppKeys.addElement(String.valueOf((char) e.what));
		return true;
	    }
	    return super.receiveEvent(e);
	}
    }

    public static class RoutingWindow extends ScreenWindow {
	public RoutingWindow() {
	    super("Routing");
	}
    }

    /** Takes 'x' and paints itself black. */
    public static class KeyView extends View {
	Vector mKeys = new Vector();
	volatile Application mHandledOn;

	public boolean eventKeyDown(char c, Event e) {
	    if (c != 'x') {
		return false;
	    }
	    mKeys.addElement(String.valueOf(c));
	    mHandledOn = Application.getCurrentApp();
	    return true;
	}

	public void paint(Pen p) {
	    p.setColor(0x000000);
	    p.fillRect(0, 0, getWidth(), getHeight());
	}
    }


    @Test
    public void keysReachTheFocusedViewThenTheApplication() throws Exception {
	Sim.boot();
	SimLoader.loadBundleData(Sim.bundleRecord("apps.routingtest",
					"meta class=" + RoutingApp.class.getName() + " name=Routing\n"
					+ "string 1 \"routing\"\n"));
	Bundle.checkForBundles();
	Registrar.prelaunchApps();
	Sim.waitFor("the test application", () -> RoutingApp.sInstance != null);
	RoutingApp app = RoutingApp.sInstance;
	// the applications the boot started may still be taking the front: take it until it stays
	for (int i = 0; i < 20 && !(Screen.getFrontApplication() == app && stays(app)); i++) {
	    Screen.setFrontApplication(app);
	}
	assertSame(app.mWindow, WindowManager.getFrontWindow(app));
	assertTrue(WindowManager.isScreenWindowActive(app.mWindow));

	Sim.key('x');
	Sim.waitFor("x at the focused view", () -> app.mView.mKeys.size() == 1);
	assertSame("handled on the application's thread", app, app.mView.mHandledOn);
	assertTrue("x did not reach the application", app.mAppKeys.isEmpty());

	Sim.key('q');
	Sim.waitFor("q at the application", () -> app.mAppKeys.contains("q"));
	assertEquals(1, app.mView.mKeys.size());

	// the front window is painted below the title bar: the view's black square at 20,20 of it
	Sim.waitFor("the view painted", () -> isBlack(20 + 15, 20 + Screen.getTitleBarHeight() + 15)
		    && !isBlack(5, Screen.getTitleBarHeight() + 5));
    }

    static boolean stays(Application app) throws InterruptedException {
	Thread.sleep(250);
	return Screen.getFrontApplication() == app;
    }

    static boolean isBlack(int x, int y) {
	for (java.awt.Frame fr : java.awt.Frame.getFrames()) {
	    if (fr.isVisible()) {
		try {
		    java.lang.reflect.Method m = fr.getClass().getDeclaredMethod("getBackBuffer");
		    m.setAccessible(true);
		    java.awt.image.BufferedImage img = (java.awt.image.BufferedImage) m.invoke(fr);
		    return (img.getRGB(x, y) & 0xffffff) == 0;
		} catch (Exception e) {
		    throw new AssertionError(e);
		}
	    }
	}
	return false;
    }
}
