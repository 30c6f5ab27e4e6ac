package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Hardware;
import danger.ui.IconGallery;
import danger.ui.StandardAlertWindow;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

//////////////////////////////////////////////////////////////////////

class CallInfo extends BaseCall {
    /**
     * Used only by Unserialize, which fills the fields straight from the archived record.
     */
    private CallInfo() {}
    
    /**
     * Outgoing call placed from this handset. mLine stays -1 because no driver line index is known
     * yet.
     */
    CallInfo(String pNumber, String dialedNumber, boolean isVM) {
	mLine = -1;
	
	// set the state before starting the POST dial
	mCallState = 1;
	
	mPhoneNumber = pNumber;
	mDialedNumber = dialedNumber;
	
	// Characters after the dialable part are held back and sent as DTMF by NextPostDialChar once
	// the call reaches state 2.
	mDTMFPostDial = PhoneUtils.extractPostDialString(pNumber);
	mIsVoiceMail = isVM;
	
	// init the other params
	mCallStart = new Date();
	mCallStartMSec = Hardware.getSystemTime();
	mLengthSeconds = 0;
	mIsIncoming = false;
	
	// Voicemail skips the contact lookup, so ringtone and contact info are marked ready here.
	if (mIsVoiceMail) {
	    // voicemail stuff should not be changeable
	    mRingToneValid = true;
	    mHasContactInfo = true;
	    
	    // set the icon
	    mIconLarge = PhoneBitmaps.Get(14);
	    mIconMed = PhoneBitmaps.Get(15);
	} else if (mPhoneNumber != null)
		QueryForContactName(false);
    }
    
    /**
     * Call reported by the driver. dciState.index is 1-based and mLine is 0-based; for example,
     * index 1 gives mLine 0, and GetMMILineID turns it back into 1.
     */
    CallInfo(DriverCallInfo dciState, boolean isCallWaiting) {
	mLine = dciState.index - 1;
	
	SetStateToDCIState(dciState.state);
	mPhoneNumber = dciState.number;
	mDialedNumber = dciState.number;
	
	mIsVoiceMail = false;
	mCallStart = new Date();
	mCallStartMSec = Hardware.getSystemTime();
	mLengthSeconds = 0;
	
	mIsIncoming = dciState.isMT;
	mIsCallWaiting = isCallWaiting;
	
	// are we a part of a MultiParty call?
	if (dciState.isMpty) {
	    mMultiParty = PhoneController.sPhoneControllerInstance.GetMultiPartyCall();
	    mMultiParty.AddCall(this);
	}
	
	// timer that fires the query timeout event
	new TimerWrapper(this, kEventQueryTimeout, kQueryTimeoutMsecs, false).Start();
	
	// find this guy in the PIM DB
	QueryForContactName(true);
    }
    
    
    // tests to see if dciState is the same as the internal state.
    // this is a call ID-- the simple test (based on if this call exists on this line).
    boolean IsSameCall(DriverCallInfo dciState) {
	// test whether callers are the same
	return ((dciState.isMT == mIsIncoming) && 
		((mDialedNumber == dciState.number) ||
		 StringUtils.equalsHandleNulls(mDialedNumber, dciState.number)));
    }
    
    
    
