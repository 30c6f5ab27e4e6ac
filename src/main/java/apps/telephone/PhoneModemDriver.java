/*
 * Drives a phone radio by sending AT command strings over an ATDriver channel, turning call
 * control, DTMF, caller-ID, facility lock, call forwarding and call-meter requests into commands.
 * The constructor picks the channel: the system's own AT driver when radio feature 1 is present,
 * otherwise a PhoneATDriver on the given port. Either way, a channel-ready notice arrives as
 * kEventInitModem at the DriverListener, which sends the setup commands. Blocking methods send
 * with sendCommand and turn ATDriverError into PhoneException. Most async methods instead pass a
 * wrapper Event aimed at the listener, carrying the caller's Event, so the listener can parse the
 * reply, wrap it in an AsyncResult and forward it.
 */
package apps.telephone;

import danger.app.Application;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.Listener;
import danger.system.ATDriver;
import danger.system.ATDriverAsyncResult;
import danger.system.ATDriverError;
import danger.system.Hardware;
import danger.system.ModemErrorResult;
import danger.system.Phone;
import danger.system.PhoneException;
import danger.util.AsyncResult;
import danger.util.BooleanObject;
import danger.util.DEBUG;

import java.util.Vector;

// The Java class for a phone driver itself
//
//
public class PhoneModemDriver extends ModemDriver {
    
    // ***************** //
    // * PhoneATDriver * //
    // ***************** //
    //
    // the internal class for a visible AT driver, used only when the system doesn't
    // provide an AT driver of their own
    static class PhoneATDriver extends ATDriver {
	/**
	 * Owning driver, read by onChannelAvailable to reach its listener.
	 */
	final PhoneModemDriver driver;
	
	/**
	 * Posts kEventInitModem to the driver's listener, which then runs the modem setup commands on
	 * this channel.
	 */
	protected void onChannelAvailable() {
	    // when we are fully up and running, this will generate an
	    // event to tell the top-level app, via the Event mechanism,
	    // that we may want to do things
	    driver.mListener.sendEvent(new Event(driver.mListener, kEventInitModem));
	}
	
	
	// ********************* //
	// * PhoneATDriver.init* //
	// ********************* //
	PhoneATDriver(PhoneModemDriver driver, int port) {
	    // Binds this channel to the given port; the second argument is the channel's label.
	    super(port, "telephone");
	    // Assigned before init() so that onChannelAvailable, which dereferences driver.mListener,
	    // finds the driver set if init triggers it.
	    this.driver = driver;
	    init();
	}
    };
    
    
    // ************************* //
    // * PhoneModemDriver ctor * //
    // ************************* //
    // constructor
    PhoneModemDriver(int at_port) {
	// Feature 1 is checked here once; the listener's init handler checks it again to decide
	// whether to call initSequenceComplete.
	Phone phone = Hardware.getPhoneInterface();
	// Must be created before the PhoneATDriver below, because that channel's onChannelAvailable
	// sends through mListener.
	mListener = new DriverListener(this);
	
	// radio feature 1: the system provides its own AT channel
	if (phone.doesRadioSupportFeature(1)) {
	    DEBUG.p("PhoneModemDriver: using system AT channel");
	    // With the system channel, readiness is reported by the registration below rather than by
	    // PhoneATDriver.onChannelAvailable.
	    mAT = phone.getSysATDriver();
	
	    // register to receive AT channel initialization events
	    phone.registerForSysAT_OnChannelAvailable(mListener, 
						      kEventInitModem);
	} 
	else {
	    DEBUG.p("PhoneModemDriver: using separate AT channel");
	    // Own channel on at_port; it reports readiness through onChannelAvailable, and the
	    // listener calls initSequenceComplete on it after setup.
	    mAT = new PhoneATDriver(this, at_port);
	}
    }
    
    // ****************** //
    // * PhoneModemDriver.Answer * //
    // ****************** //
    public void Answer() throws PhoneException {
	try {
	    // Answers the incoming call; if this command fails, the mic setting below is not sent.
	    mAT.sendCommand("ATA\r");
	    // NOTE: Set explicit mute mode after a call is answered/started
	    // This sets call mute to unmute until user explicitly mutes
	    mAT.sendCommand("AT+XMICCFG=2\r");
	} catch (ATDriverError err_res) {
	    // Every ATDriverError from either command reaches the caller as a PhoneException.
	    throw new PhoneException(err_res);
	}
    }
    
