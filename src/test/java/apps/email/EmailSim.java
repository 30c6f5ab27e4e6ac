package apps.email;

import danger.Sim;
import danger.ui.Screen;
import danger.ui.Window;
import danger.ui.WindowManager;

/** Test helper: boots the simulator, waits for Email to restore its mail, and brings it to the front. */
class EmailSim {

    static Email front() {
	Sim.boot();
	Sim.waitFor("Email restored", () -> Email.GetInstance() != null && Email.GetInstance().mBrowseWindow != null
		    && !Email.Restoring() && Email.GetInstance().mFolders.getFolder("Inbox") != null);
	Email email = Email.GetInstance();
	Sim.bringToFront("apps.email", () -> Screen.getFrontApplication() == email && frontWindow() != null);
	// what a test left open is closed: a message being written is kept as a draft
	for (int i = 0; i < 10 && !(frontWindow() instanceof BrowseWindow); i++) {
	    // read once: the application may take its window down meanwhile
	    Window w = frontWindow();
	    if (w instanceof ComposeWindow) {
		Sim.widget(-3);
		// the "Saving Draft" notice stays a second, then the draft is filed
		for (int j = 0; j < 8; j++) {
		    pause();
		}
	    } else if (w != null && !(w instanceof danger.ui.FlashAlert)) {
		w.hide();
	    }
	    pause();
	}
	Sim.waitFor("the folder list in front", () -> frontWindow() instanceof BrowseWindow);
	pause();
	Sim.waitFor("the folder list staying in front", () -> Screen.getFrontApplication() == email
		    && frontWindow() instanceof BrowseWindow);
	return email;
    }

    static Window frontWindow() {
	return WindowManager.getFrontWindow(Email.GetInstance());
    }

    static void pause() {
	try {
	    Thread.sleep(200);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    /** The message with the subject in the folder, or null. */
    static MailBody find(String folder, String subject) {
	MailFolder f = (MailFolder) Email.GetInstance().mFolders.getFolder(folder);
	for (int i = 0; f != null && i < f.numItems(); i++) {
	    if (subject.equals(f.GetMessage(i).mData.GetSubject())) {
		return f.GetMessage(i);
	    }
	}
	return null;
    }

    /** A new message through the menu's New Message shortcut, its fields typed: To, Subject, body. */
    static ComposeWindow compose(String to, String subject, String body) {
	for (int i = 0; i < 30 && !(frontWindow() instanceof ComposeWindow); i++) {
	    if (i % 10 == 0) {
		Sim.shortcut('n');
	    }
	    pause();
	}
	Sim.waitFor("the compose window", () -> frontWindow() instanceof ComposeWindow);
	ComposeWindow w = (ComposeWindow) frontWindow();
	Sim.type(to);
	Sim.widget(-8);
	Sim.type(subject);
	Sim.widget(-8);
	Sim.type(body);
	pause();
	return w;
    }
}