    /**
     * Safe to call more than once: a call already in state 4 returns at once, and only the first
     * nonzero hangup reason is kept.
     */
    void ChangeStateHangup(int hangupReason) {
	///////////////////////////////////////////////////////////
	// already hung up; nothing more to do
	if (mCallState == 4) {
	    return;
	}
	///////////////////////////////////////////////////////////
	// do the archive storing
	
	// first set the hangup reason, but only if not already set previously.
	if (mHangupReason == 0)
	    mHangupReason = hangupReason;
	
	// then marshal everything into place
	if (mCallState != 0) {
	    // The hangup sound plays only for calls that got past state 0; an unanswered call ends
	    // silently.
	    switch (mHangupReason) {
	    case 0:
	    case 3:
	    case 4:
		Meta.play(1879048270);
		break;
	    case 1:
		Meta.play(1879048268);
		break;
	    }
	}

	// Length comes from mCallStartMSec, which Update resets on connect, so dialing time is not
	// counted. For example, 65400 ms gives 65 s, because integer division drops the remainder.
	if (mCallState == 0)
	    mCallState = 5; // unanswered calls are marked missed and keep no length
	else {
	    if (mCallState == 1)
		mLengthSeconds = 0;
	    else
		mLengthSeconds = (Hardware.getSystemTime() - mCallStartMSec) / 1000;
    
	    mCallState = 4;
	}
	
	// tell our multiparty group that we're dead
	if (mMultiParty != null)
	    mMultiParty.RemoveCall(this);
	
	// The pause prompt is shared, so it is hidden only when it belongs to this call.
	if ((this == sAlertCallInfo) && (sAlert != null))
	    sAlert.hide();
	
	///////////////////////////////////////////////////////////
	// finally update the other listeners
	// inform our guy and everyone else that this call is kaput
	PhoneController.sPhoneControllerInstance.CallInfoCallTerminated(this);
	
	BroadcastCallState();
    }
    
    
    // state update
    void Update(DriverCallInfo dciState) {
	boolean needBcast = false;
	
	// update the state, and broadcast if it has changed
	int II, oldState = mCallState;
	II = 0;
	// Driver codes that SetStateToDCIState does not know leave mCallState unchanged, so no
	// broadcast happens.
	SetStateToDCIState(dciState.state);
	if ((II != 0) || (mCallState != oldState))
	    needBcast = true;
	
	// The group's state follows whichever member was updated last.
	if (mMultiParty != null)
	    mMultiParty.mCallState = mCallState;
	
	// handle adding this guy to a multiparty group
	if ((mMultiParty == null) && dciState.isMpty) {
	    mMultiParty = PhoneController.sPhoneControllerInstance.GetMultiPartyCall();
	    mMultiParty.AddCall(this);
	    needBcast = true;
	} else
	    // handle removing this guy from a multiparty group
	    if ((mMultiParty != null) && !dciState.isMpty) {
		mMultiParty.RemoveCall(this);
		mMultiParty = null;
		needBcast = true;
	    }
	
	// first time in CONNECTED state?
	if ((oldState == 1)	 &&
	    (mCallState != oldState) 	 &&
	    (mCallState == 2)) {
	    // record the time so we can track durations
	    mCallStart = new Date();
	    mCallStartMSec = Hardware.getSystemTime();
	    // Post-dial digits may only start on the first move from 1 to 2; NextPostDialChar does
	    // nothing in any other state.
	    NextPostDialChar();  
	}
	
	// check for phone number updates/corrections
	if (!StringUtils.equalsHandleNulls(mDialedNumber, dciState.number)) {
	    mPhoneNumber = dciState.number;
	    mDialedNumber = mPhoneNumber;
	    needBcast = true;
	    
	    // A corrected number needs a new lookup; no ringtone is requested because the call is
	    // already past ringing.
	    QueryForContactName(false);
	}
	
	// if necessary, broadcast this to our delegate-observers
	if (needBcast)
	    BroadcastCallState();
    }
    
    public int GetMMILineID() {
	// 1-based line id
	return mLine + 1;
    }
    
