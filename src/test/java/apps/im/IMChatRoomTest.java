/*
 * Tests chat rooms in IM, with bob on a second connection. join asks for a room by name and
 * returns its chat; one test passes lines both ways, the other moves up by group from the rooms
 * folder.
 */
package apps.im;

import static org.junit.Assert.*;

import danger.Sim;

import org.junit.Test;

/** A chat room between two users: alice makes it from the list ('J'), bob joins, messages reach the other member. */
public class IMChatRoomTest {

    /** Join Chat Room: the room's name typed where it is asked, then the room's chat in front. */
    static MessengerScreen join(String name) {
	Sim.shortcut('j');
	Sim.waitFor("the room name asked", () -> IMSim.window() instanceof danger.ui.TextInputAlertWindow);
	Sim.type(name);
	Sim.widget(-8);
	Sim.widget(-2);
	// Only the front window's type is waited on, so the cast below holds once this returns.
	Sim.waitFor("the room's chat", () -> IMSim.window() instanceof MessengerScreen);
	return (MessengerScreen) IMSim.window();
    }

    @Test
    public void roomMessagesReachTheOtherMember() throws Exception {
	IMSim.front();
	IMSim.Buddy bob = new IMSim.Buddy("bob");
	IMSim.signedOn("alice");

	MessengerScreen room = join("lounge");
	assertTrue(room.Buddy().IsChatRoom());

	bob.send(-531, "lounge");
	Sim.waitFor("bob entering", () -> room.GetConversation().contains("-> bob"));
	Sim.type("hi all");
	Sim.key('\r');
	String[] got = bob.receive(-534);
	// The room name comes back as "Lounge" and alice's text as "Hi all", though both were typed in
	// lower case.
	assertEquals("Lounge", got[0]);
	assertEquals("alice", got[1]);
	assertEquals("Hi all", got[2]);
	Sim.waitFor("alice's line, as the room sends it back", () -> room.GetConversation().contains("alice: Hi all"));

	bob.send(-534, "lounge", "hello");
	Sim.waitFor("bob's line", () -> room.GetConversation().contains("bob: hello"));
    }

    @Test
    public void upByGroupFromTheRoomsFolderReachesTheLastGroup() throws Exception {
	IMSim.front();
	// Sign-on is skipped when an earlier test left alice logged on.
	if (!IM.mLoggedOn)
	    IMSim.signedOn("alice");
	IMSim.sIM.sendEvent(new danger.app.Event(1));
	Sim.waitFor("the buddy list", () -> IMSim.window() == IM.mBrowseWindow);
	// A room is joined only when the rooms folder is empty, so the folder has at least one room in
	// it.
	if (BuddyBrowser.mChatRoomFolder.numItems() == 0) {
	    join("den");
	    IMSim.sIM.sendEvent(new danger.app.Event(1));
	}
	BuddyBrowser list = IM.mBrowseWindow;
	Sim.waitFor("the buddy list", () -> IMSim.window() == list);
	// This makes at most 20 passes, each sending a pair of events and waiting until they are
	// handled.
	for (int i = 0; i < 20 && list.GetSelectedObject() != BuddyBrowser.mChatRoomFolder; i++) {
	    Sim.send(-11, -8, 0);
	    Sim.send(-10, -8, 0);
	    Sim.handled();
	}
	assertSame(BuddyBrowser.mChatRoomFolder, list.GetSelectedObject());
	Sim.send(-11, -6, 2);	// up by group (Alt)
	Sim.send(-10, -6, 2);
	Sim.waitFor("the last group selected", () -> list.GetSelectedObject() == IM.mGroups.lastElement());
    }
}
