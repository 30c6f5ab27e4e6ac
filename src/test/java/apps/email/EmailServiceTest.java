/*
 * Runs against a separate service process, with alice booted on the simulated device and bob, and
 * others as needed, as peers exchanging raw protocol messages. online() starts that process and
 * bob's peer once and keeps them in static fields, so every test after the first shares the same
 * service and mailbox. Subjects differ from test to test, so arrives and find pick out each test's
 * own message. Incoming mail is built field by field by mail(), sent with a peer's send and then
 * observed through Email's folders, front window and preferences.
 */
package apps.email;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.DataStore;
import danger.app.Registrar;
import danger.audio.ToneGallery;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SimSocketImpl;
import danger.system.Hardware;
import danger.system.Settings;
import danger.internal.URLButton;
import danger.ui.AudioPreviewWindow;
import danger.ui.Button;
import danger.ui.FlashAlert;
import danger.ui.RingTonePicker;
import danger.ui.Screen;
import danger.ui.StandardAlertWindow;
import danger.ui.photopicker.PhotoPicker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Mail through the service's stand-in, alice on the device and bob on another device: what alice
 * sends is in her Sent and reaches bob's Inbox, bob's reply comes to her Inbox and is read; a
 * message is marked, moved, deleted and the Trash emptied; mail to a stranger comes back as an
 * error; a message is forwarded and resent, a photo attached, new mail checked for; mail written
 * offline is sent once when the device is started again.
 */
public class EmailServiceTest {
    /**
     * Made on first use and kept for the rest of the class.
     */
    static ServiceStandInProcess sService;
    static ServiceStandInProcess.Peer sBob;

    /**
     * Boots alice's device only once; later calls just bring Email to the front and wait for a
     * non-zero user ID. Bob's peer is made after that login.
     */
    static Email online() throws Exception {
	if (sService == null) {
	    sService = new ServiceStandInProcess();
	    sService.bootDevice("alice", "secret");
	}
	Email email = EmailSim.front();
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
	if (sBob == null) {
	    sBob = sService.peer("bob", "secret");
	}
	return email;
    }

    /** What bob's device sends for a new message (MailTransaction 23). */
    static byte[] mail(String to, String subject, String body) {
	return mail(to, subject, body, null);
    }

    /** The same with a vCard part "card.vcf" when vcard is not null. */
    static byte[] mail(String to, String subject, String body, String vcard) {
	return mail(to, "", subject, body, "text/directory", "card.vcf", vcard == null ? null : vcard.getBytes());
    }

    /**
     * The same with a Reply-To address when replyTo is not empty, a part of the type and name when data is not
     * null; to may list addresses split by ','.
     */
    static byte[] mail(String to, String replyTo, String subject, String body, String type, String name, byte[] data) {
	// Writes a short 23 and an int -7, the time in seconds, three empty strings, the Reply-To and
	// subject, then the recipients. Two zero shorts follow, then the part count (0 or 1) with the
	// part if any, two more zero shorts, the string "Sent" and the body.
	ByteArrayOutputStream b = new ByteArrayOutputStream();
	ObjectOutputStream o = new ObjectOutputStream(b);
	try {
	    o.writeShort((short) 23);
	    o.writeInt(-7);
	    // Milliseconds divided by 1000 and cast to int: seconds since the epoch.
	    o.writeInt((int) (System.currentTimeMillis() / 1000));
	    for (int i = 0; i < 3; i++) {
		o.writeString("");
	    }
	    o.writeString(replyTo);
	    o.writeString(subject);
	    // split keeps each address as written, with no trimming: "alice@localhost,carol@localhost"
	    // gives a count of 2 followed by two pairs, each an empty string and the address.
	    String[] tos = to.split(",");
	    o.writeShort((short) tos.length);
	    for (String t : tos) {
		o.writeString("");
		o.writeString(t);
	    }
	    o.writeShort((short) 0);
	    o.writeShort((short) 0);
	    // One part at most: the count is 1 exactly when data is present, and the type, name and
	    // bytes are written only then.
	    o.writeShort((short) (data == null ? 0 : 1));
	    if (data != null) {
		o.writeShort((short) 0);
		o.writeString(type);
		o.writeString(name);
		o.writeBinary(data);
	    }
	    o.writeShort((short) 0);
	    o.writeShort((short) 0);
	    o.writeString("Sent");
	    o.writeString(body);
	} catch (java.io.IOException e) {
	    // Any IOException from the writer fails the test as an AssertionError.
	    throw new AssertionError(e);
	}
	return b.toByteArray();
    }