    /**
     * A single call is never the group itself; IsMemberOfMultiParty says whether it belongs to
     * one.
     */
    public boolean IsMultiParty() {
	return false;
    }
    public boolean IsMemberOfMultiParty() {
	return (mMultiParty != null) ? true : false;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // convenience interface routing functions
    public void Hangup()
    {
	PhoneController.sPhoneControllerInstance.CallInfoHangup(this);
    }
    public void Hold()
    {
	PhoneController.sPhoneControllerInstance.CallInfoHold(this);
    }
    public void Resume()
    {
	PhoneController.sPhoneControllerInstance.CallInfoResume(this);
    }
    public void RefuseCall()
    {
	PhoneController.sPhoneControllerInstance.CallInfoRefuse(this);
    }
    
    public void SetDTMFPostDialEvent(Listener listen, int type) {
	mPostDialEventL = listen;
	mPostDialEventT = type;
    }
    
    ///////////////////////////////////////////////////////////////////////
    // Archive interaction
    public byte[] Serialize() throws IOException {
	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	ObjectOutputStream dout = new ObjectOutputStream(byteStream);
	
	// write the info that defines this record
	dout.writeInt(kCurrentVersion);
	
	// boolean encoding
	byte flags = 0;
	flags |= IsIncoming() ? kIncomingMask : 0;
	flags |= mIsVoiceMail ? kIsVMMask : 0;
	flags |= (mCallState == 5) ? kIsMissedMask : 0;
	dout.writeByte(flags);
	
	// Only the start time, length, number and three flags are archived; the line, hangup reason
	// and contact data are not.
	dout.writeInt(mCallStart.getUnixTimeGMT());
	dout.writeInt(mLengthSeconds);
	dout.writeString((mPhoneNumber == null) ? "" : mPhoneNumber);
	
	return byteStream.toByteArray();
    }
    
    public static CallInfo Unserialize(byte[] data) throws IOException, ObjectFormatException {
	ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
	ObjectInputStream  din  = new ObjectInputStream(byteStream);
	
	// version 
	int version = din.readInt();
	// Any other version is rejected; CallLog then drops the record.
	if (version != kCurrentVersion)
	    throw new ObjectFormatException("expects v" + kCurrentVersion + "got v" + version);
	
	int flags = din.readByte();
	CallInfo pNewCI = new CallInfo();
	
	// decode
	pNewCI.mIsIncoming = ((flags & kIncomingMask) != 0);
	pNewCI.mIsVoiceMail = ((flags & kIsVMMask) != 0);
	// ask-if missed
	pNewCI.mCallState = (pNewCI.IsIncoming() && ((flags & kIsMissedMask) != 0)) ? 5 : 4;
	
	pNewCI.mCallStart = new Date(din.readInt());
	pNewCI.mLengthSeconds = din.readInt();
	
	pNewCI.mPhoneNumber = din.readString();
	pNewCI.mDialedNumber = PhoneUtils.filterStringForDial(pNewCI.mPhoneNumber);
	
	// Serialize writes "" for a missing number, so a loaded record never has a null mPhoneNumber;
	// an empty one skips the lookup.
	if (pNewCI.mPhoneNumber.length() > 0)
	    pNewCI.QueryForContactName(false);
	
	return pNewCI;
    }
    
    public String toString() {
	return (IsIncoming() ? "Incoming Call" : "Outgoing Call") +
	    " started [" + ((mCallStart == null) ? 
			    "unk" : (mCallStart.getShortDateString() + ' ' + mCallStart.getTimeString())) +
	    "] length:" + mLengthSeconds +
	    " hangupReason: " + kHangupReasonStrings[mHangupReason] +
	    " state: " + kCallStateStrings[mCallState];
    }
    
    ///////////////////////////////////////////////////////////////////////
    // event handling
    public boolean receiveEvent(Event e) {
	switch (e.type) {
	case kEventQueryComplete:
	    HandleContactQueryResponse((IPCMessage)e.argument, false);
	    return true;
	    
	case kEventQueryRingtoneComplete:
	    HandleContactQueryResponse((IPCMessage)e.argument, true);
	    // With no match, the lookup is repeated without a ringtone. That call clears
	    // mRingToneValid, so it must be set back afterwards.
	    if (!mHasContactInfo) {
		QueryForContactName(false);
		mRingToneValid = true;
	    }
	    
	    return true;
	    
	case kEventQueryTimeout:
	    // no response yet: fall back to the default ringtone
	    if (!mRingToneValid)
		HandleContactQueryResponse(null, true);
	    return true;    	
	case kEventDTMFPlayed:
	case kEventPostDialTimer:
	    NextPostDialChar();
	    return true;
	    
	case kEventWaitPromptCancel:
	    // Cancel drops every remaining post-dial character.
	    mDTMFPostDial = null;
	    mPostDialTimer = null;
	    sAlert = null;
	    sAlertCallInfo = null;
	    
	    return true;
	    
	case kEventWaitPromptOK:
	    sAlert = null;
	    sAlertCallInfo = null;
	    NextPostDialChar();
	    
	    return true;
	    
	case kEventContactUpdated:

	      QueryForContactName(false);

	    return true;
	}
	
	return super.receiveEvent(e);
    }
    
    ///////////////////////////////////////////////////////////////////////
    // class internals
    private final void HandleContactQueryResponse(IPCMessage resp, boolean fillRingtone) {
	// When a ringtone is requested, it is cleared first so a tone from an earlier reply is not kept when this reply has none.
	if (fillRingtone)
	    mRingTone = null;
	
	try {
	    // type == "full"-
	    // get the 1st entry
	    IPCMessage	resultParams = resp.findMessageArray("results")[0];
	    // Set once a first result exists, even if later fields are missing.
	    mHasContactInfo = true;
	    
	    // assume the result
	    mEntryName = resultParams.findString("displaystring");
	    if (StringUtils.isEmpty(mEntryName))
		mEntryName = null;
	    mEntryLabel = resultParams.findStringArray("phone-labels")[0];
	    
	    // The ringtone is taken only when both the id and the filter are present with type 1. An
	    // id of 0 falls through to the default.
	    if (fillRingtone &&
		// extract id
		(resultParams.findType("phone-ring-id") == 1) &&
		// and filter
		(resultParams.findType("phone-ring-filter") == 1)) {
		// record the resource ID
		int soundID = resultParams.findInt("phone-ring-id");
		if (soundID != 0)
		    mRingTone = new RingToneObject(soundID, resultParams.findInt("phone-ring-filter"));
	    }
	    
	    if (resultParams.findType("icon") == 1) {
		int iconID = resultParams.findInt("icon");
		// get the icons in all three sizes
		mIconLarge = IconGallery.getIcon(0, 0, iconID);
		mIconMed = IconGallery.getIcon(0, 1, iconID);
		mIconSmall = IconGallery.getIcon(0, 2, iconID);
	    }
	    
	    // basically, if you have no params, then you are at the "No match found" point.
	} catch(NullPointerException nullExcept) {
	    // no biggie if there aren't any parameters
	} catch(ArrayIndexOutOfBoundsException ioobExcept) {
	    // none. omit noise
	}
	
	// make sure we have _something_ to display here
	if (fillRingtone && (mRingTone == null)) {
	    // use the default
	    mRingTone = Telephone.sMe.GetDefaultCallRingtone();
	}
	mRingToneValid = true;
	
	// at this point, we have enough details to display the call...
	BroadcastCallState();
	
	// also update the delegate for MultiParty calls
	if (mMultiParty != null)
	    mMultiParty.BroadcastCallState();
    }
    
    private final void SetStateToDCIState(int dciState) {
	// Driver codes 2 and 3 both map to 1, and 4 and 5 both map to 0; other codes leave the state
	// as it is.
	switch(dciState) {
	case 0:
	    mCallState = 2;
	    break;
	case 1:
	    mCallState = 3;
	    break;
	case 2:	
	    mCallState = 1;
	    break;
	case 3:
	    mCallState = 1;
	    break;
	case 4:
	    mCallState = 0;
	    break;
	case 5:
	    mCallState = 0;
	    break;
	}
    }
    
    protected void QueryForContactName(boolean wantsRing) {
	if (mPhoneNumber == null) {
	    mRingToneValid = true;
	    mRingTone = Telephone.sMe.GetDefaultCallRingtone();
	    // no icon data
	    return;
	}
	
	String[] extraFields = wantsRing ? sRingtoneQueryAddFields : sNormalQueryAddFields;
	
	// get the ringtone from contacts
	IPCMessage		ipcRequest			= new IPCMessage();
	ipcRequest.addItem("type", "full");
	ipcRequest.addItem("queryfield", "phone");
	ipcRequest.addItem("query", mPhoneNumber);
	ipcRequest.addItem("addfields", extraFields);
	
	// send off the request
	mRingToneValid = false; // ringtone query is async
	mHasContactInfo = false;
	
	if (Registrar.sendMessage("Contacts", ipcRequest,
				  new Event(this, wantsRing ? kEventQueryRingtoneComplete : kEventQueryComplete)) == 0) {
	    // fall back to the default ringtone
	    mRingToneValid = true;
	    mRingTone = Telephone.sMe.GetDefaultCallRingtone();
	}
    }
    
    private final void NextPostDialChar() {
	// if no more characters, then do nothing
	if ((mDTMFPostDial == null) || (mDTMFPostDial.length() == 0) || (mCallState != 2)) {
	    mPostDialTimer = null;
	    mDTMFPostDial = null;
	    return;
	}
	
	// process the next nibble
	while (mDTMFPostDial.length() > 0) {
	    char chr = mDTMFPostDial.charAt(0);
	    mDTMFPostDial = mDTMFPostDial.substring(1);
	    
	    if (chr == ';') {
		// ';' waits for the user: OK continues with the rest, and Cancel discards it. The prompt
		// shows the remaining characters.
		sAlertCallInfo = this;
		sAlert = new StandardAlertWindow(Telephone.sMe.getString(115),
						 StringFormat.fromRsrc(116, mDTMFPostDial),
						 true);
		sAlert.setSystemDialog(true);
		sAlert.setBitmap(null);
		sAlert.setCancelButtonEvent(new Event(this, kEventWaitPromptCancel));
		sAlert.addFrameButton(0, null, 4, kEventWaitPromptOK, 0, null, '\02');
		sAlert.setListener(this);
		sAlert.show();
		
		break;
	    } else if (chr == ',') {
		// schedule a callback
		if (mPostDialEventL != null) {
		    Event evt = new Event(mPostDialEventL, mPostDialEventT);
		    evt.data = (int)chr;
		    sendEvent(evt);
		}
		
		// build the timer if none exists
		if (mPostDialTimer == null)
		    mPostDialTimer = new TimerWrapper(this, kEventPostDialTimer, kPauseDelayMsecs, false);
		mPostDialTimer.Start();
		
		break; // we're done once we've started the next timer
	    } else {
		// skip unknown dtmf chars
		char dtmf = PhoneUtils.convertCharToNumber(chr);
		// Characters that convert to 0 are skipped, and the loop moves on to the next one.
		if (dtmf != 0) {
		    if (mPostDialEventL != null) {
			Event evt = new Event(mPostDialEventL, mPostDialEventT);
			evt.data = (int)dtmf;
			sendEvent(evt);
		    }
		    
		    Telephone.PlayDTMFTone(chr);
		    // tell the phone to dial the tone; its completion triggers the next char
		    PhoneController.sPhoneControllerInstance.DialDTMFCode(dtmf, new Event(this, kEventDTMFPlayed));
		    
		    break;
		}
	    }
	}
    }
    
    ///////////////////////////////////////////////////////////////////////
    // data
    int								mLine;
    // builds multi-party calls.
    // if mMultiParty == null, then we're not a member of the group.  and thus, not
    // a multiparty call.
    MultiPartyCall					mMultiParty;
    
    // dtmf post dial playback
    private String					mDTMFPostDial;
    private TimerWrapper				mPostDialTimer;
    private Listener				mPostDialEventL;
    private int						mPostDialEventT;
    
    // logic to support retrieving info
    private final static String[]	sRingtoneQueryAddFields = {"displaystring", "phone-label", "phone-ring", "icon"};
    private final static String[]	sNormalQueryAddFields = {"displaystring", "phone-label", "icon"};
    
    private final static int		kEventQueryComplete = 0;
    private final static int		kEventQueryRingtoneComplete = 1;
    private final static int		kEventDTMFPlayed = 2;
    private final static int		kEventPostDialTimer = 3;
    private final static int		kEventQueryTimeout = 4;
    private final static int		kEventWaitPromptCancel = 5;
    private final static int		kEventWaitPromptOK = 6;
    public final static int			kEventContactUpdated = 10;
    
    // pseudo state settings
    private final static int		kPauseDelayMsecs = 3000;
    private final static int		kQueryTimeoutMsecs = 500;
    
    // archive
    private final static int		kCurrentVersion = 4;
    /**
     * These bit values are stored in archived records; changing them requires a new
     * kCurrentVersion.
     */
    private final static byte		kIncomingMask = (1 << 0);
    private final static byte		kIsVMMask = (1 << 1);
    private final static byte		kIsMissedMask = (1 << 2);
    
    // pause dialog
    StandardAlertWindow				sAlert;
    CallInfo						sAlertCallInfo;
}
