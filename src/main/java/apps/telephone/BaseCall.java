/*
 * Holds the state that every call kind shares: its lifecycle state, its hang-up reason, the other
 * party's number and contact details, ring tone and timing. It also keeps a listener list for
 * change notifications. Subclasses implement the call-control operations and call
 * BroadcastCallState whenever the state changes. Registered listeners then receive a copy of their
 * stored Event, with this call as its argument. Duration text is worked out from the stored length
 * once the call has ended, or from the live system clock while it is in progress.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.internal.PhoneUtils;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.util.DEBUG;

import java.util.Vector;

/**
 * Common state of a call.  Listeners registered for changed events are
 * notified whenever the call state is broadcast.
 */
abstract class BaseCall extends Listener implements Resources
{			    
	//
	//
	// Basic call state
	//
	//
	public static final int kCallStateRinging = 0;
	/**
	 * Each state value is also its index into kCallStateStrings.
	 */
	public static final int kCallStateConnecting = 1;
	public static final int kCallStateActive = 2;
	public static final int kCallStateHeld = 3;
	public static final int kCallStateDisconnected = 4;
	public static final int kCallStateMissed = 5;
	
	static final String[] kCallStateStrings =
	{
		"kCallStateRinging",
		"kCallStateConnecting",
		"kCallStateActive",
		"kCallStateHeld",
		"kCallStateDisconnected",
		"kCallStateMissed",
	};

	
	/**
	 * The current call state (one of the kCallState values).
	 */
	public int mCallState;
	
	//
	//
	// Disconnect reason
	//
	//
	public static final int kHangupReasonUnknown = 0;
	public static final int kHangupReasonLocal = 1;
	public static final int kHangupReasonBusy = 2;
	public static final int kHangupReasonNoSignal = 3;
	public static final int kHangupReasonError = 4;
	public static final int kHangupReasonMMIError = 5;
    
    static final String[] kHangupReasonStrings = 
    {    	
    	"kHangupReasonUnknown",
    	"kHangupReasonLocal",
    	"kHangupReasonBusy",
    	"kHangupReasonNoSignal",
    	"kHangupReasonError"
    };

    
	/**
	 * One of the kHangupReason values. initDefaults sets it to kHangupReasonUnknown.
	 */
	public int mHangupReason;
    
    /**
     * The phone number of the other party, or null.
     */
    public String mPhoneNumber;
    
    /**
     * The number the user dialed.
     */
    public String mDialedNumber;
    
    /**
     * The display name.  Null if not available.
     */
    public String mEntryName;
    
    /**
     * The label (usually appended to the number) to display.
     */
    public String mEntryLabel;

    /**
     * The default icon to show.
     */
    public Bitmap mIconLarge;
    
    public Bitmap mIconMed;
    
    public Bitmap mIconSmall;
    
    /**
     * The ring tone to use for the call.
     */
    public RingToneObject mRingTone;
    
    /**
     * Is the current call the VM call.
     */
    public boolean mIsVoiceMail;
    public boolean mIsCallWaiting;
    /**
     * Does the current call have contact info.
     */
    public boolean mHasContactInfo;    
    
    /**
     * mCallStart decides whether the call counts as started, but the elapsed time is taken from
     * mCallStartMSec. Both must be set together, or the duration is measured from a stale start
     * time.
     */
    public Date mCallStart;
    public int mCallStartMSec;
    /**
     * Used as the duration only after the call reaches kCallStateDisconnected or kCallStateMissed.
     */
    public int mLengthSeconds;
    public boolean mRingToneValid;
    protected boolean mIsIncoming;
    
    public abstract void Hangup();
    public abstract void Hold();
    public abstract void Resume();
    public abstract void RefuseCall();
    public abstract boolean IsMultiParty();
    public abstract boolean IsMemberOfMultiParty();
    public abstract void SetDTMFPostDialEvent(Listener listener, int event);
    
    
    /**
     * Copies the listener list while holding the lock and sends the events after releasing it. A
     * listener can therefore register or unregister while a broadcast is running without changing
     * the list being walked.
     */
    protected void BroadcastCallState()
    {
        Vector events;
        synchronized (this)
        {
            if (mCallInfoEvents == null)
            {
                return;
            }
            events = (Vector)mCallInfoEvents.clone();
        }
        
        int size = events.size();
        for (int i = 0; i < size; i++)
        {
            // Each send uses a fresh copy of the stored template Event, so the template stays
            // unchanged for later broadcasts.
            sendEvent(new Event((Event)events.elementAt(i)));
        }
    }
    