    // ****************** //
    // * PhoneModemDriver.Hangup * //
    // ****************** //
    public void Hangup(int driver_call_index) throws PhoneException {
	try {
	    // A negative index means no particular call, so the whole line is hung up with ATH instead
	    // of a per-call release.
	    if (driver_call_index < 0)
		mAT.sendCommand("ATH\r", true);
	    else

	    {
		// Driver indices are zero-based and the command's call number is one-based, so index 0
		// gives "AT+CHLD=11\r" and index 2 gives "AT+CHLD=13\r".
		String cmd =
		"AT+CHLD=1" + (driver_call_index+1) + "\r";
	
		mAT.sendCommand(cmd);
	    }
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // ****************** //
    // * Async version  * //
    // ****************** //
    public void HangupAsync(int driver_call_index, Event replyTo) throws PhoneException {
	
	// Same command choice as Hangup, but failures are not thrown; the reply goes straight to
	// replyTo without passing through the listener.
	if (driver_call_index < 0)
	    mAT.sendCommandAsync("ATH\r", replyTo);
	else{
	    String cmd =
	    "AT+CHLD=1" + (driver_call_index+1) + "\r";
	    mAT.sendCommandAsync(cmd, replyTo);
	}
    }
    
    // ****************** //
    // * PhoneModemDriver.HangupActivePickupHeld * //
    // ****************** //
    public void HangupActivePickupHeld() throws PhoneException {
	try {
	    // Sends the bare "1" operation, with no call number.
	    mAT.sendCommand("AT+CHLD=1\r");
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // ************************ //
    // * PhoneModemDriver.RefuseIncomingCall * //
    // ************************ //
    public void RefuseIncomingCall() throws PhoneException {
	try {
	    // Sends the same command as HangupCallsOnHold.
	    mAT.sendCommand("AT+CHLD=0\r");
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // ***************************** //
    // * PhoneModemDriver.HoldActivePickupHeld * //
    // ***************************** //
    public void HoldActivePickupHeld() throws PhoneException {
    	try {
	    mAT.sendCommand("AT+CHLD=2\r");
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // *************************** //
    // * PhoneModemDriver.HoldAllExcept * //
    // *************************** //
    public void HoldAllExcept(int driver_call_index) throws PhoneException {
	// A negative index is rejected with PhoneException(9) before anything is sent.
	if (driver_call_index < 0)
	    throw new PhoneException(9);
	
	try {
	    // One-based call number as in Hangup: index 1 gives "AT+CHLD=22\r".
	    String cmd =
	    "AT+CHLD=2" + (driver_call_index+1) + "\r";	    
	    mAT.sendCommand(cmd);
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // **************************** //
    // * PhoneModemDriver.AddHeldToConference * //
    // **************************** //
    public void AddHeldToConference() throws PhoneException {

    	try {
	    mAT.sendCommand("AT+CHLD=3\r");
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // **************************** //
    // * PhoneModemDriver.HangupCallsOnHold * //
    // **************************** //
    public void HangupCallsOnHold() throws PhoneException {
	try {
	    mAT.sendCommand("AT+CHLD=0\r");
	} catch (ATDriverError err_res) {
	    throw new PhoneException(err_res);
	}
    }
    
    // ****************** //
    // * PhoneModemDriver.Dial * //
    // ****************** //
    public void Dial(String number) {
	// Fire-and-forget form with no completion event.
	Dial(number,null);	
    }
    
    public void Dial(String number,Event msg) {
	// A number holding a delimiter is never sent; if msg is given, it goes to the current app
	// unchanged, with no error attached.
	if (hasATDelimiter(number)) {
	    if(msg != null){
		Application app = Application.getCurrentApp();
		app.sendEvent(msg);
	    }
	    return;
	}
		// Sends ATD<number>; and routes completion to the listener's kEventDialCompleted case,
		// which reads msg back from the result's mUserArg.
		mAT.sendCommandAsync(
	    "ATD" + number + ";\r",
	    new Event(
	    mListener,
	    kEventDialCompleted,
	    0,0,
	    msg));
    }
    
    
    // ************************ //
    // * PhoneModemDriver.DialDTMF * //
    // ************************ //
    public void DialDTMF(char num) {
	// Sends the tone with no completion event.
	DialDTMF(num,null);
    }
    
    public void DialDTMF(char num, Event msg) {

	// Only digits, '#' and '*' are sent; any other char delivers msg unchanged to the current app
	// and returns.
	if ((!Character.isDigit(num)) && (num != '#') && (num != '*')) {
	    if(msg != null){
		Application app = Application.getCurrentApp();
		app.sendEvent(msg);
	    }
	    return;
	}
	
	
	// radio feature 4: AT+VTS accepts a quoted string argument
	if (Hardware.getPhoneInterface().doesRadioSupportFeature(4)) {
	    // Quoted form: '5' gives AT+VTS="5". In both branches msg goes straight to the AT driver,
	    // not through the listener.
	    mAT.sendCommandAsync("AT+VTS=\"" + num + "\"\r",msg);
	}
	else {
	    mAT.sendCommandAsync("AT+VTS=" + num + "\r",msg);
	}
    }
    
    
    // ****************** //
    // * PhoneModemDriver.Mute * //
    // ****************** //
    public void Mute() throws PhoneException {
	// Muting goes through the phone interface, not the AT channel.
	Hardware.getPhoneInterface().muteMicrophone();
    }
    
    // ****************** //
    // * PhoneModemDriver.Unmute * //
    // ****************** //
    public void Unmute() throws PhoneException {
	Hardware.getPhoneInterface().unmuteMicrophone();
    }
    
    // ******************* //
    // * PhoneModemDriver.ActivateCLIR * //
    // ******************* //
    public void ActivateCLIR(Event msg) {
	// Sends mode 2; completion passes through kEvent_AsyncNoResponseDone, which wraps success or
	// failure into an AsyncResult on msg.
	mAT.sendCommandAsync("AT+CLIR=2\r",
	    new Event(mListener,kEvent_AsyncNoResponseDone,0,0,msg));
    }

    public void DeactivateCLIR(Event msg) {
	// Sends mode 1, the reverse of ActivateCLIR's mode 2.
	mAT.sendCommandAsync("AT+CLIR=1\r",
	    new Event(mListener,kEvent_AsyncNoResponseDone,0,0,msg));
    }

    public void ActivateCLIP(Event msg) {
	// Sends mode 1 and completes like the CLIR methods.
	mAT.sendCommandAsync("AT+CLIP=1\r",
		    new Event(mListener,kEvent_AsyncNoResponseDone,0,0,msg));
    }
    
    public void DeactivateCLIP(Event msg) {
	// Sends mode 2, the reverse of ActivateCLIP's mode 1.
	mAT.sendCommandAsync("AT+CLIP=2\r",
		    new Event(mListener,kEvent_AsyncNoResponseDone,0,0,msg));
    }
    
    // ************************* //
    // * PhoneModemDriver.GetActiveCallInfos * //
    // ************************* //
    public DriverCallInfo[] GetActiveCallInfos() throws PhoneException {
	String[] resp_lines;
	boolean drop_mpty = false;
	
	try {
	    // Collects only the response lines that start with "+CLCC:".
	    resp_lines = mAT.sendCommandGetMultilineResponse("AT+CLCC\r", 
							     "+CLCC:");
	} catch (ATDriverError e) {
	    throw new PhoneException(e);
	}
	
	
	// Process into a list of driver call object.  
	Vector driver_calls = new Vector();
	// Counts the parsed calls flagged as multiparty; unparsable lines are skipped and are not
	// counted.
	int num_mpty_high_pri = 0;
	for (int i = 0; i < resp_lines.length; i++) {
	    DriverCallInfo dc;
	    String line = resp_lines[i];
	    
	    dc = DriverCallInfo.NewFromCLCCLine(line);
	    if (null != dc) {
		driver_calls.addElement(dc);
		if (dc.isMpty)
		    num_mpty_high_pri++;
	    }
	}  
	
	// Exactly one flagged call clears the flag on all results: with three calls of which one is
	// flagged, none is reported as multiparty; with two flagged, both keep the flag.
	if (num_mpty_high_pri == 1)
	    drop_mpty = true;
	

	// Result order follows the response lines; no parsable line gives an empty array, not null.
	DriverCallInfo[] ret_array = 
	    new DriverCallInfo[driver_calls.size()];
	
	for (int i = 0; i < ret_array.length; i++) {
	    ret_array[i] = 
		(DriverCallInfo)driver_calls.elementAt(i);
	    
	    // A single call flagged as MPTY is not a real conference,
	    // so never report isMpty in that case
	    if (drop_mpty)
		ret_array[i].isMpty = false;
	    
	}
	
	return ret_array;
    }    

	public void DebugSendATCommand( String line )
	{
	try {
	    // Appends the carriage return and discards any ATDriverError, so callers get no failure
	    // signal.
	    mAT.sendCommand( line + "\r" );
	} catch (ATDriverError e) {}
	}

	
    // ************************* //
    // * PhoneModemDriver.GetCallForwardingNumber * //
    // ************************* // 
    public String GetCallForwardingNumber(int conditions, BooleanObject active_out)
	throws PhoneException
    {
	try {
            String call_forwarding_line[];
            // Queries forwarding for the given condition with mode 2 and keeps the "+CCFC:" lines.
            call_forwarding_line =
                mAT.sendCommandGetMultilineResponse("AT+CCFC="+conditions+",2\r", "+CCFC:");

	    // No response line means no forwarding entry: active is cleared and null returned.
	    if (call_forwarding_line.length == 0) {
		if (active_out != null)
		    active_out.setValue(false);
		return null;
	    }
            
            // only the first response line is examined
	    Vector parsed_cf = 
		ATDriver.parseResponseLine("iisii", call_forwarding_line[0]);
	        
	    // Field 1 is the class bitmask, and only a line with bit 1 set is used: class 7 passes (7
	    // & 1 = 1), class 4 does not and falls through to the final false/null.
	    if (parsed_cf.size() >= 2 &&
	        (((Integer)parsed_cf.elementAt(1)).intValue() & 1) == 1) 
            {
               // Without a number field (fewer than 3 fields) there is nothing to return.
               if (parsed_cf.size() < 3) {
	    	    if (active_out != null)
		    active_out.setValue(false);
	    	    return null;
		 }
	
	// update the out param as necessary 
	    	 if (active_out != null) {
		    // Active only when the status field is exactly 1.
		    boolean active =
		    ((Integer)parsed_cf.elementAt(0)).intValue() == 1;
		    active_out.setValue(active);
	    	 }
	    
		// Returns the quoted number field as parsed, which may be empty.
		return (String)parsed_cf.elementAt(2);
	    }
        }catch (ATDriverError err_cf) {
	    // Only AT errors become PhoneException; a parse that yields unexpected types is not caught
	    // here.
	    throw new PhoneException(err_cf);
	}
                    // reset active out var in case we got here without having set it
	if (active_out != null)
		active_out.setValue(false);
    	    // Reached when the first line's class lacks bit 1.
    	    return null;
    }
    

    // ************************* //
    // * PhoneModemDriver.SetCallForwardingNumber * //
    // ************************* // 
    public void SetCallForwardingNumber(int conditions, String number, boolean active)
	throws PhoneException
    {
	// Checked before anything is sent, so a bad number leaves forwarding untouched.
	if (hasATDelimiter(number))
	    throw new PhoneException(9);
	try {
	    // Non-empty number registers it with mode 3; null or empty sends mode 4 instead. For
	    // conditions 0 and "5551234" this sends AT+CCFC=0,3,"5551234".
	    if (number != null && number.length() != 0)
	        mAT.sendCommand("AT+CCFC="+conditions+",3,\""+number+"\"\r");          else 
	        mAT.sendCommand("AT+CCFC="+conditions+",4\r");
	    // Second command enables (1) or disables (0) the condition; it is not sent if the first
	    // command threw.
	    if (active)
	        mAT.sendCommand("AT+CCFC="+conditions+",1\r");
	    else
	        mAT.sendCommand("AT+CCFC="+conditions+",0\r");
	} catch (ATDriverError err_cf) {
	    throw new PhoneException(err_cf);
	}
    }
    

    // ************************* //
    // * PhoneModemDriver.EnableFacility * //
    // ************************* // 
    public void EnableFacility(String facility, String pass,
        String classx, Event event) {

	// Any bad argument answers the event with PhoneException(9) and sends nothing.
	if (hasATDelimiter(facility) || hasATDelimiter(pass) || hasATDelimiter(classx)) {
	    sendAsyncError(event);
	    return;
	}
	// Mode 1 locks the facility; facility and password are quoted, classx goes in raw.
	mAT.sendCommandAsync("AT+CLCK=\"" + facility + "\",1,\"" + pass + "\"," + classx + "\r",
		new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, event));
    }
    
    // ************************* //
    // * PhoneModemDriver.DisableFacility * //
    // ************************* // 
    public void DisableFacility(
	String facility, String pass, String classx, Event event) {
	// Same checks and error path as EnableFacility.
	if (hasATDelimiter(facility) || hasATDelimiter(pass) || hasATDelimiter(classx)) {
	    sendAsyncError(event);
	    return;
	}
	// Mode 0 unlocks, otherwise identical to EnableFacility.
	mAT.sendCommandAsync("AT+CLCK=\"" + facility + "\",0,\"" + pass + "\"," + classx + "\r",
		new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, event));
    }
    
    // ************************** //
    // * PhoneModemDriver.InterrogateFacility * //
    // ************************** // 
    public void InterrogateFacility(String facility, String classx, Event res_event) {
	// Only facility is checked, since only facility goes into the command.
	if (hasATDelimiter(facility)) {
	    sendAsyncError(res_event);
	    return;
	}
	// Mode 2 queries status; the single "+CLCK:" line is turned into an int in the listener's
	// kEvent_InterrogateFacilityDone case.
	mAT.sendCommandGetResponseAsync("AT+CLCK=\"" + facility + "\",2\r", "+CLCK:",
		new Event(mListener, kEvent_InterrogateFacilityDone, 0, 0, res_event));
    }
    

    // *********************************** //
    // * PhoneModemDriver.ChangeFacilityPassword * //
    // *********************************** // 
    public void ChangeFacilityPassword(String facility,
        String old_pass, String new_pass, Event event) {

	// All three strings are placed inside quotes, so each is checked.
	if (hasATDelimiter(facility) || hasATDelimiter(old_pass) || hasATDelimiter(new_pass)) {
	    sendAsyncError(event);
	    return;
	}
	// Password change has no result payload, so completion goes through the generic no-response
	// handler.
	mAT.sendCommandAsync("AT+CPWD=\"" + facility + "\",\"" + old_pass + "\",\"" + new_pass + "\"\r",
	    new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, event));
    }
    

    // ********************************** //
    // * PhoneModemDriver.InterrogateCLIP * //
    // ********************************** // 
    public void InterrogateCLIP(Event res_event) {
	// Reply line is split into two ints by the shared CLIP/CLIR case of the listener.
	mAT.sendCommandGetResponseAsync("AT+CLIP?\r", "+CLIP:",
	    new Event(mListener, kEvent_InterrogateCLIPDone, 0, 0, res_event));
    }
    

    // ********************************* //
    // * PhoneModemDriver.InterrogateCLIR * //
    // ********************************* // 
    public void InterrogateCLIR(Event res_event) {
	// Handled by the same listener case as InterrogateCLIP.
	mAT.sendCommandGetResponseAsync("AT+CLIR?\r", "+CLIR:",
	    new Event(mListener, kEvent_InterrogateCLIRDone, 0, 0, res_event));
    }
    
    // ****************************** //
    // * PhoneModemDriver.CallForwardingControl * //
    // ****************************** // 
    public void CallForwardingControl(int reason, int mode,
	String number, int service_class, int time_seconds, Event event) {
	
	// A delimiter in the number answers with PhoneException(9); a null number passes and just
	// omits the number fields.
	if (hasATDelimiter(number)) {
	    sendAsyncError(event);
	    return;
	}
	
	// Builds AT+CCFC=<reason>,<mode>[,"<number>",<type>,<class>[,,,<time>]]. Example: reason 0,
	// mode 3, "+15551234", class 1, time 20 gives AT+CCFC=0,3,"+15551234",145,1,,,20 followed by a
	// carriage return.
	StringBuffer cf_cmd_buf_temp = new StringBuffer();
	cf_cmd_buf_temp.append("AT+CCFC=");
	cf_cmd_buf_temp.append(reason);
	cf_cmd_buf_temp.append(',');
	
	cf_cmd_buf_temp.append(mode);
	
	// Without a number only reason and mode are sent, so service_class and time_seconds are
	// dropped: reason 0, mode 2 gives AT+CCFC=0,2.
	if ((null != number) && (number.length() > 0)) {
	
	    cf_cmd_buf_temp.append(',');
	    cf_cmd_buf_temp.append('"');
	    cf_cmd_buf_temp.append(number);
	    cf_cmd_buf_temp.append('"');
	    
	    // append formatting, first char +=international 145
	    // otherwise 129
	    
	    cf_cmd_buf_temp.append(',');
	    // number is non-empty here, so charAt(0) is in range.
	    char frst_num_char = number.charAt(0);
	    if (frst_num_char == '+')
		cf_cmd_buf_temp.append(145);
	    else
		cf_cmd_buf_temp.append(129);
	    
	    
	    // Placement of service class in command string
	    // depends on the existence of type of number,
	    // see prev if 
	    
	    cf_cmd_buf_temp.append(',');
	    
	    // Service class is sent only when a number is present.
	    cf_cmd_buf_temp.append(service_class);
	    
	    // Only include time constraint if one was given
	    
	    if (time_seconds != 0) {
		// The three commas leave the two fields between class and time empty.
		cf_cmd_buf_temp.append(',');
		cf_cmd_buf_temp.append(',');
		cf_cmd_buf_temp.append(',');
		cf_cmd_buf_temp.append(time_seconds); 
	    }
	}
	
	// The mode test below picks a multiline query for mode 2 and a plain command for every other
	// mode.
	cf_cmd_buf_temp.append('\r');
	
	// mode 2 (interrogate) returns multiple +CCFC lines
	if (mode == 2)
	    mAT.sendCommandGetMultilineResponseAsync(cf_cmd_buf_temp.toString(),"+CCFC:", 
		new Event(mListener, kEvent_CFQueryDone, 0, 0, event));
	else
	    mAT.sendCommandAsync(cf_cmd_buf_temp.toString(), 
		new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, event));
    }
    

    // ****************** //
    // * PhoneModemDriver.GetACM * //
    // ****************** // 
    public void GetACM(Event event) {
	// Prefix has no colon; the listener parses one string field from the reply into a bitmask
	// Integer.
	mAT.sendCommandGetResponseAsync("AT+CACM?\r", "+CACM",
	    new Event(mListener, kEvent_GetACMDone, 0, 0, event));
    }
    
    
    // ****************** //
    // * PhoneModemDriver.GetAMM * //
    // ****************** // 
    public void GetAMM(Event event) {
	// Shares the listener case with GetACM.
	mAT.sendCommandGetResponseAsync("AT+CAMM?\r", "+CAMM",
	    new Event(mListener, kEvent_GetAMMDone, 0, 0, event));
    }
    

    // ****************** //
    // * PhoneModemDriver.ClearACM * //
    // ****************** // 
    public void ClearACM(String pin2, Event event) {
	// Checked because the PIN is quoted into the command.
	if (hasATDelimiter(pin2)) {
	    sendAsyncError(event);
	    return;
	}
	// Resets the meter using the PIN2 password.
	mAT.sendCommandAsync("AT+CACM=\"" + pin2 + "\"\r",
	    new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, event));
    }
   

    // ****************** //
    // * PhoneModemDriver.SetAMM * //
    // ****************** // 
    public void SetAMM(int amm, String pin2, Event event) {
	// A null pin2 passes the check and leaves out the password argument below.
	if (hasATDelimiter(pin2)) {
	    sendAsyncError(event);
	    return;
	}
        // Sends the limit as a quoted string from ATDriver.toHexString(amm, 6), then ,"<pin2>"
        // only when pin2 is non-null.
        mAT.sendCommandAsync("AT+CAMM=\"" + ATDriver.toHexString(amm,6) + '\"' + (pin2 == null ? "\r" : (",\"" + pin2 + "\"\r")),
	    new Event(mListener, kEvent_AsyncNoResponseDone, 0, 0, event));
    }


    // ********************** //
    // * PhoneModemDriver.mListener * //
    // ********************** //
    static class DriverListener extends Listener {
	/**
	 * Owning driver, used to reach its AT channel and its CF parser.
	 */
	final PhoneModemDriver driver;
	
	DriverListener(PhoneModemDriver driver) {
	    this.driver = driver;
	}
	
	DriverListener(PhoneModemDriver driver, Dispatcher d) {
	    super(d);
	    this.driver = driver;
	}
	
	/**
	 * Handles the driver's own event types; any other type goes to Listener.receiveEvent. Async
	 * cases read an ATDriverAsyncResult from event.argument whose mUserArg is the caller's Event.
	 */
	public boolean receiveEvent(Event event) {
	    switch (event.type) {
	    
	    // ********************* //
	    // * mListener.kEventInitModem * //
	    // ********************* //
	    case kEventInitModem:
		// Each setup command has its own ModemErrorResult catch so a refused command does not stop
		// the rest; an ATDriverError not caught there ends the sequence and only the finally block
		// runs.
		try {
		    try {
			// Enable verbose AT +CME errors to get info on problems
			driver.mAT.sendCommand("AT+CMEE=2\r");
		    } catch (ModemErrorResult e) {
		    } 		
		    
		    try {
			// set prompt/result message/echo options
			driver.mAT.sendCommand("ATE1Q0V1S0=0\r");
		    } catch (ModemErrorResult e) {
		    }
		    
		    try {
		        // set CLIP notification on (enable CallerID)
		        driver.mAT.sendCommand("AT+CLIP=1\r");
		    } catch (ModemErrorResult e) {
		    } 
		    
		    try {
		    	// set CCWA config (for call waiting notifications)
			driver.mAT.sendCommand("AT+CCWA=1\r");
		    } catch (ModemErrorResult e) {
		    } 
		    
		    try {
			// enable unsolicited supplementary service notifications
			driver.mAT.sendCommand("AT+CSSN=0,1\r");
		    } catch (ModemErrorResult e) {
		    }
		    
		    // enable cell handoff messages
		    try {
			driver.mAT.sendCommand("AT+CGURC=1\r");
	    	    } catch (ModemErrorResult e) {
	    	    }
	    	    
	            try { // set DTMF tone duration
			driver.mAT.sendCommand("AT+VTD=3\r");
		    } catch (ModemErrorResult err_res) {
		    }
		        	            
		    
		} catch (ATDriverError e) { 
		    
		} finally {
		    // we are now initialized (or as much as we're going to be)
		    // so we can initiate AT commands.
		    if (!Hardware.getPhoneInterface().doesRadioSupportFeature(1)) {
		        // Only the driver's own PhoneATDriver is told setup is done; the system channel is
		        // left alone.
		        driver.mAT.initSequenceComplete();
		    }
		}
		
		// After setup, a copy of the stored reset event is sent when one with a listener is set,
		// rather than the stored event itself.
		if (driver.mResetEvent != null && driver.mResetEvent.getListener() != null) {
		    Event resetEvent = new Event(driver.mResetEvent);
		    
		    resetEvent.sendToTarget();
		}
		
		return true;
	    
	    // ******************************** //
	    // * mListener.kEventDialCompleted * //
	    // ******************************** //	
	    case kEventDialCompleted:
	       	{
	            // Completion of Dial; mUserArg holds the msg Dial was given, or null.
	            ATDriverAsyncResult ar = 
			(ATDriverAsyncResult)event.argument;
		    // a "link reserved" error during dialing needs a radio reset
		    if( (ar.mError != null)
		    && ar.mError instanceof ModemErrorResult
		    && ((ModemErrorResult)ar.mError).response.
		    equals("+CME ERROR: phone-adaptor link reserved"))
		    {
			// This one exact error text makes the driver reset the radio instead of setting the
			// mic.
			DEBUG.p("Encountered bug #6187 (phone-adaptor link reserved during voice call), resetting radio\n");
			
		    	Hardware.hackResetRadio();
		    }
		    else	
		    {
		    	// turn on mic after call started/dialed
	    	    	try {
				// Sent on success and on every other error; a failure here is ignored.
				driver.mAT.sendCommand("AT+XMICCFG=2\r");
		    	    } catch (ATDriverError err_res) {
		        	// TODO: handle exception/error result
		    	    }
		    }
		    
		    if (ar.mUserArg != null) {
			Event requester_msg = (Event)ar.mUserArg;
			if (requester_msg != null) {
			    // Unlike the other cases, the requester gets the raw error (null on success), not
			    // an AsyncResult.
			    requester_msg.argument = ar.mError;
			    
			    this.sendEvent(requester_msg);
			}
		    }
		}
		
		return true;
		
	    // ************************************* //
	    // * mListener.kEvent_AsyncNoResponseDone* //
	    // ************************************* //
	    // convert pass/fail to ok and phone exception and forward
	    case kEvent_AsyncNoResponseDone: {
		// Shared completion for commands with no payload.
		ATDriverAsyncResult ar_ =
		    (ATDriverAsyncResult)event.argument;
		Event responseEvent = (Event)ar_.mUserArg;

		// No requester event means nothing to answer.
		if (responseEvent == null)
		    return true;
		
		// The AsyncResult keeps the event's original argument and carries either no error or the
		// AT error wrapped in a PhoneException.
		if (ar_.mError == null)
		    responseEvent.argument = new AsyncResult(
		    responseEvent.argument, null, null);
		else
		    responseEvent.argument = new AsyncResult(
			responseEvent.argument, null, new PhoneException(ar_.mError));
		responseEvent.sendToTarget();
	    }
	    return true;
	    
	    // *************************************** //
	    // * mListener.kEvent_InterrogateFacilityDone * //
	    // *************************************** //
	    // parse out interrogate facility status response into int
	    // and forward
	    case kEvent_InterrogateFacilityDone: {
		// Completion of InterrogateFacility.
		ATDriverAsyncResult ar_ =
		    (ATDriverAsyncResult)event.argument;
		Event responseEvent = (Event)ar_.mUserArg;
		
		if (responseEvent == null)
		    return true;
		
		try {
		    if (ar_.mError == null) {
			try {
			    
			    Vector parsed_response = ATDriver.parseResponseLine("i",
				(String) ar_.mResult);
			    // The first int of the reply becomes the event's data field, not part of the
			    // AsyncResult.
			    responseEvent.data = ((Integer) parsed_response.elementAt(0)).intValue();
			} catch (ArrayIndexOutOfBoundsException aioobe) {
			    // mysteriously there are no results from the
			    // interrogate command care only about
			    // status, so pretend to be disabled
			    responseEvent.data = 0;
			}
			
			// OK; stuff the data in the event they sent to us
			responseEvent.argument = new AsyncResult(
	    		    responseEvent.argument,null,null);

		    } else {
		    	responseEvent.argument = new AsyncResult(
			responseEvent.argument, null, new PhoneException(ar_.mError));
		    }
		} finally {
		    // Sent in finally so the requester is answered even when parsing throws.
		    responseEvent.sendToTarget();
		}
	    }
    	    return true;
	    
	    // ********************************** //
	    // * mListener.kEvent_InterrogateCLIPDone * //
	    // ********************************** //
	    // same as facility interrogate, but takes the parameters
	    // and arranges them in an array before forwarding
	    case kEvent_InterrogateCLIPDone:
	    // CLIP and CLIR replies share one shape, two ints.
	    case kEvent_InterrogateCLIRDone: {
		ATDriverAsyncResult ar_ =
		    (ATDriverAsyncResult)event.argument;
		Event responseEvent = (Event)ar_.mUserArg;
		
		if (responseEvent == null)
		    return true;
		
		try {
		    if (ar_.mError == null) {
			
			// Result is a two-element array, e.g. parsed 0 and 1 give {0, 1}.
			int[] params = new int[2];
			Vector parsed_response = ATDriver.parseResponseLine("ii", (String) ar_.mResult);

			// TODO: confirm all error possibilities, NO_CARRIER?
			if (parsed_response != null && parsed_response.size() == 2) {
		          params[0] = ((Integer)parsed_response.elementAt(0)).intValue();	
		          params[1] = ((Integer)parsed_response.elementAt(1)).intValue();
			} else 
			  params = null;
			
			// A reply not giving exactly two ints yields a null result with no error.
			responseEvent.argument = new AsyncResult(responseEvent.argument,params,null);
		    } else {
		    	responseEvent.argument = new AsyncResult(
			responseEvent.argument,null,new PhoneException(ar_.mError));
		    }
		} finally {
		    responseEvent.sendToTarget();
		}
	    }
    	    return true;
	    
	    // ************************* //
	    // * mListener.kEvent_CFQueryDone* //
	    // ************************* //
	    case kEvent_CFQueryDone: {
		// Completion of a mode-2 CallForwardingControl query.
		ATDriverAsyncResult ar_ =
		    (ATDriverAsyncResult)event.argument;

		Event responseEvent = (Event)ar_.mUserArg;

		// Read before the requester check; this cast does not touch the requester.
		String lines[] = (String []) ar_.mResult;
		
		if (responseEvent == null)
		    return true;
		
		try {
		    // Success with lines goes to the parser; an error with lines still present becomes
		    // PhoneException(9); no lines passes the AT error on.
		    if (ar_.mError == null && lines != null) {
			
			Vector cf_entries = null;
			PhoneException parse_e = null;
			
			try {
			    // Parse failure is kept so the requester gets it as the AsyncResult error instead
			    // of an exception escaping the listener.
			    cf_entries = driver.GenerateCFResultsFromCFCCResponses(lines);
			} catch (PhoneException e) { parse_e = e; }
			
			if (parse_e == null) {
			    responseEvent.argument = new AsyncResult(
				responseEvent.argument,cf_entries,null);	
			} else {
			    responseEvent.argument = new AsyncResult(
				responseEvent.argument,null,parse_e);
			}
		    } else if (lines != null) {
		    	responseEvent.argument = new AsyncResult(
			    responseEvent.argument,null, new PhoneException(9));
			
		    } else {
		    	responseEvent.argument = new AsyncResult(
			responseEvent.argument,null, new PhoneException(ar_.mError));
		    }
		} finally {
		    responseEvent.sendToTarget();
		}
		
		return true;
	    }

	    //AMM/ACM GET support
    	    case kEvent_GetACMDone:
    	    case kEvent_GetAMMDone:
	    {

    
            	// ACM and AMM replies are both one hex string turned into an int.
            	ATDriverAsyncResult ar = (ATDriverAsyncResult)event.argument;
	    	String response_line = (String) ar.mResult;
	    	Event requester_msg = (Event)ar.mUserArg;
    
	    	try {

		    // An AT error is forwarded wrapped in a PhoneException.
		    if(ar.mError != null)
			requester_msg.argument = new AsyncResult(
			requester_msg.argument, null, new PhoneException(ar.mError));
		    else {

	                Vector parse_results  = ATDriver.parseResponseLine("s", 
						response_line);
            
	                // Any field count other than one falls through to PhoneException(9).
	                if (parse_results.size() == 1) {
            
	                    String hex_string   = (String) parse_results.elementAt(0);
	    	            // Converts the hex string with ATDriver.hexStringToByteArray(hex_string,
	    	            // 0, 6).
	    	            byte[] hex_data     = ATDriver.hexStringToByteArray(hex_string, 0, 6);
	    	            int bit_mask        = 0;

			    // Folds bytes most-significant first: 0x00, 0x01, 0x2C give 0x00012C = 300.
			    for (int i = 0; i < hex_data.length; i++)
				    bit_mask = (bit_mask << 8) + (hex_data[i] & 0xFF);
            
			    requester_msg.argument = new AsyncResult(
				requester_msg.argument, new Integer(bit_mask), null);

			    // The finally block still runs on this return, so the event is sent.
			    return true;
	    		};

		    	requester_msg.argument = 
			    new AsyncResult(requester_msg.argument, null, 
			    	new PhoneException(9));

		    }
	    
	    	} finally {
	    		requester_msg.sendToTarget();
	    	}
    		return(true);
    	    }
	}
		// Event types not handled above go to the base Listener.
		return super.receiveEvent(event);
	}
    }

    /**
     * Parses fixed +CLCC sample lines and checks each with Verify, logging a failure when parsing
     * returns null.
     */
    public static void SelfTest() {

	DriverCallInfo tmp;
	
	       // Test DriverCallInfo
	tmp = 
DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"15555550100\",129");
	if (null == tmp) {
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	} else {
	    // Plain national number with type 129 is expected back as written.
	    tmp.Verify(1,false,0,"15555550100");
	}

	tmp = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"+15555550100\",145");
	if (null == tmp)
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	else
	    tmp.Verify(1,false,0,"+15555550100");

	// Type 145 with no leading '+' is expected to come back with '+' added.
	tmp = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"15555550100\",145");
	if (null == tmp)
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	else
	    tmp.Verify(1,false,0,"+15555550100");

	tmp = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0,\"*7001\",129");
	if (null == tmp)
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	else
	    tmp.Verify(1,false,0,"*7001");

	// A line with no number fields must still parse, giving a null number.
	tmp = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,0,0,0,0");
	if (null == tmp)
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	else
	    tmp.Verify(1,false,0,null);

	// Placeholder text in the number field is expected to give a null number.
	tmp = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,1,4,0,0,\"Number presentation restricted.\"");
	if (null == tmp)
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	else
	    tmp.Verify(1,true,4,null);

	// An empty quoted number is also expected to give a null number.
	tmp = DriverCallInfo.NewFromCLCCLine("+CLCC: 1,1,4,0,0,\"\"");
	if (null == tmp)
	    DEBUG.p("PhoneModemDriver.SelfTest FAIL: got null ci, expected result");
	else
	    tmp.Verify(1,true,4,null);
    }

    // ************************* //
    // * PhoneModemDriver.GenerateCFResultsFromCFCCResponses * //
    // ************************* //
    private final Vector GenerateCFResultsFromCFCCResponses(String[] lines)
	throws PhoneException 
    {
	// Builds one CallForwardingControlResponse per set class bit per line, in line order.
	Vector ret_vector = new Vector();
	
	try {
	    
	    for (int i = 0; i < lines.length; i++) {
		
		// create a vector of the parsed response
		Vector parsed_cfcc = 
		    ATDriver.parseResponseLine("iisii", lines[i]);
	        
	        // Lines that fail to parse or lack the class field are skipped.
	        if (null == parsed_cfcc || parsed_cfcc.size() < 2)
		    continue;
		
		
		// Field 1 is the class bitmask; class 5 gives masks 1 and 4, so two entries with
		// service_class 1 and 4. A class of 0 adds nothing for that line.
		int service_classes = ((Integer)parsed_cfcc.elementAt(1)).intValue();
		
		// Create a CallForwardingControlResponse (in c CFU struct) for every
		// service class in the bitmask set in +CFCC parsed_cfcc[1]
		
		for (int mask = 1; mask <= service_classes; mask <<= 1) {
		
		    CallForwardingControlResponse cfcc_object = 
			new CallForwardingControlResponse();
		    
		    // create object for this slice if the mask is set for current
		    // class
		    
		    if ((mask & service_classes) > 0) {
		    
			boolean active_out;
			
			// Active only when the status field equals 1; all entries from one line share it.
			if (1 == 
			    ((Integer)parsed_cfcc.elementAt(0)).intValue()) {
			    active_out = true;
			} else
			    active_out = false;
			
			cfcc_object.active = active_out;
			
			cfcc_object.service_class = mask;
			
			// Number, type and time are copied only when the line has that many fields; an empty
			// number becomes null.
			if (parsed_cfcc.size() >= 3) {
			    cfcc_object.number = (String) parsed_cfcc.elementAt(2);
			    if (cfcc_object.number.length() == 0) {
				cfcc_object.number = null;
			    }
			}
			
			if (parsed_cfcc.size() >= 4)
			    cfcc_object.toa = ((Integer)parsed_cfcc.elementAt(3)).intValue();
			
			if (parsed_cfcc.size() >= 5) {
			    int time_seconds = 
				((Integer)parsed_cfcc.elementAt(4)).intValue();
			    cfcc_object.time_seconds = time_seconds; 
			}
			
			// append call forwarding object, we now jump to next possible mask, 
			// going to next object if more than one service class set for this 
			// command
			
			ret_vector.addElement(cfcc_object);
		    }
		}
	    }
    	} catch (ClassCastException class_e) { 
	    // A field of the wrong type ends parsing of the whole response, and the caller gets
	    // PhoneException(9).
	    class_e.printStackTrace();
	    throw new PhoneException(9);
	}
	return ret_vector;
    }

    // returns true if the string holds a character that would end or
    // split an AT command line or a quoted AT argument
    private static boolean hasATDelimiter(String s) {
	// Null counts as clean, so callers that allow a null argument pass it through.
	if (s == null)
	    return false;
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // Any char below space (which includes CR and LF), a double quote or a semicolon fails:
	    // "12;3" returns true.
	    if (c < ' ' || c == '"' || c == ';')
		return true;
	}
	return false;
    }

    /**
     * Answers an async request whose arguments were rejected, without sending any AT command.
     */
    private static void sendAsyncError(Event event) {
	if (event == null)
	    return;
	// Keeps the original argument inside the AsyncResult, as the listener's cases do.
	event.argument = new AsyncResult(
	    event.argument, null, new PhoneException(9));
	event.sendToTarget();
    }

    // ******************* //
    // * PhoneModemDriver variables * //
    // ******************* //
    ATDriver mAT;
    /**
     * Receives every wrapped async completion, and also kEventInitModem from either channel type.
     */
    DriverListener mListener;
    
    // ******************* //
    // * PhoneModemDriver constants * //
    // ******************* //
    static final int
    kEventDialCompleted = 0,
    kEventInitModem = 1,
    kEvent_AsyncNoResponseDone = 2,
    kEvent_InterrogateFacilityDone = 3,
    kEvent_InterrogateCLIPDone = 4,
    kEvent_InterrogateCLIRDone = 5,
    kEvent_CFQueryDone = 6,
    kEvent_GetACMDone = 7,
    kEvent_GetAMMDone = 8;
}
