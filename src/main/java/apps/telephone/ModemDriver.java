/*
 * Declares the modem operations the phone app uses, covering call control, muting, call
 * forwarding, caller-ID presentation, facility locks and call-meter values, all as abstract
 * methods. Get picks one concrete driver per process and keeps it in sInstance. Some commands
 * block and throw PhoneException, while others take a caller-supplied Event instead of throwing.
 */
package apps.telephone;

import danger.app.Event;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.util.BooleanObject;
import danger.util.DEBUG;

public abstract class ModemDriver {

	/**
	 * kForward values and the first four kCFReason values share numbers 0-3; kCFReason also adds
	 * All (4) and AllConditional (5).
	 */
	public static final int kForwardUnconditional = 0;
	public static final int kForwardBusy = 1;
	public static final int kForwardUnanswered = 2;
	public static final int kForwardOutOfRange = 3;
	
	public static final int kCFReason_Unconditional      = 0;
	public static final int kCFReason_Busy               = 1;
	public static final int kCFReason_NoReply            = 2;
	public static final int kCFReason_NotReachable       = 3;
	public static final int kCFReason_All                = 4;
	public static final int kCFReason_AllConditional     = 5;
	
	public static final int kCFMode_Disable              = 0;
	public static final int kCFMode_Enable               = 1;
	public static final int kCFMode_QueryStatus          = 2;
	public static final int kCFMode_Registration         = 3;
	public static final int kCFMode_Erasure              = 4;
	
	/**
	 * Single-bit flags that can be combined, for example Voice|Data = 3.
	 */
	public static final int kCFServiceFlag_Voice        = (1<<0);
	public static final int kCFServiceFlag_Data         = (1<<1);
	public static final int kCFServiceFlag_Fax          = (1<<2);
	public static final int kCFServiceFlag_SMS          = (1<<3);
	public static final int kCFServiceFlag_DataSync     = (1<<4);
	public static final int kCFServiceFlag_DataAsync    = (1<<5);
	public static final int kCFServiceFlag_Packet       = (1<<6);
	public static final int kCFServiceFlag_PAD          = (1<<7);

	/**
	 * Held while choosing the driver, so two threads making the first call create only one
	 * instance.
	 */
	static final String kSyncObject = ""; // modem-wide mutex

	// singleton pattern
	static ModemDriver sInstance;
	/**
	 * The simulator uses the real driver only when an AT driver is present and falls back to the
	 * stub otherwise. A device always gets the real driver.
	 */
	public static ModemDriver Get()
	{
		synchronized (kSyncObject) {
			if (sInstance == null)
			{
				if (Config.SIMULATOR()) {
					if (Hardware.getPhoneInterface().getSysATDriver() != null) {
						sInstance = new PhoneModemDriver(4);
					} else {
						DEBUG.p("ModemDriver: Using StubModemDriver");
						sInstance = new StubModemDriver();
					}
				} else {
					sInstance = new PhoneModemDriver(4);
				}
			}
		}
		return sInstance;
	}

	// true when the real modem driver is in use

	public static boolean ForReal()
	{
		// Returns false before the first Get, while sInstance is still null.
		boolean real = false;
		
		if (sInstance != null && sInstance instanceof PhoneModemDriver)
			real = true;
		
		return real;
	}

	// Commands that when received signal a reset of the modem should
	// actually set this event on the main queue.  Trap this by
	// registering this event.

	protected Event mResetEvent;

	/**
	 * Only one event is kept; a later registration replaces the earlier one.
	 */
	public void RegisterResetEvent(Event e)
	{
		mResetEvent = e;
	}

	private final void clearResetEvent()
	{
		mResetEvent = null;
	}

	public ModemDriver()
	{
		// A new driver starts with no reset event registered.
		clearResetEvent();
	}

	// COMMANDS
	
	public abstract void DebugSendATCommand(String command); // DEBUG ONLY
	
	// Answer the incoming call
	public abstract void Answer()
			throws PhoneException;
	
	// Hangup specified call id
	public abstract void Hangup(int callid)
			throws PhoneException;

	public abstract void HangupAsync(int callid, Event e)
			throws PhoneException;

	public abstract void HangupActivePickupHeld()
			throws PhoneException;

	// Refuse the incoming call

	public abstract void RefuseIncomingCall()
			throws PhoneException;

	public abstract void HoldActivePickupHeld()
			throws PhoneException;

	// Put on hold everything but the specified call
	
	public abstract void HoldAllExcept(int callid)
			throws PhoneException;

	// Join the held call to the conference
	
	public abstract void AddHeldToConference()
			throws PhoneException;

	// Hang-up on all calls on hold.

	public abstract void HangupCallsOnHold()
			throws PhoneException;

	public abstract void ActivateCLIR(Event event);
	public abstract void DeactivateCLIR(Event event);
	public abstract void ActivateCLIP(Event event);
	public abstract void DeactivateCLIP(Event event);
	
	public abstract void Dial(String number);
	public abstract void Dial(String number, Event event);
	public abstract void DialDTMF(char dtmf);
	public abstract void DialDTMF(char dtmf, Event event);

	public abstract void Mute()
			throws PhoneException;
	public abstract void Unmute()
			throws PhoneException;

	// returns 0 or more items (if 0, then array of length 0)
	
	public abstract DriverCallInfo[] GetActiveCallInfos()
			throws PhoneException;

	// Check the BooleanObject to determine whether forwarding is enabled.

	public abstract String GetCallForwardingNumber(int reason, BooleanObject enabled)
				throws PhoneException;

	/**
	 * Pairs with GetCallForwardingNumber for the same reason value; this setter reports failure by
	 * throwing.
	 */
	public abstract void SetCallForwardingNumber(int reason, String number, boolean enable)
				throws PhoneException;

	/**
	 * The facility methods take service flags as a String, whereas CallForwardingControl takes an
	 * int mask.
	 */
	public abstract void EnableFacility(String password, String number, String serviceFlags, Event event);
	public abstract void DisableFacility(String password, String number, String serviceFlags, Event event);
	public abstract void InterrogateFacility(String number, String serviceFlags, Event event);
	public abstract void ChangeFacilityPassword(String oldPassword, String newPassword, String serviceFlags, Event event);

	public abstract void InterrogateCLIP(Event event);
	public abstract void InterrogateCLIR(Event event);
	/**
	 * The kCFMode_, kCFReason_ and kCFServiceFlag_ groups above match the mode, reason and
	 * serviceFlags parameters by name.
	 */
	public abstract void CallForwardingControl(int mode, int reason, String number, int serviceFlags, int time, Event event);

	public abstract void GetACM(Event event);
	public abstract void GetAMM(Event event);
	/**
	 * Clearing the accumulated meter and setting its maximum both take a PIN2 string; the two
	 * getters do not.
	 */
	public abstract void ClearACM(String pin2, Event event);
	public abstract void SetAMM(int max, String pin2, Event event);
}
