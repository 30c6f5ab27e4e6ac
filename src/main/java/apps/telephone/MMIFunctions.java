/*
 * Interprets GSM supplementary-service (MMI) codes and turns them into modem or SIM security
 * requests, reporting each outcome in a dialog. CheckExecuteImplicitMMICommand handles the codes
 * that run at once (IMEI display and PIN/PUK changes) synchronously through Hardware and
 * GSMSecurity. ExecuteMMICommands stores a parsed queue in the singleton's fields and runs it one
 * command at a time: ExecuteMMICommand issues an asynchronous ModemDriver request whose completion
 * Event targets this listener, and receiveEvent reports the result and then advances with
 * ExecuteNextMMICommand. MMIQueueExecutionEnd fires the caller's done event and resets the shared
 * queue fields, so starting a new queue overwrites the state of any queue still running.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.internal.PhoneUtils;
import danger.system.Bitmaps;
import danger.system.GSMSecurity;
import danger.system.Hardware;
import danger.system.PhoneException;
import danger.ui.StandardAlertWindow;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.util.Vector;

/**
 * Single listener instance; every request Event created here names this object as its target, so
 * all modem completions for MMI commands return through receiveEvent.
 */
class MMIFunctions extends Listener implements Resources {
    /**
     * Lazily creates the shared instance on the first call; later calls return the same object, so
     * the queue fields are shared by every caller.
     */
    static MMIFunctions Instance()
    {
        if (sMe == null)
            sMe = new MMIFunctions();
        return sMe;
    }

