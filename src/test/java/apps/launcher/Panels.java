package apps.launcher;

import danger.Sim;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Test helper for the launcher's control panels: boots the simulator, opens a panel from the
 * launcher's menu as the user does, works its controls with the keys, and reads back what the
 * stores keep in their files.
 */
class Panels {

    /** Boots the simulator and waits for the launcher in front. */
    static Launcher launcher() {
	Sim.boot();
	Sim.waitFor("launcher started", () -> Launcher.sMe != null && top() != null);
	if (Screen.getFrontApplication() != Launcher.sMe) {
	    Launcher.sMe.bringToForeground();
	}
	Sim.waitFor("launcher in front", () -> Screen.getFrontApplication() == Launcher.sMe);
	return Launcher.sMe;
    }

    static void pause(int ms) {
	try {
	    Thread.sleep(ms);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    /** The window the launcher shows in front. */
    static Window top() {
	return WindowManager.getFrontWindow(Launcher.sMe);
    }

    static Window waitTop(Class cls) {
	Sim.waitFor(cls.getName() + " in front", () -> cls.isInstance(top()));
	// let the window finish showing before keys are sent to it
	pause(150);
	return top();
    }

    /** Backs out of whatever is open until the launcher's own window is in front. */
    static void home() {
	for (int i = 0; i < 10 && !(top() instanceof LauncherWindow); i++) {
	    Sim.widget(-3);
	    Sim.handled();
	}
	waitTop(LauncherWindow.class);
    }

    /** Opens a control panel from the launcher's menu (Control Panels, then the panel's name). */
    static Window open(String name, Class cls) {
	launcher();
	return openFrom(Launcher.sMe.getString(5), name, cls);
    }

    /** Picks the item of a submenu of the launcher's menu, and waits for the window it opens. */
    static Window openFrom(String submenu, String name, Class cls) {
	launcher();
	home();
	LauncherWindow lw = (LauncherWindow) top();
	Sim.widget(-4);
	Sim.waitFor("launcher menu open", () -> top() != lw);
	pause(100);
	Menu menu = lw.getActionMenu();
	int item = select(menu, submenu);
	Sim.widget(-2);
	Menu sub = menu.getItem(item).getSubMenu();
	Window main = top();
	Sim.waitFor(submenu + " submenu open", () -> top() != main);
	pause(100);
	select(sub, name);
	Sim.widget(-2);
	return waitTop(cls);
    }

    /** Moves the hilite of the open menu to the item with the title; its index. */
    static int select(Menu menu, String title) {
	int index = -1, steps = 0;
	for (int i = 0; i < menu.itemCount() && index < 0; i++) {
	    MenuItem item = menu.getItem(i);
	    if (title.equals(item.getTitle())) {
		index = i;
	    } else if (selectable(item)) {
		steps++;
	    }
	}
	if (index < 0) {
	    throw new AssertionError("no menu item " + title);
	}
	for (int i = 0; i < 30; i++) {
	    wheel(false);
	}
	for (int i = 0; i < steps; i++) {
	    wheel(true);
	}
	return index;
    }

    static boolean selectable(MenuItem item) {
	try {
	    java.lang.reflect.Field divider = MenuItem.class.getDeclaredField("mDivider");
	    java.lang.reflect.Field enabled = MenuItem.class.getDeclaredField("mEnabled");
	    divider.setAccessible(true);
	    enabled.setAccessible(true);
	    return !divider.getBoolean(item) && enabled.getBoolean(item);
	} catch (ReflectiveOperationException e) {
	    throw new AssertionError(e);
	}
    }

    /** Picks the item of the window's action menu with the title: menu button, wheel, select. */
    static void menu(ScreenWindow w, String title) {
	Sim.widget(-4);
	Sim.waitFor("menu open", () -> top() != w);
	pause(100);
	select(w.getActionMenu(), title);
	Sim.widget(-2);
	Sim.waitFor("menu closed", () -> !top().getClass().getName().equals("danger.ui.Menu$Popup"));
    }

    /** The wheel: forward (down) or back (up). */
    static void wheel(boolean forward) {
	Sim.send(forward ? -11 : -10, -1, 0);
    }

    /** The d-pad down arrow: moves the focus in a window. */
    static void down() {
	Sim.widget(-8);
    }

    /** The d-pad up arrow: moves the focus back in a window. */
    static void up() {
	Sim.widget(-6);
    }

    /** Moves the focus up the window until the view has it. */
    static void focusBackOn(View v) {
	for (int i = 0; i < 40 && !v.isFocused(); i++) {
	    up();
	    Sim.handled();
	}
	Sim.waitFor("focus on " + v.getClass().getName() + " (focus: " + focusPath() + ")", () -> v.isFocused());
    }

    /** Moves the focus down the window (or back up, and down again) until the view has it. */
    static void focusOn(View v) {
	for (int i = 0; i < 20 && !v.isFocused(); i++) {
	    down();
	    Sim.handled();
	}
	for (int i = 0; i < 40 && !v.isFocused(); i++) {
	    up();
	    Sim.handled();
	}
	for (int i = 0; i < 20 && !v.isFocused(); i++) {
	    down();
	    Sim.handled();
	}
	Sim.waitFor("focus on " + v.getClass().getName() + " (focus: " + focusPath() + ")", () -> v.isFocused());
    }

    /** The classes of the views on the focus path of the front window, for messages. */
    static String focusPath() {
	StringBuffer b = new StringBuffer();
	for (View v = top(); v != null; v = v.getFocusedChild()) {
	    b.append(v.getClass().getName()).append(' ');
	}
	return b.toString();
    }

    /** Chooses the item at index of a popup as the user does: open it, wheel to the item, select. */
    static void pick(PopupMenu p, int index) {
	focusOn(p);
	Window under = top();
	Sim.widget(-2);
	Sim.waitFor("popup open", () -> top() != under);
	for (int i = 0; i < 40; i++) {
	    wheel(false);
	}
	for (int i = 0; i < index; i++) {
	    wheel(true);
	}
	Sim.widget(-2);
	Sim.waitFor("popup closed", () -> top() == under && p.getValue() == index);
    }

    /** Erases the text before the cursor of the field that has the focus. */
    static void erase(int count) {
	for (int i = 0; i < count; i++) {
	    Sim.key('\b');
	}
    }

    /** Waits for an alert (or a prompt) with the title in front. */
    static danger.ui.AlertWindow alert(String title) {
	Sim.waitFor("alert " + title, () -> isAlert(top(), title));
	pause(150);
	return (danger.ui.AlertWindow) top();
    }

    static boolean isAlert(Window w, String title) {
	return w instanceof danger.ui.AlertWindow && title.equals(((danger.ui.AlertWindow) w).getTitle());
    }

    /** The texts of a view and all the views in it. */
    static String texts(View v) {
	StringBuffer b = new StringBuffer(String.valueOf(v.getText())).append('\n');
	for (int i = 0; i < v.childCount(); i++) {
	    b.append(texts(v.getChildAt(i)));
	}
	return b.toString();
    }

    /** A value as the Preferences file keeps it, read from the file. */
    static String pref(String key) {
	Properties p = new Properties();
	try (InputStreamReader in = new InputStreamReader(new FileInputStream("FLASH.Preferences.out"),
							   StandardCharsets.UTF_8)) {
	    p.load(in);
	} catch (java.io.IOException e) {
	    return null;
	}
	return p.getProperty(key);
    }

    /** A value as the Settings file keeps it ("key:=value;;"), read from the file. */
    static String setting(String key) {
	String s;
	try {
	    s = new String(Files.readAllBytes(Paths.get("FLASH.Settings.out")), StandardCharsets.UTF_8);
	} catch (java.io.IOException e) {
	    return null;
	}
	int i = s.indexOf(key + ":=");
	while (i > 0 && s.charAt(i - 1) != '\n' && !s.startsWith(";;", i - 2)) {
	    i = s.indexOf(key + ":=", i + 1);
	}
	return i < 0 ? null : s.substring(i + key.length() + 2, s.indexOf(";;", i));
    }
}
