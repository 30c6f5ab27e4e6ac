package apps.sms;

import danger.ModemStandIn;
import danger.Sim;
import danger.app.Bundle;
import danger.app.Registrar;
import danger.ui.FolderView;
import danger.ui.Screen;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;

import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the modem stand-in, boots the simulator on it (-modem-port), waits for SMS
 * to finish its SIM setup, and brings SMS to the front as the launcher does.
 */
class SMSSim {
    static ModemStandIn sModem;
    static SMSBrowserWindow sBrowser;

    /** The stand-in, started (with the console lines given, before the simulator connects). */
    static ModemStandIn modem(String... before) throws Exception {
	if (sModem == null) {
	    sModem = new ModemStandIn();
	    Runtime.getRuntime().addShutdownHook(new Thread(() -> sModem.stop()));
	    for (String line : before) {
		sModem.console(line);
	    }
	    Sim.boot("-modem-port", String.valueOf(sModem.port()));
	    waitFor("the SIM's messages listed", 60000, () -> sModem.printed("< AT+CMGL=4"));
	    waitFor("SMS set up", 20000, () -> SMS.sInstance != null && sModem.printed("< AT+CMGF=0"));
	}
	return sModem;
    }

    /** SMS in front, on its message list. */
    static SMS front(String... before) throws Exception {
	modem(before);
	SMS sms = SMS.sInstance;
	for (int i = 0; i < 20 && !(inFront(sms) && inFront(sms)); i++) {
	    Registrar.bringToForeground(Bundle.findByName("apps.sms"));
	}
	// a window a test left open (a screen or an alert) is put away
	for (int i = 0; i < 5 && Screen.getFrontApplication() == sms && !(frontWindow() instanceof SMSBrowserWindow); i++) {
	    frontWindow().hide();
	    pause();
	}
	Sim.waitFor("SMS in front", () -> inFront(sms));
	sBrowser = (SMSBrowserWindow) WindowManager.getFrontWindow(sms);
	return sms;
    }

    static boolean inFront(SMS sms) {
	pause();
	return Screen.getFrontApplication() == sms && WindowManager.getFrontWindow(sms) instanceof SMSBrowserWindow;
    }

    static void pause() {
	try {
	    Thread.sleep(150);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    static void waitFor(String what, long millis, BooleanSupplier cond) {
	long end = System.currentTimeMillis() + millis;
	while (!cond.getAsBoolean()) {
	    if (System.currentTimeMillis() > end) {
		throw new AssertionError("timed out waiting for " + what);
	    }
	    pause();
	}
    }

    static Window frontWindow() {
	return WindowManager.getFrontWindow(SMS.sInstance);
    }

    static FolderView list() {
	return (FolderView) sBrowser.getDescendantWithID(1);
    }

    /** The message in the folder whose body is text, once it is there. */
    static SMSMessageContainer message(SMSMessageFolder folder, String text) {
	SMSMessageContainer[] found = new SMSMessageContainer[1];
	waitFor("\"" + text + "\" in " + folder.getTitle(), 10000, () -> {
	    for (int i = 0; i < folder.numItems(); i++) {
		if (text.equals(folder.GetMessage(i).GetBody())) {
		    found[0] = folder.GetMessage(i);
		    return true;
		}
	    }
	    return false;
	});
	return found[0];
    }

    static boolean contains(SMSMessageFolder folder, String text) {
	for (int i = 0; i < folder.numItems(); i++) {
	    if (text.equals(folder.GetMessage(i).GetBody())) {
		return true;
	    }
	}
	return false;
    }

    static SMSFolderManager folders() {
	return SMSFolderManager.Instance();
    }

    /** Selects the message in the list with the wheel (select opens its folder on the way). */
    static void select(SMSMessageContainer m) {
	FolderView list = list();
	for (int i = 0; i < 40; i++) {
	    Sim.send(-10, -1, 0);
	}
	Sim.handled();
	for (int i = 0; i < 60 && list.getSelection() != m; i++) {
	    if (list.getSelection() == m.GetFolder() && !m.GetFolder().isOpen()) {
		Sim.widget(-2);
	    } else {
		Sim.send(-11, -1, 0);
	    }
	    Sim.handled();
	}
	waitFor("the message selected", 5000, () -> list.getSelection() == m);
    }

    /** Opens the message in the read screen. */
    static SMSReadWindow read(SMSMessageContainer m) {
	select(m);
	Sim.widget(-2);
	waitFor("the read screen", 5000, () -> frontWindow() instanceof SMSReadWindow);
	return (SMSReadWindow) frontWindow();
    }

    static String text(Window w, int id) {
	return ((View) w.getDescendantWithID(id)).getText();
    }

    /** Types the text, and lets the application take it in. */
    static void type(String s) {
	for (int i = 0; i < s.length(); i++) {
	    Sim.key(s.charAt(i));
	}
	pause();
    }

    /** Moves the focus with the wheel until the view with the id has it (at most n steps). */
    static void focus(Window w, int id, int n) {
	for (int i = 0; i < n && w.getDescendantWithID(id) != focused(w); i++) {
	    Sim.send(-11, -1, 0);
	    Sim.handled();
	}
	waitFor("view " + id + " focused", 3000, () -> w.getDescendantWithID(id) == focused(w));
    }

    static Object focused(Window w) {
	View v = w;
	while (v.getFocusedChild() != null) {
	    v = v.getFocusedChild();
	}
	return v;
    }

    /** Back to the message list. */
    static void back() {
	for (int i = 0; i < 5 && !(frontWindow() instanceof SMSBrowserWindow); i++) {
	    Sim.widget(-3);
	    pause();
	}
	waitFor("the message list", 5000, () -> frontWindow() instanceof SMSBrowserWindow);
    }
}