    /**
     * Returns true when the dial string was consumed as a code and false when it should go on to
     * normal call dialing. Only the IMEI code and the four PIN/PUK service codes are handled here;
     * everything else returns false.
     */
    public boolean CheckExecuteImplicitMMICommand(String dial_string)
    {
        // The dial-filtered form of the string is compared, so only that form must equal the code
        // exactly.
        if (PhoneUtils.filterStringForDial(dial_string).equals("*#06#"))
        {
            String imei = null;
            try {
                imei = Hardware.getPhoneInterface().getIMEI();
            } catch (PhoneException e) {
                // TODO Display error to user
            }
            // Covers both a PhoneException and a null IMEI: either way the dialog shows a system
            // string instead of an empty body.
            if (imei == null)
                imei = ResourceDatabase.getSysString(-9378);
                
            StandardAlertWindow imei_dialog = new StandardAlertWindow(ResourceDatabase.getSysString(-9379),
                                                                      imei);
            imei_dialog.setBitmap(Bitmaps.get(-1434));
            imei_dialog.show();
            return true;
        }
        
        String alert_message = null;
        Vector mmi_codes = new Vector();
        // SplitMMICodes fills mmi_codes with MMIInfo entries; no entries or several chained
        // entries both fall through to dialing below.
        MMIInfo.SplitMMICodes(dial_string, mmi_codes);
        // if we couldn't process the string into an MMI command, return false so that
        // the dial request will proceed to call dialing
        if (mmi_codes.size() != 1)
            return false;
        
        MMIInfo mmi_info = (MMIInfo)mmi_codes.elementAt(0);
        // All three supplementary fields are needed: mSIA carries the current PIN or PUK and
        // mSIB/mSIC the new value and its repeat.
        if (mmi_info.mSIA == null || mmi_info.mSIB == null || mmi_info.mSIC == null)
            return false;
        // Only the PIN and PUK codes run as they are typed; any other code waits for Send.
        if (!mmi_info.mSC.equals(MMIInfo.kSC_PIN) && !mmi_info.mSC.equals(MMIInfo.kSC_PIN2)
            && !mmi_info.mSC.equals(MMIInfo.kSC_PUK) && !mmi_info.mSC.equals(MMIInfo.kSC_PUK2))
            return false;
        
        // OK, process the implicit MMI command
        try {
            // Each branch first checks that the new value and its repeat match; for example mSIB
            // "5678" with mSIC "5679" gives message 121 without any GSMSecurity call.
            if (mmi_info.mSC.equals(MMIInfo.kSC_PIN))
            {
                if (mmi_info.mSIB.equals(mmi_info.mSIC) == false)
                    alert_message = Telephone.sMe.getString(121);
                else
                {
                    GSMSecurity.changePIN(mmi_info.mSIA, mmi_info.mSIB);
                    alert_message = Telephone.sMe.getString(117);
                }
            }
            else if (mmi_info.mSC.equals(MMIInfo.kSC_PIN2))
            {
                if (mmi_info.mSIB.equals(mmi_info.mSIC) == false)
                    alert_message = Telephone.sMe.getString(121);
                else
                {
                    GSMSecurity.changePIN2(mmi_info.mSIA, mmi_info.mSIB);
                    alert_message = Telephone.sMe.getString(117);
                }
            }
            else if (mmi_info.mSC.equals(MMIInfo.kSC_PUK))
            {
                if (mmi_info.mSIB.equals(mmi_info.mSIC) == false)
                    alert_message = Telephone.sMe.getString(121);
                else
                {
                    // For the PUK codes mSIA is passed as the unblocking code and mSIB as the new
                    // value, and the success message differs from the PIN branches.
                    GSMSecurity.unlockPUK(mmi_info.mSIA, mmi_info.mSIB);
                    alert_message = Telephone.sMe.getString(119);
                }                
            }
            else if (mmi_info.mSC.equals(MMIInfo.kSC_PUK2))
            {
                if (mmi_info.mSIB.equals(mmi_info.mSIC) == false)
                    alert_message = Telephone.sMe.getString(121);
                else
                {
                    GSMSecurity.unlockPUK2(mmi_info.mSIA, mmi_info.mSIB);
                    alert_message = Telephone.sMe.getString(119);
                }     
            }
        }
        catch (PhoneException e) {
            // Any PhoneException from the GSMSecurity calls is turned into a message: one text for
            // the PIN/PIN2 family and another for PUK/PUK2.
            if (mmi_info.mSC.equals(MMIInfo.kSC_PIN) || mmi_info.mSC.equals(MMIInfo.kSC_PIN2))
                alert_message = Telephone.sMe.getString(118);
            else
                alert_message = Telephone.sMe.getString(120);
        }
        
        // Shown through PostResultDialog, so whether it appears depends on the current value of
        // mBeforeCall.
        PostResultDialog(null, alert_message);
        
        // return true so that we won't proceed to dialing
        return true;
    }
    
    /**
     * Advances the index before reading, which is why the queue starts at -1: with two commands
     * the index goes -1→0 (run), 0→1 (run on first completion), 1→2 (ends the queue with no
     * error).
     */
    private final void ExecuteNextMMICommand()
    {
        mMMIsExecuted++;
        if (mMMIQueue.size() > mMMIsExecuted)
        {
            MMIInfo mmi_info = (MMIInfo)mMMIQueue.elementAt(mMMIsExecuted);
            try {
                // Only validation errors thrown before a request is issued arrive here; failures
                // reported by the modem come back later through receiveEvent.
                ExecuteMMICommand(mmi_info);
            } catch (MMIException mmie) {
                PostResultDialog(null, mmie.mMessage);
                MMIQueueExecutionEnd(mmie);
            }
        }
        else
            MMIQueueExecutionEnd(null);
    }
    
    /**
     * The caller's original event argument is wrapped with a null result and the given exception,
     * which is null both on success and on failures reported through receiveEvent.
     */
    private final void MMIQueueExecutionEnd(MMIException mmi_exception)
    {
        if (mMMIQueueDoneEvent != null) {
            mMMIQueueDoneEvent.argument = new AsyncResult(mMMIQueueDoneEvent.argument, null, mmi_exception);
            mMMIQueueDoneEvent.sendToTarget();
        }
        // State is cleared after the done event is sent, so the event cannot be fired twice and
        // the next queue starts from index -1.
        mBeforeCall = false;
        mMMIQueue = null;
        mMMIsExecuted = -1;
        mMMIQueueDoneEvent = null;
    }
    
