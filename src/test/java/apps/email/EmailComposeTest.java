/*
 * Each test brings Email to the front through EmailSim and works without the service. It drives
 * windows with shortcuts, simulated widget presses and events sent straight to the application or
 * a window, then waits on the front window or on the application's folders and preferences. Where
 * storage matters, a test clears the static table of open data stores or settings databases, so
 * that the next lookup opens what was written rather than sharing the instance held in memory.
 */
package apps.email;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SettingsDB;
import danger.net.URL;
import danger.ui.StandardAlertWindow;

import java.util.Hashtable;

import org.junit.Test;

/**
 * Email's jobs on the device alone: the addressee check, drafts kept in the mail store, a compose
 * window filled by a mailto: URL and by another application's "Email" request, folders made,
 * renamed and deleted, and the sort order kept in the settings.
 */
public class EmailComposeTest {

    /**
     * Waits until the front window is a StandardAlertWindow with exactly this title, then pauses
     * before the caller's widget press; EmailServiceTest and EmailQuotaTest use it too.
     */
    static void alert(String title) {
	Sim.waitFor(title, () -> EmailSim.frontWindow() instanceof StandardAlertWindow
		    && title.equals(((StandardAlertWindow) EmailSim.frontWindow()).getTitle()));
	EmailSim.pause();
    }

    @Test
    public void sendingWithoutAddresseeAsksForOne() {
	EmailSim.front();
	// An empty To field, so the send shortcut m must stop at the No Addressee alert.
	ComposeWindow w = EmailSim.compose("", "Nobody", "Lost words");
	Sim.shortcut('m');
	alert("No Addressee");
	Sim.widget(-2);
	Sim.waitFor("back in the compose window", () -> EmailSim.frontWindow() == w);
	// After OK the message stays in the compose window, and no copy reached Sent.
	assertNull(EmailSim.find("Sent", "Nobody"));
    }

    @Test
    public void draftIsKeptInTheMailStore() throws Exception {
	Email email = EmailSim.front();
	EmailSim.compose("bob@localhost", "Plans", "Half written");
	// Back out of the compose window files the unsent message in Drafts.
	Sim.widget(-3);
	Sim.waitFor("the draft filed", () -> EmailSim.find("Drafts", "Plans") != null);
	MailBody draft = EmailSim.find("Drafts", "Plans");

	// Event 1 with a message as argument opens it; a draft comes back as a compose window with its
	// To field restored.
	email.sendEvent(new Event(1, 0, 0, draft));
	Sim.waitFor("the draft reopened", () -> EmailSim.frontWindow() instanceof ComposeWindow
		    && "Plans".equals(((ComposeWindow) EmailSim.frontWindow()).GetSubject()));
	assertEquals("bob@localhost", ((ComposeWindow) EmailSim.frontWindow()).GetToFields()[0].GetAddress());

	// a restart forgets what is open: the store is read back from its file
	java.lang.reflect.Field open = DataStore.class.getDeclaredField("sStores");
	open.setAccessible(true);
	((Hashtable) open.get(null)).clear();
	DataStore mail = DataStore.findDataStore("$mail6$");
	boolean found = false;
	for (int i = 0; i < mail.getRecordCount(); i++) {
	    MailDataRecord r = new MailDataRecord(mail.getRecordData(i));
	    // A record counts only when both its subject and its current folder match.
	    found |= "Plans".equals(r.GetSubject()) && "Drafts".equals(r.GetCurrentFolder());
	}
	assertTrue(found);
    }

    @Test
    public void mailtoAndAnotherApplicationsRequestFillTheComposeWindow() throws Exception {
	EmailSim.front();
	// The subject comes from the URL's query and the addressee from the part before it.
	URL.gotoURL("mailto:bob@localhost?subject=Lunch");
	Sim.waitFor("a compose window for the URL", () -> EmailSim.frontWindow() instanceof ComposeWindow
		    && "Lunch".equals(((ComposeWindow) EmailSim.frontWindow()).GetSubject()));
	assertEquals("bob@localhost", ((ComposeWindow) EmailSim.frontWindow()).GetToFields()[0].GetAddress());
	EmailSim.front();

	// what Notes sends for a note
	IPCMessage note = new IPCMessage();
	note.addItem("action", "send");
	note.addItem("subject", "Note");
	note.addItem("body", "Buy milk");
	Registrar.sendMessage("Email", note, null);
	Sim.waitFor("a compose window for the note", () -> EmailSim.frontWindow() instanceof ComposeWindow
		    && "Buy milk".equals(((ComposeWindow) EmailSim.frontWindow()).GetBody()));
	assertEquals("Note", ((ComposeWindow) EmailSim.frontWindow()).GetSubject());
    }

