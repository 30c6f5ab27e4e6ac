package apps.im;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.Menu;

import org.junit.Test;

/**
 * Two users on the service's stand-in: alice on the simulator, bob on another device. alice adds
 * bob and sees him online, they chat (the address, mail address and number in bob's message fill
 * the chat's Links, Email and Phone), alice mails the conversation, bob's away and sign-off show
 * in alice's list.
 */
public class IMChatTest {

    static volatile IPCMessage sMail;

    @Test
    public void addBuddyChatMailAwayAndSignOff() throws Exception {
	// the mail application's place
	Registrar.registerProvider("Email", new Listener(null) {
	    public boolean receiveEvent(Event e) {
		sMail = ((IPCIncoming) e.argument).getMessage();
		return true;
	    }
	}, 0);
	IM im = IMSim.front();
	IMSim.Buddy bob = new IMSim.Buddy("bob");
	IMSim.signedOn("alice");

	// Add buddy: the Edit submenu's Buddy..., the name typed, Done
	im.sendEvent(new Event(31, 0, 0, null));
	Sim.waitFor("the new buddy window", () -> IMSim.window() == IM.mNewBuddyWindow);
	Sim.type("Bob");
	im.sendEvent(new Event(IM.mNewBuddyWindow, 31));
	Sim.waitFor("bob online", () -> im.FindBuddyRecord("bob", true) != null
		    && im.FindBuddyRecord("bob", true).Status() == 0);
	BuddyRecord b = im.FindBuddyRecord("bob", true);

	// Send: select on bob in the list opens the chat (the event the list sends); "hi" (capitalized as typed) and Return
	IM.mBrowseWindow.sendEventToWindow(new Event(4, 0, 0, b));
	Sim.waitFor("the chat", () -> IMSim.window() instanceof MessengerScreen);
	Sim.type("hi");
	Sim.key('\r');
	String[] got = bob.receive(-500);
	assertEquals("alice", got[0]);
	assertEquals("Hi", got[1]);

	// Receive
	bob.send(-500, "alice", "hello alice, see www.example.com, mail bob@localhost or call 555-0123");
	MessengerScreen chat = (MessengerScreen) IMSim.window();
	Sim.waitFor("bob's reply in the chat", () -> chat.GetConversation().contains("hello alice"));
	chat.adjustActionMenuState();
	assertEquals("http://www.example.com", target(im, chat, 148));
	assertEquals("mailto:bob@localhost", target(im, chat, 149));
	assertEquals("phone:5550123", target(im, chat, 150));

	// A smiley from menu+Y's list, which stays open when the menu button is let go
	Sim.send(-11, -4, 0x10);
	Sim.shortcut('y');
	Sim.send(-10, -4, 0);
	Sim.waitFor("the smileys", () -> danger.ui.Alerts.isMenu(IMSim.window()));
	Sim.widget(-2);
	Sim.key('\r');
	assertEquals(IM.mSmileyStrings[0], bob.receive(-500)[1]);

	// Mail the conversation
	Sim.shortcut('m');
	Sim.waitFor("the mail", () -> sMail != null);
	assertEquals("Conversation with Bob", sMail.findString("subject"));
	assertTrue(sMail.findString("body").contains("Hi") && sMail.findString("body").contains("hello alice"));

	// Away and back
	bob.send(-502, "99", "at lunch");
	Sim.waitFor("bob away", () -> b.Status() == 99);
	bob.send(-502, "0", "");
	Sim.waitFor("bob back", () -> b.Status() == 0);

	// Sign off
	bob.send(-504);
	Sim.waitFor("bob offline", () -> b.Status() == -1);
    }

    /** What the first item of the chat menu's submenu titled with the string opens. */
    static Object target(IM im, MessengerScreen chat, int title) {
	Menu m = chat.getActionMenu();
	for (int i = 0; i < m.itemCount(); i++) {
	    if (im.getString(title).equals(m.getItem(i).getTitle())) {
		return m.getItem(i).getSubMenu().getItem(0).getEvent().argument;
	    }
	}
	return null;
    }
}