    /**
     * Entry point for a parsed queue; the fields must be set before any command runs because
     * ExecuteNextMMICommand and the event handlers read them.
     */
    void ExecuteMMICommands(Vector mmi_commands, Event done_event, boolean before_call)
    {
        mBeforeCall = before_call;
        mMMIQueue = mmi_commands;
        mMMIsExecuted = -1;
        mMMIQueueDoneEvent = done_event;
        
        // before a call, only activate (0) and deactivate (1) commands are accepted
        if (before_call)
        {
            int length = mmi_commands.size();
            for(int i=0;i<length;i++)
            {
                MMIInfo mmi_info = (MMIInfo)mmi_commands.elementAt(i);
                // One command with a mode other than 0 or 1 rejects the whole queue before any of
                // it runs.
                if (mmi_info.mMode != 0 && mmi_info.mMode != 1)
                {
                    PostResultDialog(null, Telephone.sMe.getString(130));
                    MMIQueueExecutionEnd(new MMIException(Telephone.sMe.getString(130)));
                    return;
                }                                   
            }
        }
         
        // During a call only a single command per queue is allowed; before a call any number run
        // in sequence.
        if (mmi_commands.size() > 1 && before_call == false)
        {
            PostResultDialog(null, Telephone.sMe.getString(130));
            MMIQueueExecutionEnd(new MMIException(Telephone.sMe.getString(130)));
        }
        else
            ExecuteNextMMICommand();
    }
    
    /**
     * Barring codes are tried first; MMI_SCToBarringFacility returns null for a null SC, so the
     * null check can come afterwards.
     */
    void ExecuteMMICommand(MMIInfo mmi_info) throws MMIException
    {
        String facility = MMI_SCToBarringFacility(mmi_info.mSC);
        if (facility != null)
        {
            ExecuteBarringFacilityMMI(facility, mmi_info);
            return;
        }
        
        if (mmi_info.mSC == null)
            throw new MMIException(Telephone.sMe.getString(130));
        
        if (mmi_info.mSC.equals(MMIInfo.kSC_Password))
        {
            ExecutePasswordMMI(mmi_info);
        }
        else if (mmi_info.mSC.equals(MMIInfo.kSC_CLIP))
        {
            // Each request carries a completion Event of a type in the 500 range, so receiveEvent
            // routes its reply to HandleMMICompleteEvent.
            switch (mmi_info.mMode)
            {
                case 0:
                    mPhone.ActivateCLIP(new Event(this, kEvent_ActivateDone));
                    break;
                case 1:
                    mPhone.DeactivateCLIP(new Event(this, kEvent_DeactivateDone));
                    break;
                case 2:
                    mPhone.InterrogateCLIP(new Event(this, kEvent_InterrogateCLIPDone));    
                    break;
                default:
                    throw new MMIException(Telephone.sMe.getString(130));
            }            
        }
        else if (mmi_info.mSC.equals(MMIInfo.kSC_CLIR))
        {
            switch (mmi_info.mMode)
            {
                case 0:
                    mPhone.ActivateCLIR(new Event(this, kEvent_ActivateDone));
                    break;
                case 1:
                    mPhone.DeactivateCLIR(new Event(this, kEvent_DeactivateDone));
                    break;
                case 2:
                    mPhone.InterrogateCLIR(new Event(this, kEvent_InterrogateCLIRDone));
                    break;                    
                default:
                    throw new MMIException(Telephone.sMe.getString(130));
            }
        }
        else if (mmi_info.mSC.equals(MMIInfo.kSC_CFUnconditional)
                 || mmi_info.mSC.equals(MMIInfo.kSC_CFBusy)
                 || mmi_info.mSC.equals(MMIInfo.kSC_CFNoReply)
                 || mmi_info.mSC.equals(MMIInfo.kSC_CFNotReachable)
                 || mmi_info.mSC.equals(MMIInfo.kSC_CFAll)
                 || mmi_info.mSC.equals(MMIInfo.kSC_CFAllConditional))
        {
            // All six forwarding service codes share one path, which maps the code to a forwarding
            // reason.
            ExecuteCallForwardMMI(mmi_info);
        }
        else
            throw new MMIException(Telephone.sMe.getString(130));
    }
    
