package apps.im;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.ui.StandardAlertWindow;
import danger.ui.View;

import org.junit.Test;

/**
 * Messages from people not on the buddy list: to a new account, whose list is still empty, one
 * asks to be accepted and Yes opens the chat; with the preference turned off, as its help says,
 * the next opens its chat without asking.
 */
public class IMStrangerTest {

    @Test
    public void askedFirstThenAcceptedWithoutAsking() throws Exception {
	IM im = IMSim.front();
	IMSim.Buddy erin = new IMSim.Buddy("erin");
	IMSim.Buddy frank = new IMSim.Buddy("frank");
	IMSim.signedOn("alice");

	erin.send(-500, "alice", "hi from erin");
	Sim.waitFor("the accept alert", () -> IMSim.window() instanceof StandardAlertWindow
		    && im.getString(184).equals(IMSim.window().getTitle()));
	Sim.widget(-2);
	Sim.waitFor("erin's chat", () -> im.FindChatIndex("erin") >= 0
		    && IM.mChats[im.FindChatIndex("erin")].GetConversation().contains("hi from erin"));

	// Preferences: the accept box (the heading of its group) turned off, back saves
	im.sendEvent(new Event(12));
	Sim.waitFor("the preferences", () -> IMSim.window() instanceof PrefsWindow);
	PrefsView prefs = ((PrefsWindow) IMSim.window()).mView;
	String help = ((View) prefs.mAcceptMessageGroup.getChildAt(1)).getText();
	assertTrue(help, help.contains("off, such messages are accepted without asking"));
	for (int i = 0; i < 10 && !prefs.mAcceptMessageCheckBox.isFocused(); i++) {
	    Sim.widget(-8);
	    Sim.handled();
	}
	Sim.widget(-2);
	Sim.widget(-3);
	Sim.waitFor("accepting off", () -> IMPrefs.GetDoAcceptMessage() == 0);

	frank.send(-500, "alice", "hi from frank");
	Sim.waitFor("frank's chat", () -> im.FindChatIndex("frank") >= 0
		    && IM.mChats[im.FindChatIndex("frank")].GetConversation().contains("hi from frank"));
	assertFalse(IMSim.window() instanceof StandardAlertWindow);
    }
}
