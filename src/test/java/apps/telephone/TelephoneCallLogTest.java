/*
 * Drives one call, dialed and hung up, through several readers of the call history and checks that
 * they agree. The test asks the telephone application over IPC and takes the reply through an
 * anonymous Listener. It then opens the call log window, switches its filters by event, redials
 * from it and clears it. State carries from step to step: the redial raises the CallLogStore
 * record count to two, and the clear is checked against both the store and the open window.
 */
package apps.telephone;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.StandardAlertWindow;

import org.junit.Test;

/**
 * After a call: the launcher's query of speed dial and recent calls lists it (with the outgoing
 * icon), the call log shows it under its filters, Call Back calls it again, and Clear Call Log
 * empties the log after the confirming alert.
 */
public class TelephoneCallLogTest {

    @Test
    public void recentQueryFiltersCallBackAndClear() {
	PhoneWindow pw = TelephoneSim.front();
	TelephoneSim.dial("5551212");
	TelephoneSim.hangup();

	// A one-element array lets the anonymous listener hand the reply back to the test thread, and
	// the wait below polls it until it is no longer null.
	final IPCMessage[] reply = new IPCMessage[1];
	IPCMessage q = new IPCMessage();
	q.addItem("action", "query-speed-dial-and-recent");
	// The reply comes back as an event whose argument is the IPCMessage. The listener is built
	// with a null Dispatcher and returns true.
	Registrar.sendMessage("telephone", q, new Event(new Listener((Dispatcher) null) {
	    public boolean receiveEvent(Event e) {
		reply[0] = (IPCMessage) e.argument;
		return true;
	    }
	}, 1));
	Sim.waitFor("the reply", () -> reply[0] != null);
	// The second entry of the reply's results array (index 1) holds the recent calls as parallel
	// label and icon arrays. Both assertions require exactly one entry, the call just made.
	IPCMessage recent = reply[0].findMessageArray("results")[1];
	assertArrayEquals(new String[] { "555-1212" }, recent.findStringArray("recentLabels"));
	assertArrayEquals(new int[] { -5020 }, recent.findIntArray("recentIcons"));

	Sim.shortcut('L');
	Sim.waitFor("the call log", () -> TelephoneSim.top() instanceof CallLogWindow);
	CallLogWindow log = (CallLogWindow) TelephoneSim.top();
	assertEquals(1, log.GetCountElements());
	// Both filters are checked against the same record: the missed filter must hide the outgoing
	// call (count 0), and the outgoing filter must show it again (count 1).
	log.sendEvent(new Event(CallLogWindow.kEventFilterMissed));
	Sim.waitFor("no missed calls", () -> log.GetCountElements() == 0);
	log.sendEvent(new Event(CallLogWindow.kEventFilterOutgoing));
	Sim.waitFor("the outgoing call", () -> log.GetCountElements() == 1);

	Sim.shortcut('P');
	CallInfo again = TelephoneSim.call();
	assertEquals("5551212", again.mDialedNumber);
	TelephoneSim.hangup();
	// The wait is on the store rather than the window, since the redial adds a second record and
	// the count goes from 1 to 2.
	Sim.waitFor("two calls logged", () -> DataStore.findDataStore("CallLogStore").getRecordCount() == 2);

	Sim.shortcut('L');
	Sim.waitFor("the call log", () -> TelephoneSim.top() instanceof CallLogWindow);
	CallLogWindow log2 = (CallLogWindow) TelephoneSim.top();
	log2.sendEvent(new Event(CallLogWindow.kEventClear));
	Sim.waitFor("the clear alert", () -> TelephoneSim.top() instanceof StandardAlertWindow);
	// The log is only checked after the alert is confirmed, and the check covers both the store
	// and the log2 window that is still open.
	Sim.widget(-2);
	Sim.waitFor("the log cleared", () -> DataStore.findDataStore("CallLogStore").getRecordCount() == 0
		    && log2.GetCountElements() == 0);
    }
}