    /**
     * Before a call nothing is displayed; in that case a failure reaches the caller only through
     * the done event's exception.
     */
    private final void PostResultDialog(String title, String message)
    {        
        if (mBeforeCall == false) {
            MessageDialog result_dialog = new MessageDialog(title, message);
            result_dialog.centerOnScreen();
            result_dialog.show();
        }
    }
    
    /*******************************************************************
     *
     *  Event Processing -- Receiving events from ModemDriver
     *  after each MMI function's command is executed.  Post
     *  the result of the operation to the user, and execute
     *  the next MMI command in the queue
     *
     ********************************************************************/
        
    // MMI function return events
    static final int kEvent_MMI_Complete_Event_First = 500;
    
    /**
     * The completion types are consecutive from 500 so receiveEvent can claim them with a single
     * range check; a new type must also move kEvent_MMI_Complete_Event_Last.
     */
    static final int kEvent_EnableFacilityDone = kEvent_MMI_Complete_Event_First + 0;
    static final int kEvent_DisableFacilityDone = kEvent_MMI_Complete_Event_First + 1;
    static final int kEvent_InterrogateFacilityDone = kEvent_MMI_Complete_Event_First + 2;
    static final int kEvent_ChangeFacilityPasswordDone = kEvent_MMI_Complete_Event_First + 3;
    static final int kEvent_InterrogateCLIPDone = kEvent_MMI_Complete_Event_First + 4;
    static final int kEvent_InterrogateCLIRDone = kEvent_MMI_Complete_Event_First + 5;
    static final int kEvent_ActivateDone = kEvent_MMI_Complete_Event_First + 6;
    static final int kEvent_DeactivateDone = kEvent_MMI_Complete_Event_First + 7;
    static final int kEvent_CFQueryDone = kEvent_MMI_Complete_Event_First + 8;
    static final int kEvent_CFOtherDone = kEvent_MMI_Complete_Event_First + 9;
    
    static final int kEvent_MMI_Complete_Event_Last = kEvent_CFOtherDone;    
    
