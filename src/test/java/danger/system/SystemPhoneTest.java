package danger.system;

import static org.junit.Assert.*;

import danger.ModemStandIn;
import danger.Sim;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.DialogWindow;
import danger.ui.Screen;
import danger.ui.WindowManager;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The phone over a modem (-modem-port, on the stand-in): SystemPhone's system AT channel, which
 * the telephone and SMS share (results, a PDU command, the PDU listing, unsolicited lines to
 * their listeners); and the telephone's calls over it: one dialled and hung up, an incoming one
 * answered and hung up, one sent to voice mail.
 */
public class SystemPhoneTest {
    static ModemStandIn sModem;

    /** Boots the simulator once on the modem stand-in, once the modem is set up. */
    public static ModemStandIn modem() throws Exception {
	if (sModem == null) {
	    sModem = new ModemStandIn();
	    Runtime.getRuntime().addShutdownHook(new Thread(() -> sModem.stop()));
	    Sim.boot("-modem-port", String.valueOf(sModem.port()));
	    sModem.waitFor("< AT+VTD=3", 60000);
	    sModem.waitFor("< AT+CMGL=4", 60000);
	}
	return sModem;
    }

    static boolean telephoneShows(Class c) {
	Application app = Screen.getFrontApplication();
	return app != null && "apps.telephone".equals(app.getBundle().getName())
	    && c.isInstance(WindowManager.getFrontWindow(app));
    }

    static void pause(int millis) {
	try {
	    Thread.sleep(millis);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    /** The incoming call's alert, once the telephone shows it. */
    static void ringing(String number) throws Exception {
	sModem.console("ring " + number);
	Sim.waitFor("the incoming call alert", () -> telephoneShows(DialogWindow.class));
	pause(300);
    }

    /** No call is left up for the next test. */
    @After
    public void hangUp() throws Exception {
	if (sModem != null) {
	    sModem.console("hangup");
	    Sim.waitFor("no call left", () -> apps.telephone.PhoneController.GetPhoneController().GetCountInProgressCalls() == 0);
	}
    }

    @Test
    public void theSystemATChannel() throws Exception {
	ModemStandIn modem = modem();
	Phone phone = Hardware.getPhoneInterface();
	assertTrue(phone instanceof SystemPhone);
	assertTrue(phone.doesRadioSupportFeature(1));
	ATDriver at = phone.getSysATDriver();

	try {
	    at.sendCommand("AT+NOSUCH\r");
	    fail("no error result");
	} catch (ModemErrorResult e) {
	    assertEquals("ERROR", e.response);
	}
	try {
	    at.sendCommandGetResponse("AT+CMGR=9\r", "+CMGR");
	    fail("no error result");
	} catch (ModemErrorResult e) {
	    assertEquals("+CMS ERROR: 321", e.response);
	}

	// AT+CMGW: the "> " prompt, then the PDU and Ctrl-Z; the listing gives it back with its line
	String pdu = "0011000781551532F40000AA08C834888E2ECBCB";
	String stored = at.sendSMSCommandGetResponse("AT+CMGW=19\r", "+CMGW", pdu);
	int slot = ((Integer) ATDriver.parseResponseLine("i", stored).elementAt(0)).intValue();
	modem.waitFor("< PDU " + pdu);
	String[] list = at.sendCommandGetMultilinePlusPDUResponse("AT+CMGL=4\r", "+CMGL");
	boolean found = false;
	for (int i = 0; i < list.length; i++) {
	    found |= list[i].equals("+CMGL: " + slot + ",2,,19\r" + pdu);
	}
	assertTrue(String.join(" / ", list), found);
	at.sendCommand("AT+CMGD=" + slot + "\r");

	Vector got = new Vector();
	Listener l = new Listener() {
	    public boolean receiveEvent(Event e) {
		got.addElement(e.type + " " + e.argument);
		return true;
	    }
	};
	phone.registerForUnsolicited("+CMTI:", l, 77);
	modem.console("sms-sim 5559000 Tell me");
	String s = modem.waitFor("stored incoming SMS in slot ");
	Sim.waitFor("the +CMTI line", () -> got.contains("77 +CMTI: \"SM\"," + s.substring(s.lastIndexOf(' ') + 1)));
	phone.unregisterForUnsolicited(l);
    }

    @Test
    public void aCallIsDialledAndHungUp() throws Exception {
	ModemStandIn modem = modem();
	IPCMessage m = new IPCMessage();
	m.addItem("action", "dial");
	m.addItem("number", "5559100");
	modem.mark();
	Registrar.sendMessage("telephone", m, null);
	modem.waitFor("modem: dialing 5559100");
	modem.waitFor("modem: call to 5559100 active");
	Sim.waitFor("the phone in front", () -> telephoneShows(danger.ui.ScreenWindow.class));
	modem.mark();
	Sim.widget(-3);
	modem.waitForAny(10000, "modem: hung up", "modem: released");
    }

    @Test
    public void theEmergencyNumberTypedAtTheSIMPINPromptCallsIt() throws Exception {
	ModemStandIn modem = modem();
	// the launcher in front showing its window: its resume, due after the boot, shows it over the prompt
	Sim.bringToFront("apps.launcher", () -> {
	    pause(250);
	    return Registrar.currentBundle() != null && "apps.launcher".equals(Registrar.currentBundle().getName())
		&& WindowManager.getFrontWindow(Screen.getFrontApplication()) instanceof danger.ui.ScreenWindow;
	});
	modem.mark();
	Authentication.askForPIN(null);
	danger.ui.Window prompt = WindowManager.getFrontWindow(Screen.getFrontApplication());
	assertTrue(prompt instanceof danger.ui.TextInputAlertWindow);
	Sim.waitFor("the PIN field focused", () -> prompt.getFocusedChild().isFocused());
	Sim.type(Strings.get(-9048));
	Sim.waitFor("the number typed", () -> Strings.get(-9048).equals(prompt.getFocusedChild().getText()));
	Sim.widget(-2);
	modem.waitFor("modem: dialing " + Strings.get(-9048));
	Sim.waitFor("the phone in front", () -> telephoneShows(danger.ui.ScreenWindow.class));
    }

    @Test
    public void anIncomingCallIsAnsweredAndHungUp() throws Exception {
	ModemStandIn modem = modem();
	ringing("5559200");
	modem.mark();
	Sim.widget(-2);
	modem.waitFor("modem: answered call from 5559200");
	Sim.waitFor("the phone in front", () -> telephoneShows(danger.ui.ScreenWindow.class));
	pause(300);
	modem.mark();
	Sim.widget(-3);
	modem.waitForAny(10000, "modem: hung up", "modem: released");
    }

    @Test
    public void anIncomingCallIsSentToVoiceMail() throws Exception {
	ModemStandIn modem = modem();
	ringing("5559300");
	// the back button first only silences the ringer, for the first seconds
	pause(3500);
	modem.mark();
	Sim.widget(-3);
	modem.waitForAny(10000, "modem: rejected call from 5559300", "modem: hung up");
	assertFalse(modem.printed("answered call from 5559300"));
    }
}