    @Test
    public void foldersAreMadeRenamedAndDeleted() {
	Email email = EmailSim.front();
	BrowseWindow browse = email.mBrowseWindow;
	browse.sendEvent(new Event(browse, 1, 0, 0, null));
	Sim.waitFor("the folder name dialog", () -> EmailSim.frontWindow() instanceof AddDialog);
	// The dialog takes the typed name and back confirms it; typing the same name a second time
	// brings Duplicate Folder instead of a second folder.
	Sim.type("Projects");
	Sim.widget(-3);
	Sim.waitFor("the folder made", () -> email.mFolders.getFolder("Projects") != null);

	browse.sendEvent(new Event(browse, 1, 0, 0, null));
	Sim.waitFor("the folder name dialog", () -> EmailSim.frontWindow() instanceof AddDialog);
	Sim.type("Projects");
	Sim.widget(-3);
	alert("Duplicate Folder");
	Sim.widget(-2);

	browse.sendEvent(new Event(browse, 2, 0, 0, email.mFolders.getFolder("Projects")));
	Sim.waitFor("the rename dialog", () -> EmailSim.frontWindow() instanceof EditDialog);
	// Eight backspaces erase "Projects", which is eight characters, before the new name is typed.
	for (int i = 0; i < 8; i++) {
	    Sim.key('\b');
	}
	Sim.type("Work");
	Sim.widget(-3);
	Sim.waitFor("the folder renamed", () -> email.mFolders.getFolder("Work") != null
		    && email.mFolders.getFolder("Projects") == null);

	// Event 3 with a folder asks first; only OK on the Delete Folder alert removes it.
	browse.sendEvent(new Event(browse, 3, 0, 0, email.mFolders.getFolder("Work")));
	alert("Delete Folder");
	Sim.widget(-2);
	Sim.waitFor("the folder deleted", () -> email.mFolders.getFolder("Work") == null);
    }

    @Test
    public void sortOrderIsKeptInTheSettings() throws Exception {
	Email email = EmailSim.front();
	// Sort > Subject A to Z: order 1, type 1
	email.sendEvent(new Event(59, 0, 65537, null));
	Sim.waitFor("sorted by subject", () -> MailPrefs.GetSortType() == 1 && MailPrefs.GetSortOrder() == 1);

	// Clearing SettingsDB's static table of open databases makes the new SettingsDB for
	// "email_settings4" a separate instance rather than the running one, so the asserts read what
	// was saved.
	java.lang.reflect.Field open = SettingsDB.class.getDeclaredField("sOpen");
	open.setAccessible(true);
	((Hashtable) open.get(null)).clear();
	SettingsDB prefs = new SettingsDB("email_settings4", true);
	assertEquals(1, prefs.getIntValue("sorttype"));
	assertEquals(1, prefs.getIntValue("sortorder"));
    }

    @Test
    public void generalSettingsAreKept() throws Exception {
	Email email = EmailSim.front();
	boolean sizes = MailPrefs.ShowSizes();
	// Event 24 opens the settings window.
	email.sendEvent(new Event(24));
	// the first box, "Show folder and message sizes", has the focus
	Sim.waitFor("the settings", () -> EmailSim.frontWindow() instanceof PrefsWindow
		    && email.mPrefsWindow.mView.mShowSizes.isFocused());
	// OK flips the focused box and back keeps the settings; the wait accepts any change from the
	// value read at the start.
	Sim.widget(-2);
	Sim.widget(-3);
	Sim.waitFor("saved", () -> MailPrefs.ShowSizes() != sizes);

	java.lang.reflect.Field open = SettingsDB.class.getDeclaredField("sOpen");
	open.setAccessible(true);
	((Hashtable) open.get(null)).clear();
	// The stored int is the opposite of the starting value: if sizes were shown at first, 0 must
	// be kept.
	assertEquals(sizes ? 0 : 1, new SettingsDB("email_settings4", true).getIntValue("showsizes"));
    }