    /**
     * Turns a successful completion into a message, then decides in the finally block whether the
     * queue continues: any branch that does not set valid_result posts a failure and ends the
     * queue.
     */
    private final void HandleMMICompleteEvent(Event event)
    {
        String title = null;
        boolean valid_result = false;
        
        AsyncResult ar = (AsyncResult)event.argument;
        
        try {
            switch(event.type)
            {
                // simple case for Facility Enabling/Disabling and Password Changes,
                // if the command executed successfully, just post a standard Command Executed
                // result.
                case kEvent_EnableFacilityDone:
                case kEvent_DisableFacilityDone:
                case kEvent_ChangeFacilityPasswordDone:
                    PostResultDialog(null, Telephone.sMe.getString(132));
                    valid_result = true;
                    break;
                    
                case kEvent_InterrogateFacilityDone:
                    // event.data equal to 1 selects message 123; any other value selects 124.
                    if (event.data == 1)
                        PostResultDialog(null, Telephone.sMe.getString(123));
                    else
                        PostResultDialog(null, Telephone.sMe.getString(124));
                    valid_result = true;
                    break;
                    
                case kEvent_InterrogateCLIPDone:
                    // The result is an int array; a null array, like status 2, leaves valid_result
                    // false and so ends the queue with a failure.
                    int[] clip_result = (int[])ar.mResult;
                    // index 1 holds the CLIP status; a status of 2 is treated as a failure
                    if (clip_result != null && clip_result[1] != 2)
                    {
                        if (clip_result[1] == 0)
                            PostResultDialog(null, Telephone.sMe.getString(127));
                        else if (clip_result[1] == 1)
                            PostResultDialog(null, Telephone.sMe.getString(128));
                        else
                            PostResultDialog(null, Telephone.sMe.getString(129));
                        valid_result = true;
                    }
                    break;
                    
                case kEvent_InterrogateCLIRDone:
                    // Status at index 1 and setting at index 0 are combined; for example [1, 4]
                    // selects message 136 and [2, 4] selects 137.
                    int[] result_codes = (int[])ar.mResult;
                    // index 1 holds the CLIR status, index 0 the presentation setting
                    if (result_codes[1] != 2)
                    {
                        if (result_codes[1] == 0)
                            PostResultDialog(null, Telephone.sMe.getString(127));
                        else if (result_codes[1] == 1)
                            PostResultDialog(null, Telephone.sMe.getString(133));
                        else if (result_codes[1] == 2)
                            PostResultDialog(null, Telephone.sMe.getString(129));
                        else if (result_codes[1] == 3 && result_codes[0] == 0)
                            PostResultDialog(null, Telephone.sMe.getString(134));
                        else if (result_codes[1] == 3 && result_codes[0] == 1)
                            PostResultDialog(null, Telephone.sMe.getString(134));
                        else if (result_codes[1] == 3 && result_codes[0] == 2)
                            PostResultDialog(null, Telephone.sMe.getString(135));
                        else if (result_codes[1] == 4 && result_codes[0] == 0)
                            PostResultDialog(null, Telephone.sMe.getString(137));
                        else if (result_codes[1] == 4 && result_codes[0] == 1)
                            PostResultDialog(null, Telephone.sMe.getString(136));
                        else if (result_codes[1] == 4 && result_codes[0] == 2)
                            PostResultDialog(null, Telephone.sMe.getString(137));
                        else
                            PostResultDialog(null, Telephone.sMe.getString(129));
                        valid_result = true;
                    }
                    break;
                    
                case kEvent_ActivateDone:
                    PostResultDialog(null, Telephone.sMe.getString(125));
                    valid_result = true;
                    break;
                    
                case kEvent_DeactivateDone:
                    PostResultDialog(null, Telephone.sMe.getString(126));
                    valid_result = true;
                    break;
                    
                case kEvent_CFQueryDone:
                    // The query result is a Vector of CallForwardingControlResponse entries, one
                    // per reported service class.
                    Vector cf_info = (Vector)ar.mResult;
                    if (cf_info != null)
                    {
                        StringBuffer cf_query_summary = new StringBuffer();
                         
                        // event.what is read as the forwarding reason and turned into the dialog
                        // title.
                        title = CFReasonToString(event.what);
                        int size =cf_info.size();
                        
                        for(int i=0;i<size;i++)
                        {
                            CallForwardingControlResponse cf_resp = 
                                            (CallForwardingControlResponse)cf_info.elementAt(i);
                            String service_string = CFServiceFlagToString(cf_resp.service_class);
                            // Entries whose service class has no label are left out of the
                            // summary.
                            if (service_string == null) continue;
                            // Entries are separated by a carriage return (0x0D) before each one
                            // except the first.
                            if (i != 0) cf_query_summary.append((char)0xd);
                            
                            // Three formats: active with a timeout (service, number, seconds),
                            // active without one (service, number) and inactive (service only).
                            if (cf_resp.active && cf_resp.time_seconds != 0)
                                cf_query_summary.append(StringFormat.fromRsrc
                                        (147, 
                                         service_string, cf_resp.number, String.valueOf(cf_resp.time_seconds)));
                            else if (cf_resp.active)
                                cf_query_summary.append(StringFormat.fromRsrc
                                        (149, service_string, cf_resp.number));
                            else
                                cf_query_summary.append(StringFormat.fromRsrc
                                        (148, service_string));
                        }
                            
                        PostResultDialog(title, cf_query_summary.toString());
                        valid_result = true;
                    }
                    break;
                    
                case kEvent_CFOtherDone:
                    PostResultDialog(null, Telephone.sMe.getString(132));
                    valid_result = true;
                    break;
            }
        } finally {
            // Runs even if a branch throws, so the queue still either advances or ends.
            if (valid_result)
                ExecuteNextMMICommand();
            else
            {
                PostResultDialog(null, Telephone.sMe.getString(129));
                MMIQueueExecutionEnd(null);
            }
        }
    }
    
