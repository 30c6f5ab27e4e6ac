/*
 * Tracks the phone's voice calls and keeps them in step with the modem's own call list. Commands
 * such as answer, hang up, hold, resume, mute and dial go to the ModemDriver in mPhone.
 * UpdateCallList then reads the modem's current calls and matches them against six line slots, a
 * pending outgoing call and an optional multiparty call. It creates, updates or hangs up CallInfo
 * objects and recomputes the flags that the Can* queries return. Unsolicited modem lines, async
 * completions and IPC requests all arrive through receiveEvent, which mostly ends in another
 * UpdateCallList. Registered listeners get copies of stored template events when a call appears,
 * is logged or ends.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.Timer;
import danger.audio.VolumeManager;
import danger.internal.PhoneUtils;
import danger.internal.ServiceEventLogger;
import danger.io.Service;
import danger.system.ATDriver;
import danger.system.ATDriverError;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.NoServiceErrorHandler;
import danger.system.Phone;
import danger.system.PhoneException;
import danger.ui.EventManager;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.Vector;

/**
 * Listener that serves as the single call controller; the constructor wires it to the phone's
 * unsolicited responses, so instances come from GetPhoneController.
 */
public class PhoneController extends Listener
  implements Resources
{
    /**
     * Matches the length of mLines; InternalInitiateCall refuses a new call once this many are in
     * progress.
     */
    static final int kMaxCalls = 6;
    static final int kMaxMultiPartyLines = 5;
    static final int kEventUnsolicitedRing = 0;
    static final int kEventUnsolicitedNoCarrier = 1;
    static final int kEventDialComplete = 2;
    static final int kEventModemReset = 3;
    static final int kEventUnsolicitedCREG = 4;
    static final int kEventUnsolicitedBusy = 5;
    static final int kEventUnsolicitedCGURC = 6;
    static final int kEventUnsolicitedCSSU = 7;
    static final int kEventHangupDone = 8;
    static final int kEventMMIBeforeCallComplete = 9;
    static final int kEventMMINotBeforeCallComplete = 10;
    static final int kWhatIPCModem = 2;
    /**
     * Same value as the 250 ms period passed to mUpdateTimer in the constructor.
     */
    static final int kCLCCPollTimer = 250;
    static final int kUpdateReasonBusy = 0;
    static final int kUpdateReasonPoll = 1;
    static final int kUpdateReasonOther = 2;
    /**
     * When true, CanAddToMultiparty also caps a multiparty call at kMaxMultiPartyLines members.
     */
    static final boolean XIRCOM_WORKAROUNDS = true;
    static PhoneController sPhoneControllerInstance;
    Timer mUpdateTimer;
    /**
     * Call being dialed that has not yet shown up in the modem's call list; its mLine is -1 until
     * UpdateCallList adopts it into a slot.
     */
    CallInfo mPendingOutgoing;
    /**
     * Six slots indexed by modem call index minus one, so slot i and the modem's call i+1 describe
     * the same call; null means the slot is free.
     */
    CallInfo[] mLines;
    MultiPartyCall mMultiParty;
    /**
     * Last line found by UpdateCallList that is not a multiparty member, and only while some
     * multiparty member exists; otherwise null.
     */
    CallInfo mSeparatedCall;
    /**
     * Counts the occupied lines plus a pending outgoing call, and is changed only through
     * UpdateCountInProgressCalls so that audio and status events stay consistent.
     */
    int mCountInProgressCalls;
    /**
     * Mute states of the two volume channels taken when the first call starts, so the last call
     * ending unmutes only channels this class muted.
     */
    boolean mAudioMutedAtStart;
    boolean mAudioKeysMutedAtStart;
    Vector mNewCallEvents;
    Vector mCallLogChangedEvents;
    Vector mCallTerminatedEvents;
    /**
     * Guard against UpdateCallList re-entering itself; set for the body and reset in its finally
     * block.
     */
    boolean mDebugIsInUpdateCallList;
    /**
     * Nonzero while MMI commands run ahead of a dial; UpdateCallList returns at once while it is
     * nonzero.
     */
    int mLockUpdateCallList;
    boolean mMuted;
    boolean mPolling;
    /**
     * Result of the last UpdateCallList; InternalInitiateCall does not check it, so callers must
     * consult CanMakeNewCall themselves.
     */
    boolean mCanMakeNewCall;
    boolean mHasCallInConnecting;
    ModemDriver mPhone;

    /**
     * Lazily builds the shared controller on first use; there is no synchronization, so two
     * threads calling first at the same time could each build one.
     */
    public static PhoneController GetPhoneController()
    {
        if (sPhoneControllerInstance == null)
        {
            sPhoneControllerInstance = new PhoneController();
        }
        return sPhoneControllerInstance;
    }

    public int GetCountInProgressCalls()
    {
        return mCountInProgressCalls;
    }

    public CallInfo InitiateCall(String dialString)
    {
        return InternalInitiateCall(dialString, false);
    }

    /**
     * Dials the voice mailbox number the phone interface reports. When there is none, it shows one
     * of two alerts depending on whether the SIM is ready and returns null.
     */
    public CallInfo InitiateVMCall()
    {
        String vmbNumber = Hardware.getPhoneInterface().getVoiceMailboxNumber();
        if (vmbNumber == null)
        {
            if (Hardware.getPhoneInterface().isSIMReady())
            {
                ShowErrorAlert(Telephone.sMe.getString(223), Telephone.sMe.getString(224));
            }
            else
            {
                ShowErrorAlert(Telephone.sMe.getString(152), Telephone.sMe.getString(153));
            }
            return null;
        }
        return InternalInitiateCall(vmbNumber, true);
    }

    /**
     * Answers a call only if it still sits in its slot in state 0, the state CallInfoRefuse also
     * requires. Audio is unmuted first so the new call is not silently muted.
     */
    public void Answer(CallInfo toAnswer)
    {
        if (mMuted)
        {
            Unmute();
        }
        if ((mLines[toAnswer.mLine] == toAnswer) && (toAnswer.mCallState == 0))
        {
            try
            {
                // With another call already up, holds the active call and picks up the new one; if
                // that modem command fails, falls back to a plain answer.
                if (GetCountInProgressCalls() > 1)
                {
                    try
                    {
                        mPhone.HoldActivePickupHeld();
                    }
                    catch (PhoneException localPhoneException)
                    {
                        mPhone.Answer();
                    }
                }
                else
                {
                    mPhone.Answer();
                }
            }
            catch (PhoneException pe)
            {
                DEBUG.p("DevicePhoneController.Answer: exception");
            }
            // Reconciles from the modem even after an exception, so the slots reflect whatever the
            // modem actually did.
            UpdateCallList(2);
        }
        else
        {
            DebugUtils.Assert(false, "PhoneController.Answer: CallInfo in incorrect state");
        }
    }

    public void DialDTMFCode(char digit)
    {
        mPhone.DialDTMF(digit);
    }

    public void DialDTMFCode(char digit, Event reply)
    {
        mPhone.DialDTMF(digit, reply);
    }

    public void Mute()
    {
        try
        {
            mPhone.Mute();
            mMuted = true;
        }
        catch (PhoneException localPhoneException) {}
    }

    public void Unmute()
    {
        try
        {
            mPhone.Unmute();
            mMuted = false;
        }
        catch (PhoneException localPhoneException) {}
    }

    public boolean IsMuted()
    {
        return mMuted;
    }

    /**
     * Asks the modem to join the held call to the conference and re-reads the call list; a failure
     * is swallowed, and the list shows the outcome.
     */
    public void AddHeldToConference()
    {
        try
        {
            mPhone.AddHeldToConference();
        }
        catch (PhoneException localPhoneException) {}
        UpdateCallList(2);
    }

    /**
     * Snapshot of the occupied slots in line order; a pending outgoing call is not included even
     * though it counts in GetCountInProgressCalls.
     */
    public Vector GetInProgressCalls()
    {
        Vector into = new Vector();
        for (int i = 0; i < mLines.length; i++)
        {
            if (mLines[i] != null)
            {
                into.addElement(mLines[i]);
            }
        }
        return into;
    }

    public MultiPartyCall GetMultiPartyCall()
    {
        return mMultiParty;
    }

    public CallInfo GetSeparatedCall()
    {
        return mSeparatedCall;
    }

    public boolean CanMakeNewCall()
    {
        return mCanMakeNewCall;
    }

    /**
     * A conference can be built when none exists, at least two calls are counted and none is in
     * connecting state (state 1).
     */
    public boolean CanCreateMultiparty()
    {
        return (mMultiParty == null) && (mCountInProgressCalls > 1) && ((!mHasCallInConnecting));
    }

    /**
     * Adding needs an existing multiparty call, a separated call to bring in and nothing
     * connecting. With the workaround flag set, the multiparty must also have fewer than five
     * members.
     */
    public boolean CanAddToMultiparty()
    {
        if ((mMultiParty != null) && (mSeparatedCall != null) && (!mHasCallInConnecting))
        {
            if (XIRCOM_WORKAROUNDS)
            {
                if (mMultiParty.mLines.size() < kMaxMultiPartyLines)
                {
                    return true;
                }
            }
            else
            {
                return true;
            }
        }
        return false;
    }

    public boolean CanChangeCallState()
    {
        return !mHasCallInConnecting;
    }

    /**
     * Separating is allowed only while no call is already separated from the conference.
     */
    public boolean CanSeparateFromMultiparty()
    {
        return (mMultiParty != null) && (mSeparatedCall == null);
    }

    public void HangupAll()
    {
        for (int i = 0; i < mLines.length; i++)
        {
            if (mLines[i] != null)
            {
                CallInfoHangup(mLines[i]);
            }
        }
    }

    /**
     * Ends every line in state 2 or state 1. If no line is in either state (for example only held
     * or waiting calls), it ends everything instead.
     */
    public void HangupActiveOrAll()
    {
        boolean hangedup = false;
        for (int i = 0; i < mLines.length; i++)
        {
            if ((mLines[i] != null) && ((mLines[i].IsCallState(2)) || (mLines[i].IsCallState(1))))
            {
                CallInfoHangup(mLines[i]);
                hangedup = true;
            }
        }
        if (!hangedup)
        {
            HangupAll();
        }
    }

    /**
     * Stores a template event carrying the target and its what code; each broadcast copies the
     * template and fills in the argument.
     */
    public void RegisterForNewCallEvent(Listener target, int what)
    {
        mNewCallEvents.addElement(new Event(target, what, 0, 0, this));
    }

    /**
     * Removes only the first template for this target, so a listener that registered twice must
     * unregister twice.
     */
    public void UnregisterForNewCallEvent(Listener target)
    {
        int size = mNewCallEvents.size();
        for (int i = 0; i < size; i++)
        {
            if (((Event)mNewCallEvents.elementAt(i)).getListener() == target)
            {
                mNewCallEvents.removeElementAt(i);
                break;
            }
        }
    }

    public void RegisterForCallLogChangedEvent(Listener target, int what)
    {
        mCallLogChangedEvents.addElement(new Event(target, what, 0, 0, this));
    }

    public void UnregisterForCallLogChangedEvent(Listener target)
    {
        int size = mCallLogChangedEvents.size();
        for (int i = 0; i < size; i++)
        {
            if (((Event)mCallLogChangedEvents.elementAt(i)).getListener() == target)
            {
                mCallLogChangedEvents.removeElementAt(i);
                break;
            }
        }
    }

    public void RegisterForCallTerminatedEvent(Listener target, int what)
    {
        mCallTerminatedEvents.addElement(new Event(target, what, 0, 0, this));
    }

    public void UnregisterForCallTerminatedEvent(Listener target)
    {
        int size = mCallTerminatedEvents.size();
        for (int i = 0; i < size; i++)
        {
            if (((Event)mCallTerminatedEvents.elementAt(i)).getListener() == target)
            {
                mCallTerminatedEvents.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Hangs up one call, either the pending outgoing one or one in a slot, and removes it from
     * local state at once rather than waiting for the modem. CallInfo.ChangeStateHangup is then
     * given reason 1.
     */
    void CallInfoHangup(CallInfo toHangup)
    {
        // Proceeds only if the call is the pending outgoing one with mLine -1, or it occupies its
        // own slot; a stale or already removed CallInfo is ignored.
        if (((toHangup.mLine != -1) || (mPendingOutgoing != toHangup)) && ((toHangup.mLine < 0) || (mLines[toHangup.mLine] != toHangup)))
        {
            DEBUG.p("WARN: DevicePhoneController: mLines [toHangup.mLine] != toHangup");
            return;
        }
        // A state 0 call is refused rather than hung up; UpdateCallList(2) then clears its slot.
        if (toHangup.mCallState == 0 ) 
        {
            RefuseIncomingCall();
            UpdateCallList(2);
        }
        else if ((toHangup.mCallState == 1) || (toHangup.mCallState == 2) || (toHangup.mCallState == 3) )
        {
            try
            {
                // When this is the only call, hang up with line -1 rather than the call's own
                // line. Event 8 (kEventHangupDone) arrives later and triggers a reconcile.
                if (mCountInProgressCalls == 1)
                {
                    mPhone.HangupAsync(-1, new Event(this, 8));
                }
                else
                {
                    mPhone.HangupAsync(toHangup.mLine, new Event(this, 8));
                }
            }
            catch (PhoneException pe)
            {
                // For a state 1 call whose per-line hangup failed, retry with line -1; other
                // states only log.
                if (toHangup.mCallState == 1)
                {
                    try
                    {
                        mPhone.HangupAsync(-1, new Event(this, 8));
                    }
                    catch (PhoneException pe2)
                    {
                        DEBUG.p("CallInfoHangup: Caught phone exception " + pe2);
                    }
                }
                else
                {
                    DEBUG.p("CallInfoHangup: Caught phone exception " + pe);
                }
            }
            // Clearing the pending call or slot now and dropping the count keeps the UI consistent
            // before the async hangup completes. The later reconcile then finds nothing to remove.
            if (mPendingOutgoing == toHangup)
            {
                mPendingOutgoing = null;
                UpdateCountInProgressCalls(mCountInProgressCalls - 1, false);
            }
            else if (mLines[toHangup.mLine] != null)
            {
                mLines[toHangup.mLine] = null;
                UpdateCountInProgressCalls(mCountInProgressCalls - 1, false);
            }
        }
        else
        {
            DEBUG.p("WARN: DevicePhoneController: toHangUp in improper state: " + toHangup.mCallState);
            return;
        }
        toHangup.ChangeStateHangup(1);
    }

    /**
     * Runs the end-of-call chain: listeners first, then the call log entry, then the log-changed
     * broadcast and the service event log.
     */
    void CallInfoCallTerminated(CallInfo direct)
    {
        BroadcastCallTerminated(direct);
        CallLog.GetCallLog().AddCallInfo(direct);
        BroadcastCallLogChanged();
        ServiceEventLogger.log("Phone", direct.toString());
    }

    /**
     * Acts only on a state 2 call. A multiparty member uses HoldAllExcept with its line; a single
     * call uses the hold-active or pick-up-held swap.
     */
    void CallInfoHold(CallInfo call)
    {
        try
        {
            if (call.mCallState == 2)
            {
                if (call.mMultiParty != null)
                {
                    mPhone.HoldAllExcept(call.mLine);
                }
                else
                {
                    mPhone.HoldActivePickupHeld();
                }
            }
        }
        catch (PhoneException pe)
        {
            DEBUG.p("CallInfoHold: Caught PhoneException " + pe);
        }
        UpdateCallList(2);
    }

    /**
     * Uses HoldAllExcept with the call's line, leaving that line as the one not held, and then
     * re-reads the call list.
     */
    void CallInfoResume(CallInfo call)
    {
        try
        {
            mPhone.HoldAllExcept(call.mLine);
        }
        catch (PhoneException pe)
        {
            DEBUG.p("CallInfoHold: Caught PhoneException " + pe);
        }
        UpdateCallList(2);
    }

    /**
     * Refuses a call only when it still occupies its slot and is in state 0; otherwise it asserts
     * and does nothing.
     */
    void CallInfoRefuse(CallInfo toRefuse)
    {
        if ((mLines[toRefuse.mLine] != toRefuse) || (toRefuse.mCallState != 0))
        {
            DebugUtils.Assert(false, "DevicePhoneController.TriggerUDUB: BaseCall in incorrect state");
            return;
        }
        RefuseIncomingCall();
        UpdateCallList(2);
    }

    /**
     * A state 2 conference is ended with the hang-up-active or pick-up-held command; in any other
     * state, all held calls are ended.
     */
    void MultiPartyHangup(MultiPartyCall call)
    {
        try
        {
            if (call.mCallState == 2)
            {
                mPhone.HangupActivePickupHeld();
            }
            else
            {
                mPhone.HangupCallsOnHold();
            }
        }
        catch (PhoneException pe)
        {
            DEBUG.p("CallInfoHold: Caught PhoneException " + pe);
        }
        UpdateCallList(2);
    }

    /**
     * Only a state 2 conference is swapped to hold; a state 3 one is left as is and just
     * reconciled.
     */
    void MultiPartyHold(MultiPartyCall call)
    {
        try
        {
            if (call.mCallState == 2)
            {
                mPhone.HoldActivePickupHeld();
            }
        }
        catch (PhoneException pe)
        {
            DEBUG.p("CallInfoHold: Caught PhoneException " + pe);
        }
        UpdateCallList(2);
    }

    /**
     * Resume swaps the held conference back only when it is in state 3, using the same swap
     * command as MultiPartyHold.
     */
    void MultiPartyResume(MultiPartyCall call)
    {
        try
        {
            if (call.mCallState == 3)
            {
                mPhone.HoldActivePickupHeld();
            }
        }
        catch (PhoneException pe)
        {
            DEBUG.p("CallInfoHold: Caught PhoneException " + pe);
        }
        UpdateCallList(2);
    }

    /**
     * Entry point for modem notifications, async completions and IPC requests. Most cases end in
     * UpdateCallList with reason 2; BUSY passes 0 and the -33 case passes 1. Returns true for
     * every type it handles.
     */
    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
            // IPC requests for the provider registered in the constructor with what 2. The
            // usb_data bytes are sent to the modem as a raw AT command.
            case -45:
            case -44:
                if (e.what != 2)
                    return true;
                IPCIncoming iincoming = (IPCIncoming)e.argument;
                IPCMessage message = iincoming.getMessage();
                mPhone.DebugSendATCommand(new String(message.findByteArray("usb_data")));
                return true;
            // Dial completion (kEventDialComplete). An ATDriverError while a call is pending marks
            // it with hangup reason 4, so the following reconcile ends it with that reason; error
            // code 1 also goes to the no-service handler.
            case 2:
                if ((e.argument != null) && ((e.argument instanceof ATDriverError)) && (mPendingOutgoing != null))
                {
                    DEBUG.p("Exception occurd during Dial");
                    mPendingOutgoing.mHangupReason = 4;
                    if (((ATDriverError)e.argument).mCode == 1)
                    {
                        NoServiceErrorHandler.AlertHandleError(1);
                    }
                }
                UpdateCallList(2);
                return true;
            case 3:
                UpdateCallList(2);
                return true;
            case 0:
                UpdateCallList(2);
                return true;
            case 1:
                UpdateCallList(2);
                return true;
            // BUSY reconciles with reason 0, so lines missing from the modem's list are ended with
            // ChangeStateHangup(2) instead of 0.
            case 5:
                DEBUG.p("PhoneController: got BUSY");
                UpdateCallList(0);
                return true;
            // Parses the first integer of the +CGURC line and reconciles only for status 0 while
            // more than one call is counted; a line without a value is ignored.
            case 6:
                try
                {
                    Integer status = (Integer)ATDriver.parseResponseLine("i", (String)e.argument).elementAt(0);
                    if ((status.intValue() == 0) && (mCountInProgressCalls > 1))
                    {
                        UpdateCallList(2);
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                }
                return true;
            // Reconciles with reason 1, under which UpdateCallList keeps slots whose call is
            // missing from the modem list instead of ending them.
            case -33:
                UpdateCallList(1);
                return true;
            // +CSSU reconciles only when its first integer is 5; other codes and empty lines are
            // ignored.
            case 7:
                try
                {
                    Integer status = (Integer)ATDriver.parseResponseLine("i", (String)e.argument).elementAt(0);
                    if (status.intValue() == 5)
                    {
                        UpdateCallList(2);
                    }
                }
                catch (ArrayIndexOutOfBoundsException ex)
                {
                }
                return true;
            case 8:
                UpdateCallList(2);
                return true;
            // +CREG reports can arrive with no call up, so reconciling is skipped unless a call is
            // counted.
            case 4:
                if (mCountInProgressCalls > 0)
                {
                    UpdateCallList(2);
                }
                return true;
            // MMI commands that had to run before a dial have finished. The lock is released
            // first, because UpdateCallList would otherwise return at once.
            case 9:
                Telephone.sMe.StopPleaseWait();
                AsyncResult result = (AsyncResult)e.argument;
                // Release pairs with the increment in InternalInitiateCall. If the pending call
                // was hung up meanwhile, just reconcile; on error mark reason 4 so the reconcile
                // ends it; otherwise place the dial now.
                mLockUpdateCallList -= 1;
                if (mPendingOutgoing == null)
                {
                    UpdateCallList(2);
                }
                else if (result.mError != null)
                {
                    mPendingOutgoing.mHangupReason = 4;
                    UpdateCallList(2);
                }
                else
                {
                    mPhone.Dial(mPendingOutgoing.mDialedNumber, new Event(this, 2));
                }
                return true;
            case 10:
                Telephone.sMe.StopPleaseWait();
                return true;
        }
        return false;
    }

    /**
     * Starts an outgoing call. Any MMI codes are split off first; with no number left, only the
     * codes run. A pending CallInfo is counted and announced before the modem reports the call,
     * and UpdateCallList later adopts it into the slot the modem assigns.
     */
    private final CallInfo InternalInitiateCall(String dialString, boolean vmbCall)
    {
        // Only one call can be in the dialing stage; a second request returns null without
        // alerting.
        if (mPendingOutgoing != null)
        {
            DEBUG.p("PhoneController: Error: InitiateCall called while initiating a call");
            return null;
        }
        if (GetCountInProgressCalls() == 6)
        {
            NotificationManager.systemAlertNotify(Telephone.sMe.getAlert(273, this));
            return null;
        }
        String filtered = PhoneUtils.filterStringForDial(dialString);
        // On radios reporting feature 0, a number made only of zeros, with an optional leading
        // plus, is blocked. For example "00" and "+0" are blocked, "+" alone is also blocked
        // because the loop never runs, and "+01" is allowed.
        if (Hardware.getPhoneInterface().doesRadioSupportFeature(0))
        {
            char c = filtered.charAt(0);
            if ((c == '0') || (c == '+'))
            {
                boolean dialing0SOS = true;
                int l = filtered.length();
                for (int i = c == '+' ? 1 : 0; (i < l) && (dialing0SOS); i++)
                {
                    if (filtered.charAt(i) != '0')
                    {
                        dialing0SOS = false;
                    }
                }
                if (dialing0SOS)
                {
                    DEBUG.p("Phone: User tried to dial '0' on an old radio build.  Operation canceled.  See Bug #7753");
                    NotificationManager.systemAlertNotify(Telephone.sMe.getAlert(274, this));
                    return null;
                }
            }
        }
        Unmute();
        Vector mmiCodes = new Vector();
        // SplitMMICodes fills mmiCodes and returns the remaining number.
        String number = MMIInfo.SplitMMICodes(filtered, mmiCodes);
        // Only MMI codes were entered, so they run with a please-wait indicator; event 10 stops
        // it, and no call is created.
        if (number.length() == 0)
        {
            Telephone.sMe.StartPleaseWait();
            MMIFunctions.Instance().ExecuteMMICommands(mmiCodes, new Event(this, 10), false);
            return null;
        }
        CallInfo call = mPendingOutgoing = new CallInfo(dialString, number, vmbCall);
        // The UpdateCallList lock stays held until event 9 arrives. That keeps reconciles
        // triggered meanwhile from ending the pending call before it is dialed.
        if (mmiCodes.size() > 0)
        {
            mLockUpdateCallList += 1;
            MMIFunctions.Instance().ExecuteMMICommands(mmiCodes, new Event(this, 9), true);
        }
        else
        {
            mPhone.Dial(mPendingOutgoing.mDialedNumber, new Event(this, 2));
        }
        // The count rises now, while the call is still pending, so audio muting and status events
        // start before the modem lists the call.
        UpdateCountInProgressCalls(mCountInProgressCalls + 1, false);
        BroadcastNewPendingCall();
        return call;
    }

    /**
     * With a single call, hangs up with line -1; with others up, uses the modem's refuse command
     * so the other calls are left alone.
     */
    private final void RefuseIncomingCall()
    {
        try
        {
            if (mCountInProgressCalls == 1)
            {
                mPhone.Hangup(-1);
            }
            else
            {
                mPhone.RefuseIncomingCall();
            }
        }
        catch (PhoneException localPhoneException) {}
    }

    /**
     * Rebuilds local call state from the modem's call list. The reason decides what happens to
     * known calls the modem no longer lists: 0 ends them with ChangeStateHangup(2), 2 with
     * ChangeStateHangup(0), and 1 keeps them. Afterwards it recomputes the counts, the multiparty
     * call, the separated call, polling and the Can* flags.
     */
    void UpdateCallList(int reason)
    {
        // Re-entry and the MMI lock are both asserted and then also checked, so a call in either
        // situation returns without touching state.
        DebugUtils.Assert(!mDebugIsInUpdateCallList, "UpdateCallList is not re-enterant!");
        if (mDebugIsInUpdateCallList)
        {
            return;
        }
        DebugUtils.Assert(mLockUpdateCallList == 0, "Called UpdateCallList when locked!");
        if (mLockUpdateCallList != 0)
        {
            return;
        }
        mDebugIsInUpdateCallList = true;
        try
        {
            DriverCallInfo[] activeCalls = null;
            try
            {
                activeCalls = mPhone.GetActiveCallInfos();
            }
            catch (PhoneException pe)
            {
                // Error codes 8 and 7 are treated as an empty call list, so every slot is ended
                // under reason 0 or 2. Any other error leaves all state unchanged.
                if (pe.mCode == 8)
                {
                    activeCalls = new DriverCallInfo[0];
                }
                else if (pe.mCode == 7)
                {
                    activeCalls = new DriverCallInfo[0];
                }
                else
                {
                    return;
                }
            }
            // Spreads calls into an array indexed by modem index minus one, sized from the last
            // entry's index; this relies on the list ascending by index from 1. For example,
            // indexes 1 and 3 give length 3 with slot 1 null.
            if (activeCalls.length > 0)
            {
                DriverCallInfo[] sortedActiveCalls = new DriverCallInfo[activeCalls[(activeCalls.length - 1)].index];
                for (int i = 0; i < activeCalls.length; i++)
                {
                    sortedActiveCalls[(activeCalls[i].index - 1)] = activeCalls[i];
                }
                activeCalls = sortedActiveCalls;
            }
            for (int i = 0; i < mLines.length; i++)
            {
                // The first call the modem marks as multiparty creates the MultiPartyCall object,
                // before the CallInfo objects are updated.
                if ((mMultiParty == null) && (i < activeCalls.length) && (activeCalls[i] != null) && (activeCalls[i].isMpty))
                {
                    mMultiParty = new MultiPartyCall();
                }
                if ((i < activeCalls.length) && (activeCalls[i] != null))
                {
                    // Same call still in this slot, so its CallInfo is refreshed in place.
                    if ((mLines[i] != null) && (activeCalls[i] != null) && (mLines[i].IsSameCall(activeCalls[i])))
                    {
                        mLines[i].Update(activeCalls[i]);
                    }
                    else
                    {
                        // A different call now occupies this index, so the old CallInfo is ended
                        // with reason 0 before the slot is reused.
                        if (mLines[i] != null)
                        {
                            mLines[i].ChangeStateHangup(0);
                            mLines[i] = null;
                        }
                        // The pending outgoing call is matched here and moves into the slot; it
                        // takes the slot index as its line.
                        if ((mPendingOutgoing != null) && (mPendingOutgoing.IsSameCall(activeCalls[i])))
                        {
                            mLines[i] = mPendingOutgoing;
                            mPendingOutgoing = null;
                            mLines[i].mLine = i;
                            mLines[i].Update(activeCalls[i]);
                            continue;
                        }
                        // Only mode 0 calls get a CallInfo; any other mode hangs up every call
                        // with line -1.
                        if (activeCalls[i].mode != 0)
                        {
                            DEBUG.p("PhoneController: refusing non-voice call");
                            try
                            {
                                mPhone.Hangup(-1);
                            }
                            catch (PhoneException localPhoneException1) {}
                        }
                        else
                        {
                            // The boolean tells the new CallInfo whether calls were already
                            // counted; that count still includes any pending outgoing call.
                            mLines[i] = new CallInfo(activeCalls[i], mCountInProgressCalls != 0);
                            BroadcastNewCall(i);
                        }
                    }
                }
                else if (mLines[i] != null)
                {
                    switch (reason)
                    {
                        case 0:
                            mLines[i].ChangeStateHangup(2);
                            mLines[i] = null;
                            break;
                        case 2:
                            mLines[i].ChangeStateHangup(0);
                            mLines[i] = null;
                    }
                }
            }
            // A pending call the modem did not list is dropped under reason 0 or 2 but kept under
            // reason 1. Event 9 depends on this: an errored pre-dial MMI is ended by its reconcile
            // with reason 2.
            if (mPendingOutgoing != null)
            {
                switch (reason)
                {
                    case 0:
                        mPendingOutgoing.ChangeStateHangup(2);
                        mPendingOutgoing = null;
                        break;
                    case 2:
                        mPendingOutgoing.ChangeStateHangup(0);
                        mPendingOutgoing = null;
                }
            }
            int callCount = 0;
            boolean haveMpty = false;
            boolean existsSingle = false;
            boolean callWaiting = false;
            boolean callConnecting = false;
            // The separated call is recomputed from scratch: the last slot outside the conference.
            // It is cleared below when no conference member exists.
            mSeparatedCall = null;
            for (int i = 0; i < mLines.length; i++)
            {
                if (mLines[i] == null)
                    continue;
                callCount++;
                if (mLines[i].mCallState == 1)
                {
                    callConnecting = true;
                }
                if (mLines[i].mCallState == 0)
                {
                    callWaiting = true;
                }
                haveMpty = (haveMpty) || (mLines[i].mMultiParty != null);
                existsSingle = (existsSingle) || (mLines[i].mMultiParty == null);
                if (mLines[i].mMultiParty != null)
                    continue;
                mSeparatedCall = mLines[i];
            }
            if (!haveMpty)
            {
                mSeparatedCall = null;
            }
            // With no member left, the conference gets a final Update and is dropped.
            if ((!haveMpty) && (mMultiParty != null))
            {
                mMultiParty.Update();
                mMultiParty = null;
            }
            else if (mMultiParty != null)
            {
                mMultiParty.Update();
            }
            // Passes true only when the single call is in state 0.
            UpdateCountInProgressCalls(callCount, (callWaiting) && (callCount == 1));
            // Keeps the timer running while any call is in state 0 or 1 and stops it otherwise.
            if ((callWaiting) || (callConnecting))
            {
                mPolling = true;
                mUpdateTimer.start();
            }
            else
            {
                mPolling = false;
                mUpdateTimer.stop();
            }
            boolean canMakeCall = false;
            // Blocks new calls while any call is in state 0 or 1, or while two separate call
            // groups exist. For example, one active and one held single call block it; a lone
            // active call or a conference alone does not.
            canMakeCall = (callWaiting) || (callConnecting) || ((haveMpty) && (existsSingle)) || ((existsSingle) && (callCount > 1));
            mCanMakeNewCall = (!canMakeCall);

            mHasCallInConnecting = callConnecting;
            return;
        }
        finally
        {
            mDebugIsInUpdateCallList = false;
        }
    }

    /**
     * Reports voice status to the phone interface on every call, then acts only when the count
     * changes. 0 to nonzero starts voice activity and mutes volume channels 4 and 5 unless already
     * muted; nonzero to 0 undoes it. Other changes only broadcast the new count.
     */
    private final void UpdateCountInProgressCalls(int count, boolean noActiveCall)
    {
        int oldCount = mCountInProgressCalls;
        // The first flag is the caller's state-0-only-call signal; the second is true only when
        // calls exist and that flag is false.
        Hardware.getPhoneInterface().voiceStatusChanged(noActiveCall, (!noActiveCall) && (count > 0));
        if (count == mCountInProgressCalls)
        {
            return;
        }
        mCountInProgressCalls = count;
        EventManager.processEvent(new Event(-52, mCountInProgressCalls));
        NetworkStatus.instance().sendEvent(new Event(1200, 0, mCountInProgressCalls));
        if (oldCount == 0)
        {
            Hardware.beginVoiceActivity();
            mAudioMutedAtStart = VolumeManager.isMuted(4);
            if (!mAudioMutedAtStart)
                VolumeManager.mute(4);
            mAudioKeysMutedAtStart = VolumeManager.isMuted(5);
            if (!mAudioKeysMutedAtStart)
                VolumeManager.mute(5);
        }
        else
        {
            // A change between two nonzero counts, such as 2 to 1, ends here after the broadcasts.
            if (mCountInProgressCalls != 0) return;
            Hardware.endVoiceActivity();
            Service.clearConnectionErrorOfType(18);
            Service.wakeupFromExpBackoff(true);
            if (!mAudioMutedAtStart)
                VolumeManager.unmute(4);
            if (!mAudioKeysMutedAtStart)
                VolumeManager.unmute(5);
        }
    }

    /**
     * Iterates over a clone of the registrations, so listeners added or removed during delivery do
     * not disturb the loop. Each copy carries the CallInfo from the given line.
     */
    protected void BroadcastNewCall(int line)
    {
        Vector newCallEventsCopy = (Vector) mNewCallEvents.clone();
        int size = newCallEventsCopy.size();
        for (int i = 0; i < size; i++)
        {
            Event e = new Event((Event)newCallEventsCopy.elementAt(i));
            e.argument = mLines[line];
            sendEvent(new Event(e));
        }
    }

    /**
     * Sends each registered new-call template with the pending outgoing call as argument, from the
     * same list BroadcastNewCall uses.
     */
    protected void BroadcastNewPendingCall()
    {
        int size = mNewCallEvents.size();
        for (int i = 0; i < size; i++)
        {
            Event e = new Event((Event)mNewCallEvents.elementAt(i));
            e.argument = mPendingOutgoing;
            e.sendToTarget();
        }
    }

    protected void BroadcastCallLogChanged()
    {
        int size = mCallLogChangedEvents.size();
        for (int i = 0; i < size; i++)
        {
            Event e = new Event((Event)mCallLogChangedEvents.elementAt(i));

            e.sendToTarget();
        }
    }

    protected void BroadcastCallTerminated(CallInfo direct)
    {
        int size = mCallTerminatedEvents.size();
        for (int i = 0; i < size; i++)
        {
            Event e = new Event((Event)mCallTerminatedEvents.elementAt(i));
            e.argument = direct;
            e.sendToTarget();
        }
    }

    public static void ShowErrorAlert(String title, String message)
    {
        StandardAlertWindow window = new StandardAlertWindow(title, message);
        window.show();
    }

    /**
     * Resets scalar state to idle: no calls, not muted, new calls allowed, lock and re-entry guard
     * clear.
     */
    private final void initFields()
    {
        mPendingOutgoing = null;
        mCountInProgressCalls = 0;
        mAudioMutedAtStart = false;
        mAudioKeysMutedAtStart = false;
        mDebugIsInUpdateCallList = false;
        mLockUpdateCallList = 0;
        mMuted = false;
        mPolling = false;
        mCanMakeNewCall = true;
        mHasCallInConnecting = false;
    }

    /**
     * Builds the slots, timer and listener lists, then subscribes to modem notifications. RING and
     * +CCWA share event 0, and NO CARRIER and NO DIALTONE share event 1.
     */
    PhoneController()
    {
        initFields();
        mLines = new CallInfo[6];
        mUpdateTimer = new Timer(250, false, this);
        mNewCallEvents = new Vector();
        mCallLogChangedEvents = new Vector();
        mCallTerminatedEvents = new Vector();
        Phone phone = Hardware.getPhoneInterface();
        phone.registerForUnsolicited("RING", this, 0);
        phone.registerForUnsolicited("+CCWA", this, 0);
        phone.registerForUnsolicited("NO CARRIER", this, 1);
        
        phone.registerForUnsolicited("BUSY", this, 5);
        phone.registerForUnsolicited("NO DIALTONE", this, 1);
        phone.registerForUnsolicited("+CGURC", this, 6);
        phone.registerForUnsolicited("+CSSU", this, 7);
        phone.registerForUnsolicited("+CREG", this, 4);
        mPhone = ModemDriver.Get();
        // The stub driver gets a back-reference to this controller.
        if ((mPhone instanceof StubModemDriver))
        {
            ((StubModemDriver)mPhone).mPhoneController = this;
        }
        // A modem reset delivers event 3, which triggers a reconcile.
        mPhone.RegisterResetEvent(new Event(this, 3));
        // IPC requests to the "modem" provider arrive with what 2, handled by the IPC case in
        // receiveEvent.
        Registrar.registerProvider("modem", this, 2);
    }
}