    static MailBody arrives(String subject) {
	// Found by subject alone, so subjects must be unique across the class's tests.
	Sim.waitFor(subject + " in the Inbox", () -> EmailSim.find("Inbox", subject) != null);
	return EmailSim.find("Inbox", subject);
    }

    /** The message the front ReadWindow shows, or null. */
    static MailBody reading() {
	danger.ui.Window w = EmailSim.frontWindow();
	return w instanceof ReadWindow ? ((ReadWindow) w).mMail : null;
    }

    /** Whether the front window is of the class and passes the test (read once: the application changes it meanwhile). */
    static <T> boolean front(Class<T> c, java.util.function.Predicate<T> test) {
	danger.ui.Window w = EmailSim.frontWindow();
	// The front window is fetched once into w, because a second call could return another window
	// after the instance check.
	return c.isInstance(w) && test.test(c.cast(w));
    }

    /** The message with the subject, once it has arrived, opened and its body fetched. */
    static MailBody read(Email email, String subject) {
	MailBody m = arrives(subject);
	// Event 1 with the message opens it; the wait also needs FullyRead, since the body is fetched
	// after the window opens.
	email.sendEvent(new Event(1, 0, 0, m));
	Sim.waitFor(subject + " read", () -> reading() == m && m.FullyRead());
	return m;
    }

    static void notice(String title) {
	Sim.waitFor(title, () -> front(FlashAlert.class, a -> title.equals(a.getTitle())));
    }

    static int count(String folder, String subject) {
	// The folder must exist; every message in it is checked, so each copy with the subject counts.
	MailFolder f = (MailFolder) Email.GetInstance().mFolders.getFolder(folder);
	int n = 0;
	for (int i = 0; i < f.numItems(); i++) {
	    n += subject.equals(f.GetMessage(i).mData.GetSubject()) ? 1 : 0;
	}
	return n;
    }

    @Test
    public void sentMailReachesBobAndHisReplyIsRead() throws Exception {
	Email email = online();
	EmailSim.compose("bob@localhost", "Hello Bob", "How are you");
	Sim.shortcut('m');
	Sim.waitFor("the copy in Sent, sent", () -> EmailSim.find("Sent", "Hello Bob") != null
		    && EmailSim.find("Sent", "Hello Bob").mData.GetCurrentIndex() > 0);

	// Nothing is asked of the service until bob's peer has received the (33 << 16) | 1 message.
	sBob.waitFor(4, (33 << 16) | 1);
	ByteArrayOutputStream ask = new ByteArrayOutputStream();
	ObjectOutputStream o = new ObjectOutputStream(ask);
	// The request holds a short 21, a short 1, the folder name "Inbox" and an int 0.
	o.writeShort((short) 21);
	o.writeShort((short) 1);
	o.writeString("Inbox");
	o.writeInt(0);
	sBob.send(4, 8, ask.toByteArray());
	// The answer is read in the order the service writes it; unchecked fields are read only to
	// reach the next checked one: the folder name, a positive int, the subject, a zero short and
	// alice's address.
	ObjectInputStream header = new ObjectInputStream(new ByteArrayInputStream(sBob.waitFor(4, 67 << 16)));
	header.readShort();
	assertEquals("Inbox", header.readString());
	header.readInt();
	header.readString();
	assertTrue(header.readInt() > 0);
	header.readInt();
	assertEquals("Hello Bob", header.readString());
	assertEquals(0, header.readShort());
	header.readShort();
	header.readString();
	assertEquals("alice@localhost", header.readString());

	// Bob's reply is built like any incoming mail; it arrives unread, and opening it must clear
	// that flag.
	sBob.send(4, 8, mail("alice@localhost", "Re: Hello Bob", "Fine thanks"));
	MailBody reply = arrives("Re: Hello Bob");
	assertTrue(reply.IsUnread());
	email.sendEvent(new Event(1, 0, 0, reply));
	Sim.waitFor("the reply read", () -> EmailSim.frontWindow() instanceof ReadWindow
		    && reply.FullyRead() && !reply.IsUnread());
	assertTrue(reply.GetBody().startsWith("Fine thanks"));
    }

    /** The same device started again, as the README starts it, from a copy of its files. */
    static Process startedAgain() throws Exception {
	// A fresh directory under the working directory holds copies of every FLASH.* file, so the
	// second device starts from the first one's saved state without sharing its files.
	java.nio.file.Path dir = java.nio.file.Files.createTempDirectory(java.nio.file.Paths.get("."), "restarted");
	for (java.io.File f : new java.io.File(".").listFiles()) {
	    if (f.getName().startsWith("FLASH.")) {
		java.nio.file.Files.copy(f.toPath(), dir.resolve(f.getName()));
	    }
	}
	// The same Java runtime as the tests; classes come from target/classes under the basedir
	// property, or under "../.." when that property is unset.
	String java = System.getProperty("java.home") + "/bin/java";
	String classes = new java.io.File(System.getProperty("basedir", "../.."), "target/classes").getAbsolutePath();
	// Output and errors both go to out.log in the new directory; the caller must destroy the
	// process.
	return new ProcessBuilder(java, "-cp", classes, "-Dcom.danger.username=alice", "danger.Boot")
	    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
    }