    /**
     * Events outside the MMI completion range go to the superclass; events inside it are always
     * consumed and return true.
     */
    public boolean receiveEvent(Event event)
    {        
        if (event.type < kEvent_MMI_Complete_Event_First || event.type > kEvent_MMI_Complete_Event_Last)
            return super.receiveEvent(event);
     
        // An error in the AsyncResult ends the whole queue after a failure message, skipping any
        // remaining commands.
        AsyncResult ar = (AsyncResult)event.argument;

        // if there was an error executing the command, post a failure
        if (ar.mError != null) {
            PostResultDialog(null, Telephone.sMe.getString(129));
            MMIQueueExecutionEnd(null);
        }
        else
            HandleMMICompleteEvent(event);
        
        return true;
    }
    
    /**
     * Handles the reasons 0 to 5 that MMI_SCToCFReason produces; any other value logs and returns
     * an empty title.
     */
    String CFReasonToString(int reason)
    {
        switch (reason)
        {
            case 0:
                return Telephone.sMe.getString(138);
            case 1:
                return Telephone.sMe.getString(139);
            case 2:
                return Telephone.sMe.getString(140);
            case 3:
                return Telephone.sMe.getString(141);
            case 4:
                return Telephone.sMe.getString(142);
            case 5:
                return Telephone.sMe.getString(143);
            default:
                DEBUG.p("Phone MMIFunctions: ERROR no title for call forwarding reason");
                return "";
        }
    }
    
    /**
     * Only service flags 1, 2 and 4 have labels; the null returned for others makes the query
     * summary skip that entry.
     */
    String CFServiceFlagToString(int service_flag)
    {
        switch(service_flag)
        {
            case 1:
                return Telephone.sMe.getString(144);
            case 2:
                return Telephone.sMe.getString(145);
            case 4:
                return Telephone.sMe.getString(146);
            default:
                DEBUG.p("Phone MMIFunctions: ERROR no title for call forwarding service flag");
                return null;
        }
    }
    
    /*******************************************************************
     *
     *  Barring Facility SC Functions -- Barring Facility SC Processing
     *
     ********************************************************************/
        
    private final String MMI_SCToBarringFacility(String mmi_sc) 
    {
        // Accepts null so it can be called before other checks; a null or unknown code means the
        // command is not a barring command.
        if (mmi_sc == null) return null;
        
        if (mmi_sc.equals("33"))
            return "AO";    // All Outgoing Calls
        else if (mmi_sc.equals("331"))
            return "OI";   // Outgoing International Calls
        else if (mmi_sc.equals("332"))
            return "OX"; // Outgoing International Calls excluding Home
        else if (mmi_sc.equals("35"))
            return "AI";    // All Incoming Calls
        else if (mmi_sc.equals("351"))
            return "IR";   // Incoming Calls when roaming outside home country
        else if (mmi_sc.equals("330"))
            return "AB";       // All Barring Services
        else if (mmi_sc.equals("333"))
            return "AG";     // All Outgoing Barring Services
        else if (mmi_sc.equals("353"))
            return "AC";   // All Incoming Barring Services
        else
            return null;
    }
    
