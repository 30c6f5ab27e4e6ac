/*
 * Groups several CallInfo lines into one call that the rest of the phone code handles like a
 * single BaseCall. AddCall and RemoveCall keep mLines and each member's mMultiParty back-reference
 * in step and broadcast the call state. Update copies the state from the first line. Hangup, hold
 * and resume go to the shared PhoneController instance.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

class MultiPartyCall extends BaseCall
{
    // events:
    static final int kEventChildChanged = 1;
    	
    Vector 				mLines;

    MultiPartyCall()
    {
    	mPhoneNumber = null;
    	mDialedNumber = null;
    	// The group takes its display name from string resource 99 and has no number, ring tone or
    	// icons. Its start time is the moment of construction.
    	mEntryName = Telephone.sMe.getString (99);
    	mEntryLabel = "";
    	mRingTone = null;
    	mIsVoiceMail = false;
    	mIsCallWaiting = false;
    	mCallStart = new Date();
    	mCallStartMSec = Hardware.getSystemTime();
    	mIconLarge = null;
    	mIconMed = null;
    	mIsIncoming = false;
    	mLines = new Vector();
	}

	void AddCall(CallInfo inCallInfo)
	{
		// Duplicates are found by identity; a repeated add is logged and ignored, so the list
		// never holds the same CallInfo twice.
		int	theNumElements = mLines.size();
		for (int i = 0; i < theNumElements; i++)
			if (mLines.elementAt(i) == inCallInfo)
			{
				DEBUG.p("MultiPartyCall: ERROR trying to re-add existing call");
				return;
			}
	
		inCallInfo.mMultiParty = this;
		mLines.addElement(inCallInfo);
		// The group takes the state of the line just added, before the broadcast.
		mCallState = inCallInfo.mCallState;
		BroadcastCallState();
	}
	
	void RemoveCall(CallInfo inCallInfo)
	{
		inCallInfo.mMultiParty = null;
		VectorUtils.eqRemoveElement(mLines, inCallInfo);
		// The state is not recomputed here; a later Update call sets it from the remaining lines.
		BroadcastCallState();
	}
	
	void Update()
	{
		if (mLines.size() > 0)
		{
			// TODO: need call priority logic here. In case call info states differ, we should
			// set state based on most important of the connected calls.
			CallInfo	theCallInfo = (CallInfo)mLines.elementAt(0);
			// Only the first line decides the group state, and a broadcast happens only when that
			// state differs.
			if (theCallInfo.mCallState != mCallState)
			{
				mCallState = theCallInfo.mCallState;
				BroadcastCallState();
			}
		}
		else
		{
			// With no lines left, the state becomes 4 and is broadcast on every call to Update,
			// even if it was 4 already.
			mCallState = 4;
			BroadcastCallState();
		}
	}
	
	public boolean IsMultiParty()
	{
		return true;
	}
	
   	public boolean IsMemberOfMultiParty()
    {
    	// The group itself is never a member of another group.
    	return false;
    }
    
    public void Hangup()
    {
    	PhoneController.sPhoneControllerInstance.MultiPartyHangup(this);
    }
    
    public void Hold()
    {
    	PhoneController.sPhoneControllerInstance.MultiPartyHold(this);
    }
    
    public void Resume()
    {
    	PhoneController.sPhoneControllerInstance.MultiPartyResume(this);
    }

	public void RefuseCall()
	{
		DEBUG.p("MultiPartyCall.RefuseCall: this should never be called");
	}
    
    /**
     * Post-dial DTMF events are ignored for a group call.
     */
    public void SetDTMFPostDialEvent(Listener inListener, int inMessage)
    {
    	// no-op
    }
    
	public boolean receiveEvent(Event event)
	{
		return super.receiveEvent(event);
	}
   
}
