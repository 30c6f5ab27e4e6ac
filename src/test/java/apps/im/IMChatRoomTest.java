package apps.im;

import static org.junit.Assert.*;

import danger.Sim;

import org.junit.Test;

/** A chat room between two users: alice makes it from the list ('J'), bob joins, messages reach the other member. */
public class IMChatRoomTest {

    @Test
    public void roomMessagesReachTheOtherMember() throws Exception {
	IMSim.front();
	IMSim.Buddy bob = new IMSim.Buddy("bob");
	IMSim.signedOn("alice");

	Sim.shortcut('j');
	Sim.waitFor("the room name asked", () -> IMSim.window() instanceof danger.ui.TextInputAlertWindow);
	Sim.type("lounge");
	Sim.widget(-8);
	Sim.widget(-2);
	Sim.waitFor("the room's chat", () -> IMSim.window() instanceof MessengerScreen);
	MessengerScreen room = (MessengerScreen) IMSim.window();
	assertTrue(room.Buddy().IsChatRoom());

	bob.send(-531, "lounge");
	Sim.waitFor("bob entering", () -> room.GetConversation().contains("-> bob"));
	Sim.type("hi all");
	Sim.key('\r');
	String[] got = bob.receive(-534);
	assertEquals("Lounge", got[0]);
	assertEquals("alice", got[1]);
	assertEquals("Hi all", got[2]);
	Sim.waitFor("alice's line, as the room sends it back", () -> room.GetConversation().contains("alice: Hi all"));

	bob.send(-534, "lounge", "hello");
	Sim.waitFor("bob's line", () -> room.GetConversation().contains("bob: hello"));
    }
}