    //
    //
    //
    // Change events
    //
    //
    //
    public void RegisterForChangedEvent(Listener listener, int event)
    {
    	synchronized (this)
    	{
            if (mCallInfoEvents == null)
            {
                // The list is created on the first registration. Until then, BroadcastCallState
                // has nothing to send and returns early.
                mCallInfoEvents = new java.util.Vector();
            }

            // Stores a template Event whose argument is this call. Nothing prevents duplicates, so
            // a listener registered twice is notified twice per broadcast.
            mCallInfoEvents.addElement(new Event(listener, event, 0, 0, this));
    	}
    }
    
    public void UnregisterForChangedEvent(Listener listener)
    {
    	synchronized (this)
    	{
	        int size = (mCallInfoEvents == null) ? 0 : mCallInfoEvents.size();
	        int i;
	        // Removes only the first entry for the listener. With duplicate registrations, each
	        // unregister call removes one of them.
	        for (i = 0; i < size; i++)
	        {
	            if (((Event)mCallInfoEvents.elementAt(i)).getListener() == listener)
	            {
	                mCallInfoEvents.removeElementAt(i);
	                break;
	            }
	        }
	
	        // The loop only reaches size when no entry matched, because the break leaves i below
	        // size. This covers an empty or never-created list as well.
	        if (i == size)
	        {
	            DEBUG.p("CallInfo WARN: listener not found in event list: " + listener);
	        }
    	}
    }

    public String GetDurationAsString()
    {
    	if (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed)
    	{
    		return PhoneUtils.formatDurationString(mLengthSeconds);
    	}
    	else if (mCallStart == null)
    	{
    		return PhoneUtils.formatDurationString(0);
    	}
    	else
    	{
    		// System time is in milliseconds, and the integer division truncates. For example,
    		// 65,999 ms elapsed gives 65 seconds.
    		return PhoneUtils.formatDurationString((Hardware.getSystemTime() - mCallStartMSec) / 1000);
    	}
    }
    
    public String GetDurationAsStringShort()
    {
    	if (mCallState == kCallStateDisconnected || mCallState == kCallStateMissed)
    	{
    		return PhoneUtils.formatDurationStringShort(mLengthSeconds);
    	}
    	else if (mCallStart == null)
    	{
    		return PhoneUtils.formatDurationStringShort(0);
    	}
    	else
    	{
    		return PhoneUtils.formatDurationStringShort((Hardware.getSystemTime() - mCallStartMSec) / 1000);
    	}
    }
    
    public boolean IsOutgoing()
    {
    	return (!mIsIncoming);
    
    }
    
    public boolean IsIncoming()
    {
    	return mIsIncoming;
    	
    }

    
    public boolean IsActiveOrHeld()
    {
    	boolean isActiveOrHeld = false;
		
		if (mCallState == kCallStateActive || mCallState == kCallStateHeld)
		{
			isActiveOrHeld = true;
		}
		
		return isActiveOrHeld;
    }
    
    public boolean IsCallState(int callState)
    {
    	boolean isThisCallState = false;
		
		if (mCallState == callState)
		{
			isThisCallState = true;
		}
		
		return isThisCallState;
    }
    
	public boolean HasContactInfo()
	{
		return mHasContactInfo;
	}
	
	public void CallAgain()
	{
		// Voicemail takes precedence over a stored number. If neither applies, the call does
		// nothing, which matches CanCallAgain returning false.
		if (mIsVoiceMail)
		{
			PhoneController.sPhoneControllerInstance.InitiateVMCall();
		}
		else if (mPhoneNumber != null)
		{
			PhoneController.sPhoneControllerInstance.InitiateCall(mPhoneNumber);			
		}
	}
	
	public boolean CanCallAgain()
	{
		boolean canCallAgain = false;
		
		if (mIsVoiceMail || mPhoneNumber != null)
		{
			canCallAgain = true;
		}
		
		return canCallAgain;
	}
	
	public boolean IsMuted()
	{
		return PhoneController.sPhoneControllerInstance.IsMuted();
	}
	
    
    protected Vector mCallInfoEvents;
    
    /**
     * mCallState is not set here, so it starts at Java's default of 0, which is kCallStateRinging.
     */
    private final void initDefaults()
    {
        mIsCallWaiting = false;
        mRingToneValid = false;
        mHasContactInfo = false;
        mHangupReason = kHangupReasonUnknown;
    }
    
    BaseCall()
    {
    	initDefaults();
    }
}
