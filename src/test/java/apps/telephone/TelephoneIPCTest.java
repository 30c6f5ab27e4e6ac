/*
 * Reaches the Phone from outside through IPC requests to "telephone", a phone: URL, the
 * pasteboard, a Contacts vCard import and direct events. Each test checks what the Phone's window
 * shows or opens in response. The request helper sends an action with an optional number and no
 * reply event, so every result is awaited by polling. The marquee test reads MarqueeAlert through
 * reflection. The please-wait test brackets its request with StartPleaseWait and StopPleaseWait.
 */
package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.net.URL;
import danger.ui.Screen;
import danger.util.Pasteboard;

import org.junit.Test;

/**
 * The Phone as other applications and the user reach it: a phone: URL fills the number in, Copy
 * and Paste move the number through the pasteboard, a letter opens the phone book, the "lookup"
 * and "call-log" requests open their windows, and a call hung up by request while the launcher
 * is in front is told in a marquee.
 */
public class TelephoneIPCTest {

    /**
     * The number is added only when one is given, as for dial and show. No reply event is passed.
     */
    static void request(String action, String number) {
	IPCMessage m = new IPCMessage();
	m.addItem("action", action);
	if (number != null) {
	    m.addItem("number", number);
	}
	Registrar.sendMessage("telephone", m, null);
    }

    @Test
    public void urlCopyPasteAndLookup() throws Exception {
	PhoneWindow pw = TelephoneSim.front();
	// The URL's digits come back formatted, so each check uses the formatted form, and Copy puts
	// that same formatted text on the pasteboard.
	URL.gotoURL("phone:6505551234");
	Sim.waitFor("the number shown", () -> "(650) 555-1234".equals(pw.mPrimaryPane.GetEntryFieldContents()));

	pw.sendEvent(new Event(PhoneWindow.kEventCopyPhNum));
	Sim.waitFor("copied", () -> "(650) 555-1234".equals(Pasteboard.getString()));
	// Holding backspace empties the entry, so the Paste that follows is seen to fill the field by
	// itself.
	TelephoneSim.hold('\b');
	Sim.waitFor("erased", () -> "".equals(pw.mPrimaryPane.GetEntryFieldContents()));
	pw.sendEvent(new Event(PhoneWindow.kEventPaste));
	Sim.waitFor("pasted", () -> "(650) 555-1234".equals(pw.mPrimaryPane.GetEntryFieldContents()));
	TelephoneSim.hold('\b');

	// A letter typed in the Phone opens the phone book with that letter already in its lookup
	// field. The letter is compared in lower case.
	Sim.key('b');
	Sim.waitFor("the phone book", () -> TelephoneSim.top() instanceof MiniPhoneBook);
	MiniPhoneBook book = (MiniPhoneBook) TelephoneSim.top();
	assertTrue(book.mLookupView.isVisible());
	assertEquals("b", ((LookupView) book.mLookupView).mTextField.getString().toLowerCase());
	Sim.widget(-3);                 // entered with a letter: back leaves the phone book at once
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);

	request("lookup", null);
	Sim.waitFor("the phone book", () -> TelephoneSim.top() instanceof MiniPhoneBook);
	Sim.widget(-3);
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);
	request("call-log", null);
	Sim.waitFor("the call log", () -> TelephoneSim.top() instanceof CallLogWindow);
	Sim.widget(-3);
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);
    }

    @Test
    public void callHungUpFromTheLauncherIsToldInAMarquee() throws Exception {
	TelephoneSim.front();
	request("dial", "5551212");
	TelephoneSim.connected(TelephoneSim.call());
	Bundle launcher = Bundle.findByName("apps.launcher");
	Registrar.bringToForeground(launcher);
	Sim.waitFor("the launcher in front", Sim::launcherInFront);

	request("hangup", null);
	Sim.waitFor("no calls", () -> TelephoneSim.calls().isEmpty());
	// the marquee shown in the title bar (MarqueeAlert.current(), its text mText)
	java.lang.reflect.Method current = danger.ui.MarqueeAlert.class.getDeclaredMethod("current");
	java.lang.reflect.Field text = danger.ui.MarqueeAlert.class.getDeclaredField("mText");
	current.setAccessible(true);
	text.setAccessible(true);
	Sim.waitFor("the marquee", () -> {
	    try {
		Object m = current.invoke(null);
		return m != null && (Telephone.sMe.getString(160) + " 555-1212").equals(text.get(m));
	    } catch (Exception e) {
		throw new AssertionError(e);
	    }
	});
    }

    static void importCard(String vcard) {
	IPCMessage m = new IPCMessage();
	m.addItem("type", "importvcard");
	// The card is wrapped in vCard 2.1 headers with CRLF line ends and sent to Contacts as bytes.
	// Nothing waits for the import, which is why the test pauses before the lookup.
	m.addItem("vcard", ("BEGIN:VCARD\r\nVERSION:2.1\r\n" + vcard + "END:VCARD\r\n").getBytes());
	Registrar.sendMessage("Contacts", m, null);
    }

    @Test
    public void thePhoneBookListsTheNumbersPastAContactWithout() {
	TelephoneSim.front();
	// The first card has no TEL line. The test checks that the second card's number is still
	// listed after it.
	importCard("N:Aaron;Nophone\r\n");
	importCard("N:Babbage;Charles\r\nTEL;WORK:555-0188\r\n");
	TelephoneSim.pause(500);
	request("lookup", null);
	Sim.waitFor("the phone book", () -> TelephoneSim.top() instanceof MiniPhoneBook);
	MiniPhoneBook book = (MiniPhoneBook) TelephoneSim.top();
	// mQuerying and mAllNumbers are checked together, so the list is only read once the phone
	// book's query has ended.
	Sim.waitFor("the number listed", () -> !book.mQuerying && book.mAllNumbers != null
		    && book.mAllNumbers.contains("555-0188"));
	Sim.widget(-3);
    }

    @Test
    public void addToContactsShowsTheNewCardInFront() {
	TelephoneSim.front();
	// kEventContactAdd carries the number as its argument. The editor comes to the front first,
	// and the card window only after backing out of the editor.
	Telephone.sMe.sendEvent(new Event(Telephone.kEventContactAdd, 0, 0, "5550150"));
	Sim.waitFor("Contacts in front", () -> Screen.getFrontApplication().getBundle() == Bundle.findByName("apps.contacts"));
	Sim.waitFor("the new card's editor in front", () -> Sim.frontWindowIs("apps.contacts.BaseEditWindow"));
	Sim.widget(-3);
	Sim.waitFor("the new card in front", () -> Sim.frontWindowIs("apps.contacts.CardWindow"));
    }

    @Test
    public void aNumberShownWhileAServiceCodeRunsIsFilledIn() {
	PhoneWindow pw = TelephoneSim.front();
	TelephoneSim.hold('\b');
	Sim.waitFor("no number", () -> "".equals(pw.mPrimaryPane.GetEntryFieldContents()));
	// StartPleaseWait is paired with StopPleaseWait in finally, so the Telephone's please-wait
	// state is ended even when the wait for the number fails.
	Telephone.sMe.StartPleaseWait();
	try {
	    request("show", "5551234");
	    Sim.waitFor("the number shown", () -> "555-1234".equals(pw.mPrimaryPane.GetEntryFieldContents()));
	} finally {
	    Telephone.sMe.StopPleaseWait();
	}
	Sim.waitFor("back on the phone", () -> TelephoneSim.top() == pw);
	TelephoneSim.hold('\b');
    }
}
