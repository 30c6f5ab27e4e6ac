package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Registrar;
import danger.audio.Meta;
import danger.internal.PhoneNumberFormatter;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.Strings;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;

/**
 * Shows a little alert based on how the last call ended.
 * The alert contains an appropriate message based on
 * the specific hangup reason, as well as additional
 * information about the last call.
 * <p>
 * In addition, it optionally includes a "Redial" button
 * that can be used to quickly dial the last number. If the
 * user hits "OK", the alert is dismissed.
 */
class EndedCallAlert extends CallDialog implements Resources, SystemStrings
{
    // User's response
    static final int kCmd_Redial    = 0;
    static final int kCmd_OK        = 1;

    // Singleton
    static EndedCallAlert sAlert;
    
    // The call this alert describes
    CallInfo mInfo;

    /**
     * The event handler for the alert
     */
    public boolean receiveEvent(Event ev)
    {
        switch(ev.type)
        {
        case kCmd_Redial:
            /* User wants to redial the last number.
             */
            hide();
            // Unlike kCmd_OK, this path calls hide() directly. sAlert stays set and the sound is
            // not stopped until the next DismissAlert.
            mInfo.CallAgain();
            Telephone.sMe.ShowPhoneMainScreen();
            return true;
        
        case kCmd_OK:
            /* User pressed OK.
             * Dismiss the alert.
             */
            DismissAlert();
            return true;

        default:
            return super.receiveEvent(ev);
        }
    }
    
    //
    // Static routines

    // This dialog is only brought up when abnormal cases happen
    // during calls. Note that normal hangups do not necessarily
    // result in the dialog appearing.
    private static final void HandleCallBusy(CallInfo ci)
    {
        // This is the same sound id that DismissAlert stops, so dismissing the alert also silences
        // it.
        Meta.play(1879048266);
        sAlert = new EndedCallAlert(Telephone.sMe.getString(158), ci);
        NotificationManager.systemAlertNotify(sAlert);
    }
    
    
    /**
     * Reached only from the default hangup case, when the telephone bundle is not in front.
     */
    private static final void HandleCallEnded(CallInfo ci)
    {
        sAlert = new EndedCallAlert(Telephone.sMe.getString(160), ci);
        NotificationManager.systemAlertNotify(sAlert);
    }
    
    private static final void HandleCallFailed(CallInfo ci)
    {
        String s;
        // Only reason 3 gets its own message. Reasons 4 and 5 fall through to the generic text.
        switch(ci.mHangupReason)
        {
        case 3:
            s = Telephone.sMe.getString(159);
            break;
        default:
            s = Telephone.sMe.getString(155);
            break;
        }
        
        sAlert = new EndedCallAlert(s, ci);
        NotificationManager.systemAlertNotify(sAlert);
    }
    
    /**
     * Dismisses the alert and stops its sound.
     */
    static void DismissAlert()
    {
        if(null != sAlert)
        {
            NotificationManager.removeSystemAlert(sAlert);
        }
        // sAlert is cleared and the sound stopped even when no alert is up, so repeated calls only
        // repeat the stop.
        sAlert   = null;
        Meta.stop(1879048266);
    }
    
    /**
     * Shows an alert or notification based upon the hangup reason
     * and the current network state.
     */
    static void OnNormalHangup(CallInfo ci)
    {
        // Always dismiss any previous alert regardless
        DismissAlert();

        // Deal with the alert
        switch(ci.mHangupReason)
        {
        // Reason 1 never opens an alert; it shows a marquee only when the telephone bundle is not
        // current. The text is string 160 followed by the entry name, else by the formatted
        // number, else string 160 alone.
        case 1:
            // user hung up... forget it!
            // but if we are not in phone, show notification
            if(Registrar.currentBundle() != Telephone.sMe.getBundle())
            {
                String s2;
                if(ci.mEntryName != null)
                {
                    s2 = Telephone.sMe.getString(160) + ' ' + ci.mEntryName;
                }
                else if(ci.mPhoneNumber != null)
                {
                    s2 = Telephone.sMe.getString(160) + ' ' + PhoneNumberFormatter.formatPhoneNumber(ci.mPhoneNumber);
                }
                else
                {
                    s2 = Telephone.sMe.getString(160);
                }
                NotificationManager.marqueeAlertNotify(new MarqueeAlert(s2, PhoneBitmaps.Get(71), 0));
            }
            break;
            
        case 2:
            // remote was busy
            HandleCallBusy(ci);
            break;
    
        // In an ideal world, we'd be told why the hangup occurred
        // in the following cases...
        case 3:
        case 4:
        case 5:
            int auth = Authentication.getSIMError();
            int state = Hardware.getPhoneInterface().getRegistrationStatus();
            // Checks run in a fixed order: registration state -1 first, then any SIM error (passed
            // through as the code), then state 2 or 0. Only when none of these match is the
            // call-failed alert shown.
            if(state == -1)
            {
                NoServiceErrorHandler.AlertHandleError(2);
            }
            else if(auth != 0)
            {
                NoServiceErrorHandler.AlertHandleError(auth);
            }
            else if(state == 2 ||
                    state == 0)
            {
                NoServiceErrorHandler.AlertHandleError(9);
            }
            else
            {
                HandleCallFailed(ci);
            }
            break;
        
        default:
            // Any other reason shows an alert only while the telephone bundle is not in front.
            if(Registrar.currentBundle() != Telephone.sMe.getBundle())
            {
                HandleCallEnded(ci);
            }
            break;
        }
    }
    
    EndedCallAlert(String msg, CallInfo ci)
    {
        super(msg);
        mInfo = ci;
        // The Redial button is offered only when the call can be placed again; otherwise the first
        // button is null.
        if(!mInfo.CanCallAgain())
        {
            Init(null, Strings.get(-9170), false, false);
        }
        else
        {
            Init(Telephone.sMe.getString(85), Strings.get(-9170), false, false);
        }
        
        UpdateFromCallInfo(mInfo);
        
        // Add duration (if available)
        if(mInfo.mLengthSeconds > 0)
        {
            mDisplayLine3 = mInfo.GetDurationAsString();
        }
    }
}