    // See 3GPP 22.030, Annex C for the Service Code (SC) to CLCK & "BS" mapping.  Specifically this is the CLCK equivalent
    // of "Service Code" in CLCK <fac>,<mode>[,<password>][,<"BS"> functions
    private final String MMIServiceToCLCKService(String service_code) throws MMIException 
    {
        // A missing service group gives "255" instead of an error; listed codes map to a fixed
        // value, e.g. "11" gives "1", and any other code is rejected.
        if (service_code == null || service_code.length() == 0)
            return "255";
        
        if (service_code.equals("10"))
            return "15";
        else if (service_code.equals("11"))
            return "1";
        else if (service_code.equals("12"))
            return "2";            
        else if (service_code.equals("13"))
            return "4";
        else if (service_code.equals("16"))
            return "8";
        else if (service_code.equals("19"))
            return "7";
        else
            throw new MMIException(Telephone.sMe.getString(130));
    }
    
    /**
     * Activate (0) and deactivate (1) need a password in mSIA; interrogate (2) needs none. mSIB is
     * the service group in all three.
     */
    private final void ExecuteBarringFacilityMMI(String facility, MMIInfo mmi_info) throws MMIException
    {
        switch (mmi_info.mMode)
        {
            case 0:
            {
                if (mmi_info.mSIA == null)
                    throw new MMIException(Telephone.sMe.getString(130));
                
                mPhone.EnableFacility(facility, mmi_info.mSIA, 
                                      MMIServiceToCLCKService(mmi_info.mSIB), new Event(this, kEvent_EnableFacilityDone));
                break;
            }
            case 1:
            {
                if (mmi_info.mSIA == null)
                    throw new MMIException(Telephone.sMe.getString(130));
                
                mPhone.DisableFacility(facility, mmi_info.mSIA, 
                                       MMIServiceToCLCKService(mmi_info.mSIB), new Event(this, kEvent_DisableFacilityDone));
                break;                
            }
            case 2:
            {
                mPhone.InterrogateFacility(facility, 
                                           MMIServiceToCLCKService(mmi_info.mSIB), new Event(this, kEvent_InterrogateFacilityDone));
                break;                
            }
        }
    }
    
    /**
     * Accepts modes 3 and 0 only. mSIA names the barring service, mSIB holds the old password and
     * mSIC holds the new password and its repeat separated by '*'.
     */
    private final void ExecutePasswordMMI(MMIInfo mmi_info) throws MMIException
    {
        if (mmi_info.mSIB == null || mmi_info.mSIC == null ||
            (mmi_info.mMode != 3 && mmi_info.mMode != 0))
            throw new MMIException(Telephone.sMe.getString(130));
        
        // The split uses the first '*': mSIC "1111*1111" gives star_location 4, new "1111" and
        // confirm "1111".
        int star_location = mmi_info.mSIC.indexOf('*');
        if (star_location < 0)
            throw new MMIException(Telephone.sMe.getString(130));
              
        String new_password = mmi_info.mSIC.substring(0, star_location);
        String confirm_password = mmi_info.mSIC.substring(star_location+1);
        
        if (new_password.equals(confirm_password) == false)
            throw new MMIException(Telephone.sMe.getString(131));
        
        // mSIA is itself a barring service code, so "330" selects facility "AB"; a non-barring
        // code is rejected.
        String barring_facility = MMI_SCToBarringFacility(mmi_info.mSIA);
        
        if (barring_facility != null)
            mPhone.ChangeFacilityPassword(barring_facility, mmi_info.mSIB, new_password,
                                          new Event(this, kEvent_ChangeFacilityPasswordDone));
        else
            throw new MMIException(Telephone.sMe.getString(130));            
    }  
    
