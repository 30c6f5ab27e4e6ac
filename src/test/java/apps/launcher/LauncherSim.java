package apps.launcher;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.ui.Menu;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.lang.reflect.Field;
import java.util.Vector;

/** Test helper: boots the simulator to the launcher and drives the launcher with its keys. */
class LauncherSim {

    /** Boots (once), and waits for the launcher's window with its ring filled. */
    static Launcher boot() {
	Sim.boot();
	Sim.waitFor("the launcher up", () -> Launcher.sMe != null && field(Launcher.sMe, "mWindow") != null
		    && window().getSelectedApp() != null);
	return Launcher.sMe;
    }

    /** Brings the launcher back to the front (as the jump button does from another application). */
    static void home() {
	if (Registrar.currentBundle() != Launcher.sMe.getBundle()) {
	    Registrar.bringToForeground(Launcher.sMe);
	}
	Sim.waitFor("the launcher's window in front", () -> Registrar.currentBundle() == Launcher.sMe.getBundle()
		    && WindowManager.getFrontWindow(Launcher.sMe) == window());
    }

    static LauncherWindow window() {
	return (LauncherWindow) field(Launcher.sMe, "mWindow");
    }

    /** The window the launcher shows in front (a menu, an alert, a panel, or its own window). */
    static Window front() {
	return WindowManager.getFrontWindow(Launcher.sMe);
    }

    static Bundle selected() {
	return window().getSelectedApp();
    }

    static Vector ring() {
	return Registrar.getChooserRingApps();
    }

    /** The ring's applications that run in this build (their class is compiled in). */
    static Vector launchable() {
	Vector v = new Vector();
	Vector ring = ring();
	for (int i = 0; i < ring.size(); i++) {
	    Bundle b = (Bundle) ring.elementAt(i);
	    try {
		Class.forName(b.getClassName());
		v.addElement(b);
	    } catch (ClassNotFoundException e) {
		// not in the build yet
	    }
	}
	return v;
    }

    /** A running ring application other than the default one. */
    static Bundle someApp() {
	Vector v = launchable();
	for (int i = 0; i < v.size(); i++) {
	    Bundle b = (Bundle) v.elementAt(i);
	    if (!b.getName().equals("apps.telephone")) {
		return b;
	    }
	}
	throw new AssertionError("no application other than the telephone in the build");
    }

    /** The ring's gallery applications (flagged gallery in their bundles' metadata). */
    static Vector gallery() {
	Vector v = new Vector();
	Vector ring = ring();
	for (int i = 0; i < ring.size(); i++) {
	    if (Registrar.isAppInGallery((Bundle) ring.elementAt(i))) {
		v.addElement(ring.elementAt(i));
	    }
	}
	assertTrue("two gallery applications on the ring (flags=\"gallery menu\" in their bundles)", v.size() >= 2);
	return v;
    }

    /** The wheel turned forward (as PgDn sends it) or back (PgUp). */
    static void wheel(int steps) {
	for (int i = 0; i < Math.abs(steps); i++) {
	    Sim.send(steps > 0 ? -11 : -10, -1, 0);
	}
    }

    /** Selects the application on the ring with the wheel. */
    static void select(Bundle b) {
	int to = ring().indexOf(b);
	assertTrue(b.getName() + " on the ring", to >= 0);
	int from = ring().indexOf(selected());
	wheel(to - from);
	Sim.waitFor(b.getName() + " selected", () -> selected() == b);
    }

    /** A key held down until it repeats. */
    static void hold(char c) {
	Sim.send(-9, c, 0);
	Sim.send(-49, c, 0);
	Sim.send(-8, c, 0);
    }

    /**
     * Opens the launcher's menu and picks the items by their titles (a String, or the launcher's
     * string id), going down into the submenus, with the wheel and select as the user does.
     */
    static void pick(Object... path) {
	Sim.widget(-4);
	Menu menu = window().getActionMenu();
	for (int p = 0; p < path.length; p++) {
	    String title = path[p] instanceof Integer ? Launcher.sMe.getString(((Integer) path[p]).intValue())
		: (String) path[p];
	    menu = choose(menu, title);
	}
	Sim.waitFor("the menu closed", () -> front() == null || !front().getClass().getName().endsWith("Menu$Popup"));
    }

    /** In an open menu, moves the hilite to the item with the title and selects it; its submenu or null. */
    static Menu choose(Menu m, String title) {
	Sim.waitFor("the menu open", () -> field(m, "mPopup") != null);
	int target = -1;
	for (int i = 0; i < m.itemCount() && target < 0; i++) {
	    if (title.equals(m.getItem(i).getTitle())) {
		target = i;
	    }
	}
	assertTrue("menu item " + title, target >= 0);
	for (int n = 0; n < 40 && hilite(m) != target; n++) {
	    int h = hilite(m);
	    Sim.send(-11, h < target ? -8 : -6, 0);
	    Sim.waitFor("the hilite moved", () -> hilite(m) != h);
	}
	assertEquals(title, target, hilite(m));
	Sim.widget(-2);
	return m.getItem(target).getSubMenu();
    }

    static int hilite(Menu m) {
	return ((Integer) field(m, "mHilite")).intValue();
    }

    static Object field(Object o, String name) {
	for (Class c = o.getClass(); c != null; c = c.getSuperclass()) {
	    try {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	    } catch (NoSuchFieldException e) {
		// look in the superclass
	    } catch (IllegalAccessException e) {
		throw new AssertionError(e);
	    }
	}
	throw new AssertionError("no field " + name);
    }

    static void pause(int ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }
}