    /** Whether the service keeps a temporary index of alice's devices: its answer (71) to 22. */
    static boolean kept(ServiceStandInProcess.Peer alice, int temp) {
	try {
	    // Sent as the peer alice; the answer lists entries of an int index, a string and an int,
	    // and only the index is compared with temp.
	    alice.send(4, 8, new byte[] { 0, 22 });
	    ObjectInputStream ids = new ObjectInputStream(new ByteArrayInputStream(alice.waitFor(4, 71 << 16, 0xFFFF0000)));
	    ids.readShort();
	    for (int n = ids.readShort(); n > 0; n--) {
		// The rest of each entry is read even on a match, before returning; an empty list or no
		// match gives false.
		boolean found = ids.readInt() == temp;
		ids.readString();
		ids.readInt();
		if (found) {
		    return true;
		}
	    }
	    return false;
	} catch (java.io.IOException e) {
	    throw new AssertionError(e);
	}
    }

    @Test
    public void mailWrittenOfflineIsSentOnceWhenTheDeviceStartsAgainOnline() throws Exception {
	online();
	// gina is made known to the service before alice writes to her.
	sService.peer("gina", "secret");
	// The login count before the second device starts, so a later rise shows that device logged
	// in.
	int logins = sService.count("alice logged in");
	Process again = null;
	// The transmit icon equals the clock icon while offline; the test must start online.
	Sim.waitFor("online", () -> MailFolderView.sTransmitIcon != MailFolderView.sClockIcon);
	// Radio off and its loss simulated, so the mail written next cannot leave the device.
	Hardware.enableRadio(false);
	SimSocketImpl.simulateRadioLoss(0, 0);
	try {
	    Sim.waitFor("offline", () -> MailFolderView.sTransmitIcon == MailFolderView.sClockIcon);
	    EmailSim.compose("gina@localhost", "Written offline", "Sent when back");
	    Sim.shortcut('m');
	    Sim.waitFor("kept in Sent, unsent", () -> EmailSim.find("Sent", "Written offline") != null);
	    // The index the device gave the unsent copy in Sent, looked for later in the service's
	    // list.
	    int temp = EmailSim.find("Sent", "Written offline").mData.GetCurrentIndex();
	    again = startedAgain();
	    // The second process starts from copies of the same flash files, logs in as alice and
	    // sends the kept mail.
	    Sim.waitFor("the device started again logged in", () -> sService.count("alice logged in") > logins);
	    Sim.waitFor("the mail sent", () -> sService.count("alice: mail to gina") > 0);
	    // the service forgets the temporary index once the device has the answer to the mail; what
	    // the device's start made it send came before
	    ServiceStandInProcess.Peer alice = sService.peer("alice", "secret");
	    // A fresh alice peer polls until the index is gone; only then is the count of sends to
	    // gina final, and it must be one.
	    Sim.waitFor("the answer taken", () -> !kept(alice, temp));
	    assertEquals(1, sService.count("alice: mail to gina"));
	} finally {
	    // Radio and network are restored even on failure, and the wait for online keeps later
	    // tests from starting offline.
	    if (again != null) {
		again.destroy();
	    }
	    Hardware.enableRadio(true);
	    Service.wakeupFromExpBackoff(true);
	    Sim.waitFor("online again", () -> MailFolderView.sTransmitIcon != MailFolderView.sClockIcon);
	}
    }