    @Test
    public void signatureIsSeenWhileTyped() {
	Email email = EmailSim.front();
	// Event 48 opens the accounts window; -8 then moves the focus down to the signature field.
	email.sendEvent(new Event(48));
	Sim.waitFor("the accounts", () -> EmailSim.frontWindow() instanceof AccountsWindow);
	Sim.widget(-8);
	Sim.type("Typed on the road, a line long enough to wrap");
	AccountView row = (AccountView) email.GetAccountsWindow().mView.getChildAt(0);
	// As the text wraps, the field must grow taller than 20 and still end inside its row.
	Sim.waitFor("the signature's field within its row", () -> row.mSignature.getHeight() > 20
		    && row.mSignature.getTop() + row.mSignature.getHeight() <= row.getHeight());
	Sim.widget(-3);
	alert("No Service");	// the account kept here, not sent: the device is offline
	Sim.widget(-2);
	Sim.waitFor("the folder list", () -> EmailSim.frontWindow() instanceof BrowseWindow);
    }

    @Test
    public void deletingTheOtherAccountLeavesTheFirstPrimary() {
	Email email = EmailSim.front();
	MailProfile other = new MailProfile();
	other.SetSlot(1);
	other.SetLogin("erin");
	other.SetServer("localhost");
	MailPrefs.SetProfile(other, 1, false);
	MailPrefs.SetDefaultAccountSlot(1, false);
	email.sendEvent(new Event(48));
	Sim.waitFor("the accounts", () -> EmailSim.frontWindow() instanceof AccountsWindow);
	AccountsWindow w = email.GetAccountsWindow();
	// The last row of the accounts view belongs to slot 1, the profile just added.
	AccountView row = (AccountView) w.mView.getChildAt(w.mView.childCount() - 1);
	assertEquals(1, row.GetProfile().GetSlot());
	// Deleting it must leave one profile and pass the default back to slot 0.
	w.sendEvent(new Event(w, AccountsWindow.kCmd_DeleteEntry, 0, 1, row));
	Sim.waitFor("the account deleted", () -> MailPrefs.GetProfile(1) == null && w.mView.NumProfiles() == 1);
	// Event 46 closes the accounts window.
	w.sendEvent(new Event(w, 46, 0, 0, null));
	Sim.waitFor("the accounts closed", () -> !(EmailSim.frontWindow() instanceof AccountsWindow));
	// an account made later in the freed slot does not become the primary one
	MailPrefs.SetProfile(other, 1, false);
	assertEquals(0, MailPrefs.GetDefaultAccountSlot());
	MailPrefs.SetProfile(null, 1, false);
    }

    @Test
    public void senderNameTypedBeforeMoreChoicesIsKept() {
	Email email = EmailSim.front();
	email.sendEvent(new Event(48));
	Sim.waitFor("the accounts", () -> EmailSim.frontWindow() instanceof AccountsWindow);
	AccountsWindow w = email.GetAccountsWindow();
	AccountView row = (AccountView) w.mView.getChildAt(0);
	// kCmd_EditEntry with the first row's profile opens that account's editor.
	w.sendEvent(new Event(w, AccountsWindow.kCmd_EditEntry, 0, 0, row.GetProfile()));
	Sim.waitFor("the account's editor", () -> EmailSim.frontWindow() instanceof ProfileEditWindow);
	ProfileEditWindow edit = (ProfileEditWindow) EmailSim.frontWindow();
	// The expected name is the field's present text with "Pat" appended, since typing adds at the
	// end.
	String name = edit.mView.mFromName.getString() + "Pat";
	Sim.type("Pat");
	Sim.waitFor("the name typed", () -> name.equals(edit.mView.mFromName.getString()));
	// Event 45 switches the editor to more choices; the name typed before the switch must still be
	// in the field.
	edit.sendEvent(new Event(edit, 45, 0, 0, null));
	Sim.waitFor("more choices", () -> edit.mMoreChoices);
	assertEquals(name, edit.mView.mFromName.getString());
	// Event 30 to the editor and 46 to the accounts window leave both, as the closing wait
	// confirms.
	edit.sendEvent(new Event(edit, 30, 0, 0, null));
	w.sendEvent(new Event(w, 46, 0, 0, null));
	Sim.waitFor("the accounts closed", () -> !(EmailSim.frontWindow() instanceof AccountsWindow));
    }
}
