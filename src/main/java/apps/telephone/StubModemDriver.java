/*
 * Simulates a modem driver entirely in memory: calls live in a fixed six-slot DriverCallInfo
 * array, and call-control methods rewrite the state fields of those slots or free them. Delayed
 * transitions go through ScheduleTimer, which wraps a kind code and one argument in a TimerContext
 * and starts a Timer that delivers to MyListener. MyListener then creates, advances or clears
 * slots and, where a case sends one, passes an event to the PhoneController through
 * SendEventToListener. Supplementary-service and settings methods finish at once with fixed
 * AsyncResult replies sent on the caller's Event, or throw PhoneException(9).
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Event;
import danger.app.Listener;
import danger.app.Timer;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.util.AsyncResult;
import danger.util.BooleanObject;
import danger.util.DEBUG;

import java.util.Vector;

public class StubModemDriver extends ModemDriver
{
  /**
   * These defaults are what GetSpeakerVolume and GetActiveSpeaker report until SetSpeakerVolume
   * changes a level: both volumes 1, active speaker 1.
   */
  private final void initFields() {
    mNumRingsToTrigger = 0;
    mOffHook = false;
    mActiveSpeaker = 1;
    mInternalVolume = 1;
    mExternalVolume = 1;
  }

  /**
   * A null entry is a free line; a call in slot i carries index i+1, so every lookup by
   * DriverCallInfo.index subtracts one to get back to its slot.
   */
  private DriverCallInfo [] mDCIs;
  private int mNumRingsToTrigger;
  private boolean mOffHook;
  private int mActiveSpeaker;
  private int mInternalVolume, mExternalVolume;
  /**
   * Receiver of driver notifications; while it is null SendEventToListener drops them.
   */
  PhoneController mPhoneController;

  /**
   * Size of mDCIs, so at most six calls exist at once; Dial and the ring timer log and give up
   * when every slot is taken.
   */
  static final int kMaxCalls = 6;
  MyListener mListener;

  public StubModemDriver() {
    initFields();
    mDCIs = new DriverCallInfo[kMaxCalls];
    mListener = new MyListener(this);
  }

  /**
   * Runs the delayed steps of the simulation; timers started by ScheduleTimer arrive here with a
   * TimerContext as the event argument.
   */
  static class MyListener extends Listener {
    final StubModemDriver driver;
    MyListener(StubModemDriver driver) {
      this.driver = driver;
    }

    public boolean receiveEvent(Event event) {
      switch(event.type) {
      // Only this event type is handled as a timer firing; any other type goes to the base
      // Listener.
      case -33: // timer events
	TimerContext tc = (TimerContext) event.argument;
	DriverCallInfo dci;
	int i;
	
	switch(tc.mType) {
	case kTC_TriggerRing:
	  // Finds the lowest free slot; if the loop runs to the end, every slot is occupied.
	  for(i = 0; i < driver.mDCIs.length; i++)
	    if(driver.mDCIs[i] == null)
	      break;
	  if(i == driver.mDCIs.length) {
	    DEBUG.p("SimPhone: TriggerRing, but no more slots");
	    break;
	  }
	  // New incoming call with isMT set and state 4; its number is the timer's argument, which
	  // TriggerRing passes as null.
	  driver.mDCIs[i] = new DriverCallInfo();
	  driver.mDCIs[i].index = i+1;
	  driver.mDCIs[i].state = 4;
	  driver.mDCIs[i].isMT = true;
	  driver.mDCIs[i].number = (String) tc.mArg1;

	  // Event 0 goes out first, then a second timer at twice kTimerValue (10000 ms) fires
	  // kTC_MTRingStops for this same object.
	  driver.SendEventToListener(new Event(0));
	  driver.ScheduleTimer(kTimerValue*2, kTC_MTRingStops, driver.mDCIs[i]);
	  break;
	case kTC_MTRingStops:
	  dci = (DriverCallInfo) tc.mArg1;
	  // Clears the slot only if it still holds this very object in state 4, so an answered call
	  // (state 0) or a slot reused by another call survives; event 1 is sent either way.
	  if(dci == driver.mDCIs[dci.index-1] && dci.state == 4)
	    driver.mDCIs[dci.index-1] = null;
	  driver.SendEventToListener(new Event(1));
	  break;
	case kTC_AfterConnecting:
	  dci = (DriverCallInfo) tc.mArg1;
	  // Identity check so a call hung up during the 5000 ms wait, or whose slot was refilled, is
	  // left alone.
	  if(dci == driver.mDCIs[dci.index-1]) {
	    dci.state = 0;
	    driver.ScheduleTimer(kTimerValue, kTC_AfterOutgoingPickedUp, null);
	  }
	  break;
	case kTC_AfterOutgoingPickedUp:
	case kTC_AfterAnswer:
	  dci = (DriverCallInfo) tc.mArg1;
	  break;
	}
	// Timer events are always consumed, including kinds with no case.
	return true;
      }
      
      return super.receiveEvent(event);
    }
  }

  void SendEventToListener(Event event) {
  	if(mPhoneController != null)
		mPhoneController.sendEvent(event);
  }
  
  static final String kDefaultSIMID = "1111222233334444";

  /**
   * The TimerContext comes back as event.argument in MyListener after msec milliseconds.
   */
  void ScheduleTimer(int msec, int timerContext, Object arg1)
  {
    TimerContext tc = new TimerContext(timerContext);
    tc.mArg1 = arg1;
    Timer timer = new Timer(msec, false, mListener, tc);
    timer.start();
  }

  /**
   * Nothing changes now: after 5000 ms MyListener fills a slot, and that call is cleared another
   * 10000 ms later unless it has left state 4.
   */
  public void TriggerRing() {
    DEBUG.p("Triggering Ring");
    ScheduleTimer(kTimerValue, kTC_TriggerRing, null);
  }

  /**
   * Replaces all slots with three outgoing state-0 calls marked multiparty, in slots 0 to 2 with
   * indexes 1 to 3, the first with a null number, then sends event 1.
   */
  public void DebugMultiPartyCall() {
    for(int i = 0; i < mDCIs.length; i++)
      mDCIs[i] = null;

    mDCIs[0] = new DriverCallInfo();
    mDCIs[0].index = 1;
    mDCIs[0].isMT = false;
    mDCIs[0].isMpty = true;
    mDCIs[0].state = 0;
    mDCIs[0].number = null;

    mDCIs[1] = new DriverCallInfo();
    mDCIs[1].index = 2;
    mDCIs[1].isMT = false;
    mDCIs[1].isMpty = true;
    mDCIs[1].state = 0;
    mDCIs[1].number = "18002222222";

    mDCIs[2] = new DriverCallInfo();
    mDCIs[2].index = 3;
    mDCIs[2].isMT = false;
    mDCIs[2].isMpty = true;
    mDCIs[2].state = 0;
    mDCIs[2].number = "5555550123";

    SendEventToListener(new Event(1));
  }

  /**
   * Moves the lowest state-4 slot to state 0 and schedules kTC_AfterAnswer 10000 ms later; with no
   * such slot the loop ends at mDCIs.length and it only logs.
   */
  public void Answer() {
    int i;
    
    for(i = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null) {
	if(mDCIs[i].state == 4) {
	  mDCIs[i].state = 0;
	  break;
	}
      }
    
    if(i == mDCIs.length) {
      DEBUG.p("ERROR: Phone.Answer called with no ringing calls");
      return;
    }

    ScheduleTimer(kTimerValue*2, kTC_AfterAnswer, mDCIs[i]);
  }
  
  /**
   * A negative index frees the lowest occupied slot, silently doing nothing when all are empty.
   * Otherwise index is an array slot from 0 to 5, not the 1-based DriverCallInfo.index, and an
   * out-of-range or empty slot throws PhoneException(9).
   */
  public void Hangup(int index) throws PhoneException {
    if(index < 0) {
      // hang up the first call found
      for(int i = 0; i < mDCIs.length; i++)
	if(mDCIs[i] != null) {
	  mDCIs[i] = null;
	  return;
	}
      return;
    }
    
    if(index >= mDCIs.length || mDCIs[index] == null) {
      DEBUG.p("ERROR: Phone.Hangup: illegal line");
      throw new PhoneException(9);
    }

    if(mDCIs[index].isMpty) {
      mDCIs[index] = null;
      CheckEndMpty();
    }
    mDCIs[index] = null;
  }

  /**
   * The event is sent only if Hangup returns; when it throws, the caller gets the exception and no
   * event.
   */
  public void HangupAsync(int id, Event event) throws PhoneException {
    Hangup(id);
    event.sendToTarget();
  }
  
  /**
   * State-0 slots are freed and state-1 slots become state 0; other states are untouched.
   */
  public void HangupActivePickupHeld() throws PhoneException {
    // kill active calls; unhold held calls
    
    for(int i = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null) {
	if(mDCIs[i].state == 0)
	  mDCIs[i] = null;
	else if(mDCIs[i].state == 1)
	  mDCIs[i].state = 0;
      }
  }
  
  /**
   * Frees only the lowest state-4 slot; any others remain.
   */
  public void RefuseIncomingCall() {
    int i;
    
    for(i = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null && mDCIs[i].state == 4) {
	mDCIs[i] = null;
	break;
      }
    
    if(i == mDCIs.length)
      DEBUG.p("ERROR: Phone.RefuseIncomingCall called with no ringing calls");
  }
  
  public void HoldActivePickupHeld() {
    // if a call is ringing, answer it and hold the active calls
    // otherwise swap held and active calls
    
    int i;
    // The first pass only decides whether any slot is in state 4; the second acts on that answer.
    boolean hasRinging = false;
    
    for(i = 0; i < mDCIs.length; i++) {
      if(mDCIs[i] != null && mDCIs[i].state == 4)
	hasRinging = true;
    }
    
    // With a state-4 slot present, each becomes 0 and existing state-0 calls become 1; with none,
    // states 1 and 0 swap. Each slot takes one branch per pass, so no call is flipped twice.
    for(i = 0; i < mDCIs.length; i++) {
      if(hasRinging && mDCIs[i] != null && mDCIs[i].state == 4)
	mDCIs[i].state = 0;
      else if(!hasRinging && mDCIs[i] != null && mDCIs[i].state == 1)
	mDCIs[i].state = 0;
      else if(mDCIs[i] != null && mDCIs[i].state == 0)
	mDCIs[i].state = 1;
    }
  }
  
  public void HoldAllExcept(int index) throws PhoneException {
    int i;
    
    // Validation comes before any change, so a bad index leaves all states as they were.
    if(index < 0 || index >= mDCIs.length || mDCIs[index] == null) {
      DEBUG.p("ERROR: Phone.ResumeHoldOthers called with invalid line");
      throw new PhoneException(9);
    }
    
    // Every call goes to state 1, then the chosen slot returns to 0 with its multiparty flag
    // cleared; the others keep theirs.
    for(i = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null)
	mDCIs[i].state = 1;
    
    mDCIs[index].state = 0;
    mDCIs[index].isMpty = false;
    CheckEndMpty();
  }
  
  /**
   * State-1 calls become state 0, and every call then in state 0 is flagged multiparty; other
   * states are untouched.
   */
  public void AddHeldToConference() throws PhoneException {
    // join held and active calls into one multiparty call
    for(int i = 0; i < mDCIs.length; i++)
    	if (mDCIs[i] != null && mDCIs[i].state == 1) {
	    mDCIs[i].state = 0;
	    mDCIs[i].isMpty = true;
	}
    	else if (mDCIs[i] != null && mDCIs[i].state == 0)
	    mDCIs[i].isMpty = true;
  }

  private final void CheckEndMpty() {
  }

  public void HangupCallsOnHold() throws PhoneException {
    for(int i = 0; i<mDCIs.length; i++)
      if(mDCIs[i] != null && mDCIs[i].state == 1)
        mDCIs[i] = null;
  }

  /**
   * True whenever any slot is occupied, whatever its state.
   */
  public boolean IsOffHookOrRinging()
  {
    for(int i = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null)
	return true;
    return false;
  }
  
  public void Dial(String number, Event event)
  {
    // Dial completes first, so the event is sent even when no line was free; a null event is
    // skipped.
    Dial(number);
    if(event != null)
      event.getListener().sendEvent(event);
  }

  /**
   * Existing calls move to state 1 before a free slot is sought, so on a full table they stay in
   * state 1 and no call is added.
   */
  public void Dial(String number)
  {
    // equivalent to holding the other call
    
    for(int i = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null)
        mDCIs[i].state = 1;
    
    int index;
    for(index = 0; index < mDCIs.length && mDCIs[index] != null; index++);
    
    if(index == mDCIs.length) {
      DEBUG.p("Phone.Dial: out of lines");
      return;
    }
    
    // New outgoing call in state 2; 5000 ms later kTC_AfterConnecting sets it to 0 if it still
    // holds its slot.
    mDCIs[index] = new DriverCallInfo();
    mDCIs[index].index = index+1;
    mDCIs[index].isMT = false;
    mDCIs[index].state = 2;
    mDCIs[index].number = number;
    
    ScheduleTimer(kTimerValue, kTC_AfterConnecting, mDCIs[index]);
  }
  /**
   * Base delay in milliseconds; the ring timeout and answer follow-up use twice this.
   */
  static final int kTimerValue = 5000;
  static final int kTC_TriggerRing = 2;
  static final int kTC_AfterOutgoingPickedUp = 3;
  static final int kTC_MTRingStops = 4;
  static final int kTC_AfterConnecting = 5;
  static final int kTC_AfterAnswer = 6;

  public void DialDTMF(char digit)
  {
    DEBUG.p("SimPhone.DialDTMF "+digit);
  }
  
  /**
   * Unlike the one-argument form, completion is reported by sending the event to the current
   * application.
   */
  public void DialDTMF(char digit, Event event)
  {
    DEBUG.p("SimPhone.DialDTMF "+digit);
    Application.getCurrentApp().sendEvent(event);
  }
  
  public void Mute()
  {
  }

  public void Unmute()
  {
  }
  
  /**
   * Any speaker value other than 0 sets the external level; GetSpeakerVolume reads back the same
   * way.
   */
  public void SetSpeakerVolume(int speaker, int level) {
    // speakers are 0 (internal) and 1 (external)
    if(speaker == 0)
      mInternalVolume = level;
    else
      mExternalVolume = level;
  }
  
  public int GetSpeakerVolume(int speaker) {
    if(speaker == 0)
      return mInternalVolume;
    return mExternalVolume;
  }
  
  public int GetActiveSpeaker() {
    return mActiveSpeaker;
  }
  
  public String GetOperatorList() throws PhoneException {
    return "(2,\"VoiceStream\",\"VStream\",\"31020\"),(1,\"PAC BELL\",\"PAC BELL\",\"31017\")";
  }
  
  public void SelectOperator(String operator) throws PhoneException {}
  
  public String GetCallerId() throws PhoneException {
    return "1900hotcows";
  }
  
  public void EnableOutgoingCallerId(boolean enable) {
    DEBUG.p("Outgoing caller ID "+(enable ? "enabled" : "disabled"));
  }

  public String ListSmsMessages() throws PhoneException {
    return "";
  }
  
  public String GetIMEI() { return null; }
  
  /**
   * Counts occupied slots, then copies them in slot order into an array of exactly that size; an
   * empty table yields a zero-length array. The elements are the driver's own objects, so changes
   * to them alter its state.
   */
  public DriverCallInfo[] GetActiveCallInfos() {
    int i, nActive;
    DriverCallInfo[] out;
    
    for(i = nActive = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null)
        nActive++;
    
    out = new DriverCallInfo[nActive];
    
    for(i = nActive = 0; i < mDCIs.length; i++)
      if(mDCIs[i] != null)
        out[nActive++] = mDCIs[i];
    
    return out;
  }
  
  public byte[] ReadSIMEFRecord(int id, int record, int length) throws PhoneException {
    throw new PhoneException(9);
  }
  
  public byte[] ReadSIMEFTransparent(int id, int length) throws PhoneException {
    throw new PhoneException(9);
  }
  
  public String GetCallForwardingNumber(int reason, BooleanObject status)
  throws PhoneException {
    // Reason 0 yields null; any other reason returns the hardware's voicemail number, and status
    // is never set.
    if(reason == 0)
      return null;
    return Hardware.getPhoneInterface().getVoiceMailboxNumber();
  }

  public void SetCallForwardingNumber(int reason, String number, boolean enable) throws PhoneException
  {
    throw new PhoneException(9);
  }

  /**
   * Success reply: AsyncResult keeps the caller's original argument with a null result and null
   * exception.
   */
  public void EnableFacility(String fac, String pwd, String svc, Event event) {
      DEBUG.p("EnableFacility: "+fac+" "+svc);
      if (event != null) {
          event.argument = new AsyncResult(event.argument, null, null);
          event.sendToTarget();
      }
  }
  
  public void DisableFacility(String fac, String pwd, String svc, Event event) {
      DEBUG.p("DisableFacility: "+fac+" "+svc);
      if (event != null) {
          event.argument = new AsyncResult(event.argument, null, null);
          event.sendToTarget();
      }
  }
  
  public void InterrogateFacility(String fac, String svc, Event event) {
      DEBUG.p("InterrogateFacility: "+fac+" "+svc);
      if (event != null) {
          event.argument = new AsyncResult(event.argument, null, null);
          // Same success reply as the other facility calls, plus event.data set to 1 before
          // sending.
          event.data = 1;
          event.sendToTarget();
      }
  }
  
  public void ChangeFacilityPassword(String fac, String oldPwd, String newPwd,
    Event event) {
      DEBUG.p("ChangeFacilityPassword: "+fac);
      if (event != null) {
          event.argument = new AsyncResult(event.argument, null, null);
          event.sendToTarget();
      }
  }
  
  public void InterrogateCLIP(Event event) {
    if(event != null) {
      // The result is a two-int array; InterrogateCLIR uses the same shape with a different second
      // value.
      int[] n = {0, 1};
      event.argument = new AsyncResult(event.argument, n, null);
      event.sendToTarget();
    }
  }
  
  public void InterrogateCLIR(Event event) {
    if(event != null) {
      int[] n = {0, 4};
      event.argument = new AsyncResult(event.argument, n, null);
      event.sendToTarget();
    }
  }

  public void CallForwardingControl(int mode, int type, String number,
    int class1, int timeSeconds, Event event)
  {
    if (event != null)
    {
      // Only type 2 returns data, one fixed CallForwardingControlResponse in a Vector; any other
      // type gets an empty success.
      if (type==2) {
	Vector vec = new Vector();
	CallForwardingControlResponse resp = new CallForwardingControlResponse();
	resp.active = true;
	resp.service_class = 1;
	resp.number = "+18005551212";
	resp.toa = 145;
	vec.addElement(resp);
	
	event.argument = new AsyncResult(event.argument, vec, null);
      }
      else
	event.argument = new AsyncResult(event.argument, null, null);
      event.sendToTarget();
    }
  }

  public void GetACM(Event event) {
    if(event != null) {
      event.argument = new AsyncResult(event.argument, new Integer(0xffff), null);
      event.sendToTarget();
    }
  }
  
  public void GetAMM(Event event) {
    if(event != null) {
      event.argument = new AsyncResult(event.argument, new Integer(0xffff), null);
      event.sendToTarget();
    }
  }
  
  public void ClearACM(String pin2, Event event) {
    if(event != null) {
      // Always fails: the AsyncResult carries a Throwable and, unlike the success replies, drops
      // the caller's original argument; SetAMM answers the same way.
      event.argument = new AsyncResult(null, null, new Throwable());
      event.sendToTarget();
    }
  }
  
  public void SetAMM(int amm, String pin2, Event event) {
    if(event != null) {
      event.argument = new AsyncResult(null, null, new Throwable());
      event.sendToTarget();
    }
  }
  
  public void DebugSendATCommand(String cmd) {
  }
  
  public void ActivateCLIR(Event event) {
    if(event != null) {
      event.argument = new AsyncResult(event.argument, null, null);
      event.sendToTarget();
    }
  }
  
  public void DeactivateCLIR(Event event) {
    if(event != null) {
      event.argument = new AsyncResult(event.argument, null, null);
      event.sendToTarget();
    }
  }

  public void ActivateCLIP(Event event) {
    if(event != null) {
      event.argument = new AsyncResult(event.argument, null, null);
      event.sendToTarget();
    }
  }

  public void DeactivateCLIP(Event event) {
    if(event != null) {
      event.argument = new AsyncResult(event.argument, null, null);
      event.sendToTarget();
    }
  }
  
  public String GetSIMID() {
    return kDefaultSIMID;
  }
}