    @Test
    public void messageIsMarkedMovedDeletedAndTheTrashEmptied() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "Keep me", "Somewhere safe"));
	MailBody m = arrives("Keep me");
	// Event 15 marks the message read.
	email.sendEvent(new Event(15, 0, 0, m));
	Sim.waitFor("marked read", () -> !m.IsUnread());

	// A one-message move into "Saved"; the wait needs both the new folder and a positive index.
	MoveMessagesRec move = new MoveMessagesRec(1);
	move.mMail = m;
	move.mToFolder = "Saved";
	email.sendEvent(new Event(32, 0, 0, move));
	Sim.waitFor("moved, with the service's index", () -> EmailSim.find("Saved", "Keep me") == m
		    && m.mData.GetCurrentIndex() > 0);

	// Event 8 moves the message to the Trash; event 9 asks to empty it, and OK confirms.
	email.sendEvent(new Event(8, 0, 0, m));
	Sim.waitFor("in the Trash", () -> EmailSim.find("Trash", "Keep me") == m);
	email.sendEvent(new Event(9));
	Sim.waitFor("asked", () -> front(StandardAlertWindow.class, a -> "Empty Trash".equals(a.getTitle())));
	EmailSim.pause();
	Sim.widget(-2);
	Sim.waitFor("the Trash emptied", () -> email.mFolders.getFolder("Trash").numItems() == 0);
    }

    @Test
    public void mailToAStrangerComesBackAsAnError() throws Exception {
	online();
	// nobody has no peer on the service, unlike bob, so sending brings Error Sending and marks the
	// Sent copy with a send error.
	EmailSim.compose("nobody@localhost", "Anyone there", "Hello?");
	Sim.shortcut('m');
	Sim.waitFor("the send error", () -> front(StandardAlertWindow.class, a -> "Error Sending".equals(a.getTitle())));
	assertTrue(EmailSim.find("Sent", "Anyone there").SendError());
	danger.ui.Window error = EmailSim.frontWindow();
	// Back closes the error alert.
	Sim.widget(-3);
	Sim.waitFor("the error closed", () -> EmailSim.frontWindow() != error);
    }

    @Test
    public void newAccountIsKeptMadeValidByTheServiceAndChecked() throws Exception {
	Email email = online();
	// A local POP3 server for erin, holding one message with From and Subject headers.
	Pop3Server pop = new Pop3Server("erin", "pw");
	pop.mMessages.add("From: Dave <dave@example.org>\r\nSubject: Over POP\r\n\r\nFetched for erin\r\n");
	// new mail is checked for in the other accounts only
	Sim.shortcut('u');
	// With alice's account alone, u shows the No Accounts notice.
	notice("No Accounts");
	// Event 44 to the accounts window opens a new account's editor; each -8 moves the focus down
	// one field, toward the port, login and password.
	email.GetAccountsWindow().sendEvent(new Event(44));
	Sim.waitFor("a new account", () -> EmailSim.frontWindow() instanceof ProfileEditWindow);
	Sim.type("localhost");
	Sim.widget(-8);
	Sim.widget(-8);
	// Three backspaces, then the POP server's actual port.
	Sim.type("\b\b\b" + pop.mServer.getLocalPort());
	Sim.widget(-8);
	Sim.type("erin");
	Sim.widget(-8);
	Sim.type("pw");
	Sim.widget(-3);
	// 0x14 masks two flag bits, and 4 must be set while 16 is clear: flags 4 or 5 pass, 0x14 or 0
	// do not.
	Sim.waitFor("kept, and valid for the service", () -> MailPrefs.GetProfile(1) != null
		    && "erin".equalsIgnoreCase(MailPrefs.GetProfile(1).GetLogin())
		    && (MailPrefs.GetProfile(1).GetFlags() & 0x14) == 4);
	assertEquals(pop.mServer.getLocalPort(), MailPrefs.GetProfile(1).GetPort());
	EmailSim.front();
	Sim.shortcut('u');
	notice("Checking Mail");
	// The address is taken from the POP message's From header without its display name.
	assertEquals("dave@example.org", arrives("Over POP").mData.GetFromList()[0].GetAddress());

	// the next check brings only what was not fetched before
	pop.mMessages.add("From: dave@example.org\r\nSubject: Again\r\n\r\nMore\r\n");
	EmailSim.front();
	Sim.shortcut('u');
	arrives("Again");
	// Over POP appears once, so the second check fetched only the new message.
	assertEquals(1, count("Inbox", "Over POP"));

	// a refused login makes the account invalid
	pop.mPassword = "changed";
	EmailSim.front();
	Sim.shortcut('u');
	Sim.waitFor("the account invalid", () -> (MailPrefs.GetProfile(1).GetFlags() & 4) == 0);
    }

    @Test
    public void signatureSavedOnlineIsTheDevicesOwnCopy() throws Exception {
	Email email = online();
	// the profiles the device asks for at its start have come
	Thread.sleep(2000);
	email.sendEvent(new Event(48));
	Sim.waitFor("the accounts", () -> EmailSim.frontWindow() instanceof AccountsWindow);
	// down to the account's signature, typed there before back keeps it
	AccountView row = (AccountView) child(email.GetAccountsWindow(), AccountView.class, null);
	Sim.widget(-8);
	Sim.waitFor("the signature's field focused", () -> row.mSignature.isFocused());
	Sim.type("Alice, online");
	Sim.waitFor("the signature typed", () -> "Alice, online".equals(row.mSignature.getString()));
	Sim.widget(-3);
	// what a restart made offline reads: the device's own copy in its file
	java.lang.reflect.Field field = danger.app.SettingsDB.class.getDeclaredField("sOpen");
	field.setAccessible(true);
	java.util.Hashtable open = (java.util.Hashtable) field.get(null);
	// Each poll takes the running "email_sharedinfo2" out of SettingsDB's open table, reads
	// profile0 from a fresh instance, then puts the running one back. Errors from the read leave p
	// blank, and the poll tries again.
	Sim.waitFor("the signature kept", () -> {
	    Object running = open.remove("email_sharedinfo2");
	    MailProfile p = new MailProfile();
	    try {
		new danger.app.SettingsDB("email_sharedinfo2", false).getObject("profile0", p);
	    } catch (Exception e) {
	    }
	    open.put("email_sharedinfo2", running);
	    return "Alice, online".equals(p.GetSignature());
	});
    }

    @Test
    public void readMailIsForwardedAndTheSentCopyResent() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "Pass it on", "Worth reading"));
	MailBody m = arrives("Pass it on");
	email.sendEvent(new Event(1, 0, 0, m));
	Sim.waitFor("read", () -> EmailSim.frontWindow() instanceof ReadWindow && m.FullyRead());
	// j forwards the open message with "Fw: " before its subject, and the typed address goes into
	// the forward's To.
	Sim.shortcut('j');
	Sim.waitFor("the forward", () -> front(ComposeWindow.class, c -> "Fw: Pass it on".equals(c.GetSubject())));
	Sim.type("bob@localhost");
	Sim.shortcut('m');
	Sim.waitFor("the forward sent", () -> EmailSim.find("Sent", "Fw: Pass it on") != null
		    && EmailSim.find("Sent", "Fw: Pass it on").mData.GetCurrentIndex() > 0);
	MailBody fw = EmailSim.find("Sent", "Fw: Pass it on");
	// The forward carries the original body.
	assertTrue(fw.GetBody().contains("Worth reading"));

	// Event 43 on the Sent copy opens it again for sending, with the same addressee; sending it
	// makes two Sent copies of the subject.
	email.sendEvent(new Event(43, 0, 0, fw));
	Sim.waitFor("the resend", () -> front(ComposeWindow.class, c -> "Fw: Pass it on".equals(c.GetSubject())));
	assertEquals("bob@localhost", ((ComposeWindow) EmailSim.frontWindow()).GetToFields()[0].GetAddress());
	Sim.shortcut('m');
	Sim.waitFor("sent again", () -> count("Sent", "Fw: Pass it on") == 2);
    }

    @Test
    public void photoFromThePickerIsSentAsJpeg() throws Exception {
	Email email = online();
	ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
	// An 8 × 8 black RGB image encoded as JPEG; its bytes are later compared with what arrives.
	javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB),
				    "jpg", jpeg);
	// the camera's stand-in: the pictures of the folder "photos"
	java.nio.file.Files.createDirectories(java.nio.file.Paths.get("photos"));
	// Written where the picker reads pictures from.
	java.nio.file.Files.write(java.nio.file.Paths.get("photos", "beach.jpg"), jpeg.toByteArray());

	EmailSim.compose("alice@localhost", "Beach", "Look");
	// p opens the photo picker, and OK takes its selection back to the message.
	Sim.shortcut('p');
	Sim.waitFor("the picker", () -> EmailSim.frontWindow() instanceof PhotoPicker);
	Sim.widget(-2);
	Sim.waitFor("back to the message", () -> EmailSim.frontWindow() instanceof ComposeWindow);
	// Addressed to alice herself, so the message comes back to her Inbox.
	Sim.shortcut('m');
	MailBody m = arrives("Beach");
	email.sendEvent(new Event(1, 0, 0, m));
	Sim.waitFor("read", () -> EmailSim.frontWindow() instanceof ReadWindow && m.FullyRead());
	// Part 1, after the text; its name, original MIME type and bytes must match what was picked.
	Attachment photo = Attachment.Clone(m.mData, 1);
	assertEquals("beach.jpg", photo.mName);
	assertEquals("image/jpeg", photo.mOriginalMIMEType);
	assertArrayEquals(jpeg.toByteArray(), photo.mData);
    }

    @Test
    public void chosenVCardIsImportedIntoContacts() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "My card", "Here it is",
			     "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Carol\r\nEMAIL:carol@example.org\r\nEND:VCARD\r\n"));
	MailBody m = arrives("My card");
	email.sendEvent(new Event(1, 0, 0, m));
	Sim.waitFor("read", () -> EmailSim.frontWindow() instanceof ReadWindow && m.FullyRead());
	ReadWindow w = (ReadWindow) EmailSim.frontWindow();
	// Import > card.vcf: the item carries the part's index (1, after the text) as its data
	w.sendEvent(new Event(w, 52, 0, 1, null));

	// Counted by the card's address through Contacts' query, which gives -1 until Contacts
	// answers.
	Sim.waitFor("the contact made", () -> contacts("carol@example.org") == 1);
    }

    @Test
    public void readingStepsToTheNextMessageAndBack() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "One of two", "A"));
	sBob.send(4, 8, mail("alice@localhost", "Two of two", "B"));
	MailBody one = arrives("One of two");
	arrives("Two of two");
	// With one selected, event 1 with no argument opens the selection.
	email.mBrowseWindow.SelectMessage(one);
	email.sendEvent(new Event(1));
	Sim.waitFor("the first read", () -> reading() == one);
	// At index 0 the -7 step goes first and -5 second, otherwise the reverse, so the first step
	// lands on a neighbour and the second returns.
	boolean top = email.mBrowseWindow.mFolderView.getCurrentItemIndex() == 0;
	Sim.widget(top ? -7 : -5);
	Sim.waitFor("its neighbour read", () -> reading() != null && reading() != one);
	Sim.widget(top ? -5 : -7);
	Sim.waitFor("back to the first", () -> reading() == one);
    }

    @Test
    public void replyReplyToSenderAndReplyAllQuoteTheMessage() throws Exception {
	Email email = online();
	// carol is made known to the service, as she is a recipient.
	sService.peer("carol", "secret");
	// To both alice and carol, with Reply-To list@localhost and no part.
	sBob.send(4, 8, mail("alice@localhost,carol@localhost", "list@localhost", "Party", "Are you coming", null, null, null));
	MailBody m = read(email, "Party");
	// r answers the Reply-To address only, quoting the body with ">".
	Sim.shortcut('r');
	Sim.waitFor("the reply", () -> EmailSim.frontWindow() instanceof ComposeWindow);
	ComposeWindow w = (ComposeWindow) EmailSim.frontWindow();
	assertEquals("Re: Party", w.GetSubject());
	assertEquals(1, w.GetToFields().length);
	assertEquals("list@localhost", w.GetToFields()[0].GetAddress());
	assertTrue(w.GetBody(), w.GetBody().contains(">Are you coming"));
	// Event 38 goes to each compose window before the next reply opens; the waits tell the windows
	// apart.
	w.sendEvent(new Event(w, 38));

	// Event 57 answers the sender, bob, not the Reply-To address.
	email.sendEvent(new Event(57, 0, 0, m));
	Sim.waitFor("the reply to the sender", () -> EmailSim.frontWindow() instanceof ComposeWindow
		    && EmailSim.frontWindow() != w);
	ComposeWindow sender = (ComposeWindow) EmailSim.frontWindow();
	assertEquals("bob@localhost", sender.GetToFields()[0].GetAddress());
	sender.sendEvent(new Event(sender, 38));

	// Event 6 answers all: the Reply-To address first, then carol, leaving out alice's own
	// address.
	email.sendEvent(new Event(6, 0, 0, m));
	Sim.waitFor("the reply to all", () -> EmailSim.frontWindow() instanceof ComposeWindow
		    && EmailSim.frontWindow() != w && EmailSim.frontWindow() != sender);
	Recipient[] to = ((ComposeWindow) EmailSim.frontWindow()).GetToFields();
	assertEquals(2, to.length);
	assertEquals("list@localhost", to[0].GetAddress());
	assertEquals("carol@localhost", to[1].GetAddress());
    }

    /** The first view under v (v itself included) of the class whose text or title contains text. */
    static danger.ui.View child(danger.ui.View v, Class c, String text) {
	// A null text matches any view of the class; otherwise the text is searched in the text and
	// title joined. The search is depth-first, each view before its children in order.
	if (c.isInstance(v) && (text == null || (v.getText() + v.getTitle()).contains(text))) {
	    return v;
	}
	for (int i = 0; i < v.childCount(); i++) {
	    danger.ui.View found = child(v.getChildAt(i), c, text);
	    if (found != null) {
		return found;
	    }
	}
	return null;
    }

    /** How many of the contacts have the address, as Contacts answers another application. */
    static int contacts(String address) {
	// A one-element array lets the anonymous listener hand back the results.
	IPCMessage[][] found = new IPCMessage[1][];
	IPCMessage q = new IPCMessage();
	q.addItem("type", "full");
	q.addItem("queryfield", "email");
	q.addItem("query", address);
	// A full query on the email field; the answer comes as event 1 to the listener, carrying an
	// IPC message.
	Registrar.sendMessage("Contacts", q, new Event(new Listener(null) {
	    public boolean receiveEvent(Event e) {
		found[0] = ((IPCMessage) e.argument).findMessageArray("results");
		return true;
	    }
	}, 1));
	EmailSim.pause();
	// -1 when no answer came within the pause or it held no results array; callers poll this
	// inside waitFor.
	return found[0] == null ? -1 : found[0].length;
    }

    @Test
    public void fullHeadersAreShownAndHidden() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "Headers", "Plain"));
	read(email, "Headers");
	ReadWindow w = (ReadWindow) EmailSim.frontWindow();
	Sim.key('h');
	// Message-ID shows only in the full headers, so its text box tells which headers are shown; h
	// toggles them.
	Sim.waitFor("the full headers", () -> child(w.mView, danger.ui.StaticTextBox.class, "Message-ID:") != null);
	Sim.key('h');
	Sim.waitFor("the short headers", () -> child(w.mView, danger.ui.StaticTextBox.class, "Message-ID:") == null);
    }

    @Test
    public void senderIsAddedToContacts() throws Exception {
	Email email = online();
	// from dave: an address the other tests don't type, which Contacts would offer to complete
	sService.peer("dave", "secret").send(4, 8, mail("alice@localhost", "Meet me", "Soon"));
	read(email, "Meet me");
	// @ opens a new contact in Contacts for the message's sender.
	Sim.shortcut('@');
	Sim.waitFor("a new contact", () -> Screen.getFrontApplication().getClass().getName().equals("apps.contacts.Contacts")
		    && Sim.frontWindowIs("apps.contacts.BaseEditWindow"));
	// back from the name, back from the card: the contact is kept
	Sim.widget(-3);
	Sim.waitFor("the card", () -> Sim.frontWindowIs("apps.contacts.CardWindow"));
	Sim.widget(-3);
	Sim.waitFor("dave in Contacts", () -> contacts("dave@localhost") == 1);
    }

    @Test
    public void soundIsPlayedAndKeptAsRingtoneAndLinkOpened() throws Exception {
	Email email = online();
	ByteArrayOutputStream wav = new ByteArrayOutputStream();
	// 800 zero bytes as 8-bit mono signed samples at 8000 Hz make 800 frames, a tenth of a second
	// of silence, written as WAVE.
	javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(new ByteArrayInputStream(new byte[800]),
		new javax.sound.sampled.AudioFormat(8000, 8, 1, true, false), 800), javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
	// An empty Reply-To; the body's URL becomes a link button in the read window.
	sBob.send(4, 8, mail("alice@localhost", "", "Listen", "See http://localhost/tune", "audio/wav", "tune.wav", wav.toByteArray()));
	read(email, "Listen");
	ReadWindow w = (ReadWindow) EmailSim.frontWindow();
	// the body's views are made after it is read
	Sim.waitFor("the sound's buttons", () -> child(w.mView, Button.class, email.getString(255)) != null);
	((Button) child(w.mView, Button.class, email.getString(254))).sendEvent();
	Sim.waitFor("the sound played", () -> EmailSim.frontWindow() instanceof AudioPreviewWindow);
	Sim.widget(-3);
	Sim.waitFor("back to the message", () -> EmailSim.frontWindow() == w);

	((Button) child(w.mView, Button.class, email.getString(255))).sendEvent();
	Sim.waitFor("kept as a ring tone", () -> inGallery("tune.wav"));
	// after a restart (the gallery read again from its file) the new-mail tone picker offers it last
	java.lang.reflect.Field open = DataStore.class.getDeclaredField("sStores");
	open.setAccessible(true);
	((java.util.Hashtable) open.get(null)).remove("ToneGallery");
	email.sendEvent(new Event(24));
	// down moves the focus a box at a time: the sizes, the replies, the tone
	Sim.waitFor("the settings", () -> EmailSim.frontWindow() instanceof PrefsWindow
		    && email.mPrefsWindow.mView.mShowSizes.isFocused());
	Sim.widget(-8);
	Sim.waitFor("the replies' box focused", () -> email.mPrefsWindow.mView.mQuoteReplies.isFocused());
	Sim.widget(-8);
	Sim.waitFor("the tone picker focused", () -> email.mPrefsWindow.mView.mNotify.isFocused());
	RingTonePicker picker = email.mPrefsWindow.mView.mNotify;
	// OK on the tone picker opens its list.
	Sim.widget(-2);
	Sim.waitFor("the list", () -> !(EmailSim.frontWindow() instanceof PrefsWindow));
	// Twenty wheel steps down reach the end of the list, where the new tone sits.
	for (int i = 0; i < 20; i++) {
	    Sim.send(-11, -1, 0);
	}
	Sim.widget(-2);
	// the list closes, then the picker gets the choice on Email's thread
	Sim.waitFor("chosen", () -> EmailSim.frontWindow() instanceof PrefsWindow);
	Sim.handled();
	// name is RingTonePicker's private static method, reached by reflection, and gives the chosen
	// tone's name.
	java.lang.reflect.Method name = RingTonePicker.class.getDeclaredMethod("name", danger.audio.RingToneObject.class);
	name.setAccessible(true);
	assertEquals("tune.wav", name.invoke(null, picker.getRingTone()));
	Sim.widget(-3);
	Sim.waitFor("back to the message", () -> EmailSim.frontWindow() == w);

	((Button) child(w.mView, URLButton.class, null)).sendEvent();
	Sim.waitFor("the page opened", () -> Screen.getFrontApplication().getClass().getName().startsWith("apps.browser"));
    }

    /** Whether the ring tones' gallery holds a tone of that name. */
    static boolean inGallery(String name) {
	// Tones are matched by the name ToneGallery gives each tone's ID.
	java.util.Vector tones = ToneGallery.getRingTones();
	for (int i = 0; i < tones.size(); i++) {
	    if (name.equals(ToneGallery.getName(((danger.audio.RingToneObject) tones.elementAt(i)).getID()))) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Waits for any alert, pauses, then presses OK.
     */
    static void confirm() {
	Sim.waitFor("asked", () -> EmailSim.frontWindow() instanceof StandardAlertWindow);
	EmailSim.pause();
	Sim.widget(-2);
    }

    @Test
    public void openedDraftIsDiscardedToTheTrash() throws Exception {
	Email email = online();
	EmailSim.compose("bob@localhost", "Maybe not", "Second thoughts");
	Sim.widget(-3);
	// Sent() on the draft shows the service has filed it before it is reopened.
	Sim.waitFor("the draft filed by the service", () -> EmailSim.find("Drafts", "Maybe not") != null
		    && EmailSim.find("Drafts", "Maybe not").Sent());
	email.sendEvent(new Event(1, 0, 0, EmailSim.find("Drafts", "Maybe not")));
	Sim.waitFor("the draft opened", () -> EmailSim.frontWindow() instanceof ComposeWindow);
	ComposeWindow w = (ComposeWindow) EmailSim.frontWindow();
	// Discard Draft from the menu
	w.sendEvent(new Event(w, 18));
	// The draft must leave Drafts and land in the Trash.
	Sim.waitFor("the draft in the Trash", () -> EmailSim.find("Trash", "Maybe not") != null
		    && EmailSim.find("Drafts", "Maybe not") == null);
    }

    @Test
    public void messageInTheTrashIsDeletedForGood() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "Gone for good", "Bye"));
	MailBody m = arrives("Gone for good");
	email.sendEvent(new Event(8, 0, 0, m));
	// The index must be positive first, so the message is held in the Trash before the delete.
	Sim.waitFor("in the Trash", () -> EmailSim.find("Trash", "Gone for good") == m && m.mData.GetCurrentIndex() > 0);
	// Event 38 with a message in the Trash deletes it for good after the confirmation.
	email.sendEvent(new Event(38, 0, 0, m));
	confirm();
	Sim.waitFor("deleted", () -> EmailSim.find("Trash", "Gone for good") == null);
    }

    @Test
    public void folderIsEmptied() throws Exception {
	Email email = online();
	sBob.send(4, 8, mail("alice@localhost", "Spam spam", "Buy"));
	MoveMessagesRec move = new MoveMessagesRec(1);
	move.mMail = arrives("Spam spam");
	move.mToFolder = "Junk";
	email.sendEvent(new Event(32, 0, 0, move));
	Sim.waitFor("in Junk", () -> EmailSim.find("Junk", "Spam spam") != null && move.mMail.mData.GetCurrentIndex() > 0);
	BrowseWindow browse = email.mBrowseWindow;
	// Event 47 to the browse window with a folder empties that folder after the confirmation.
	browse.sendEvent(new Event(browse, 47, 0, 0, email.mFolders.getFolder("Junk")));
	confirm();
	Sim.waitFor("Junk emptied", () -> email.mFolders.getFolder("Junk").numItems() == 0);
    }
}