    /*******************************************************************
     *
     *  Call Forwarding Functions -- Call Forwarding Processing
     *
     ********************************************************************/
    
    private final int ServiceGroupCodeToCFBearerFlag(String code) 
         throws MMIException
    {
        // No service group gives 7; "22" gives 6 and any unlisted code throws.
        if (code == null)
            return 7;
        
        if (code.equals("11"))
            return 1;
        else if (code.equals("12"))
            return 2;
        else if (code.equals("13"))
            return 4;
        else if (code.equals("22"))
            return 6;
        else
            throw new MMIException(Telephone.sMe.getString(130));
    }
    
    private final int MMIModeToCFMode(int mmi_mode)
    {
        // MMI activate (0) is the forwarding mode enable (1) and MMI deactivate (1) is disable (0);
        // query, registration and erasure have the same numbers in both
        if (mmi_mode == 0)
            return ModemDriver.kCFMode_Enable;
        if (mmi_mode == 1)
            return ModemDriver.kCFMode_Disable;
        return mmi_mode;
    }
    
    /**
     * Reasons 0 to 5 match the cases in CFReasonToString, which labels the query dialog.
     */
    private final int MMI_SCToCFReason(String sc)
         throws MMIException
    {
        if (sc == null)
            throw new MMIException(Telephone.sMe.getString(130));
        
        if (sc.equals(MMIInfo.kSC_CFUnconditional))
            return 0;
        else if (sc.equals(MMIInfo.kSC_CFBusy))
            return 1;
        else if (sc.equals(MMIInfo.kSC_CFNoReply))
            return 2;
        else if (sc.equals(MMIInfo.kSC_CFNotReachable))
            return 3;
        else if (sc.equals(MMIInfo.kSC_CFAll))
            return 4;
        else if (sc.equals(MMIInfo.kSC_CFAllConditional))
            return 5;
        else
           throw new MMIException(Telephone.sMe.getString(130));
    }
    
    /**
     * Collects the reason, mode, bearer flag and timeout, then sends one request; mSIA is passed
     * through unchanged.
     */
    private final void ExecuteCallForwardMMI(MMIInfo mmi_info)
         throws MMIException
    {
        int reason = MMI_SCToCFReason(mmi_info.mSC);
        int mode = MMIModeToCFMode(mmi_info.mMode);
        int bearer_flag = ServiceGroupCodeToCFBearerFlag(mmi_info.mSIB);
        int timeout = 0;
        // A missing or empty mSIC leaves the timeout at 0, which the query summary reads as no
        // timeout.
        if (mmi_info.mSIC != null && mmi_info.mSIC.length() != 0)
            timeout = StringUtils.toInt(mmi_info.mSIC);
        
        // mode 2 is a query
        if (mode == 2)
            mPhone.CallForwardingControl(reason, mode, mmi_info.mSIA, bearer_flag, timeout,
                                         new Event(this, kEvent_CFQueryDone, reason));
        else
            mPhone.CallForwardingControl(reason, mode, mmi_info.mSIA, bearer_flag, timeout, 
                    new Event(this, kEvent_CFOtherDone, reason));
    }
    
    /*******************************************************************
    *
    *  Class Fields
    *
    ********************************************************************/

    static MMIFunctions sMe;
    /**
     * The driver is obtained once, when the singleton is constructed.
     */
    ModemDriver mPhone = ModemDriver.Get();
    
    /** true if we are executing the MMI string before a call, false if
        executing during a call */
    boolean mBeforeCall;
    
    /**
     * MMIInfo entries for the queue being run; null when no queue is active.
     */
    Vector mMMIQueue;
    
    /** index to mMMIQueue, last executed command in mMMIQueue */
    int mMMIsExecuted;
    
    /** When mMMIQueue is executed, this is fired when the queue is done */
    Event mMMIQueueDoneEvent;
    
    /**
     * Private so the only instance comes from Instance().
     */
    private MMIFunctions()
    {}
}
