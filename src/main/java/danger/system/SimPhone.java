package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.util.AsyncResult;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Simulated phone.  To create a phone object, call getPhoneInterface().
 */

public
class SimPhone extends Phone
{
    static String sFoo = "";
    static SimPhone sPhoneInterface;
    
    final static String kPINCode =          "PINCODE";
    final static String kPINLockEnabled =   "PINLOCKON";
    final static String kPINUnlocked =      "PINUNLOCKED";
    final static String kPINLockedOut =     "PINLOCKOUT";
    final static String kPUKLockedOut =     "PUKLOCKOUT";
    final static String kPINUnlockAttempts ="PINATTMPTS";
    final static String kPUKUnlockAttempts ="PUKATTMPTS";

    final static int kPINMaxAttempts = 3;
    final static int kPUKMaxAttempts = 2;

    final static String kDefaultPINCode = "1111";
    final static String kDefaultPUKCode = "11111111";
    final static String kDefaultSIMID   = "BOGUS_SIMID";
    
    boolean mUnlocked;
    boolean mRinging;
    boolean mOffHook;

    private int mActiveSpeaker;
    private int mInternalVolume;
    private int mExternalVolume; 

    public static SimPhone getPhoneInterface()
    {
        // Creation happens under the lock so concurrent first calls share one instance. Settings
        // should be set up first, because the constructor reads them.
        synchronized(sFoo) {
            if( sPhoneInterface == null )
                sPhoneInterface = new SimPhone();
        }
        return sPhoneInterface;
    }
    /**
     * Register a Listener to receive an assortment of unsolicited
     * messages from the phone.  Does nothing in the simulator.
     */
    public void registerForUnsolicited(String types, Listener l, int what)
    {
    }

    public void unregisterForUnsolicited(Listener l)
    {
    }

    /**
     * Register a Listener to be told when the SIM is ready.  The
     * simulated SIM is always ready, so the event is sent right away.
     */
    public void registerForSIMReady(Listener l, int what)
    {
        // Sent before this returns, since the simulated SIM is ready from the start; nothing is
        // kept for later.
        new Event(l, what).sendToTarget();
    }
    
    public void unregisterForSIMReady(Listener l)
    {
    }

    /**
     * Always true for the simulated SIM.
     */
    public boolean isSIMReady()
    {
        return true;
    }

    /**
     * Returns true if the phone is off-hook or ringing.
     */
    public boolean isOffHookOrRinging()
    {
        return ( mOffHook || mRinging );
    }

    /**
     * Returns true if the phone is currently off-hook.
     */
    public boolean isOffHook()
    {
        return mOffHook;
    }

    /**
     * Returns the phone book as an array of +CPBR response lines.  The
     * simulated version returns a fixed list after a delay, so this is
     * best done asynchronously.
     */
    public String[] getPhoneBookData()
    {
        /*
          AT+CPBR=<LOC>[,<LOC>]

          The response on success is:
        
          +CPBR:  <lo>,<nr>,<un>,<nm>[<CR><LF>+CPBR:  <lo>,<nr>,<un>,<nm>[<CR><LF>+CPB ... ]]

          The test command reports the valid index range:

          AT+CPBR=?
          +CPBR: (1-250),40,16
          OK

          */

        // stub, return a fake array.

        // Extract the index range from the test response and assemble the
        // read command from it.

        String s = "+CPBR: (1-250),40,16";
        // These defaults apply when the test response can't be parsed: index 1 up to 1000.
        int rangeStart = 1;
        int rangeEnd = 1000;
        // Worked example: "+CPBR: (1-250),40,16" gives start 1 and end 250, so the command becomes
        // "AT+CPBR=1,250\r".
        int rangeIndexStart = s.indexOf('(', 0);
        if (rangeIndexStart != -1) { // first '(' in the test return
            // the start of the range runs up to the '-'
            int rangeIndexEnd = s.indexOf('-', ++rangeIndexStart);
            if ( rangeIndexEnd != -1) {
                rangeStart = StringUtils.toInt(s.substring(rangeIndexStart, rangeIndexEnd));
                if (rangeStart < 1) // negative start not allowed
                    rangeStart = 1;
                // the end of the range runs from after the '-' up to the ')'
                rangeIndexStart = rangeIndexEnd + 1;
                rangeIndexEnd = s.indexOf(')', rangeIndexStart);
                if (rangeIndexEnd != -1)
                    rangeEnd = StringUtils.toInt(s.substring(rangeIndexStart, rangeIndexEnd));
            }
        }

        s = "AT+CPBR=" + rangeStart;
        // A range of one index, or an end below the start, uses the single-location form
        // "AT+CPBR=<start>".
        if (rangeEnd > rangeStart)
            s += "," + rangeEnd;
        s += '\r'; //terminate the string

        // The command is only logged; the rows returned below are fixed.
        System.err.println("GetPhoneBookData: s="+s);

        // return a fake array
        String [] phoneData = new String [5];

        phoneData[0] = "+CPBR: 1,\"5550101\",129,\"Alex Sample\"";
        phoneData[1] = "+CPBR: 2,\"5550102\",129,\"Jordan Example\"";
        // Some names hold commas inside the quotes, so these rows can't be split on every comma.
        phoneData[2] = "+CPBR: 3,\"5550103\",129,\"Doe, Jane\"";
        phoneData[3] = "+CPBR: 4,\"5550104\",129,\"Roe, Sam\"";
        phoneData[4] = "+CPBR: 5,\"5550105\",129,\"Bogus,\"";

        // simulate lag
        try {
            // This blocks the calling thread for two seconds.
            Thread.sleep(2*1000);
        } catch (InterruptedException ignore){};

        return phoneData;
    }

    /**
     * Returns the GSM radio firmware version.
     */
    public String getRadioVersion()
    {
        return "(n/a)";
    }

    /**
     * Every feature is reported as supported.
     */    
    public boolean doesRadioSupportFeature (int theFeature)
    {
        return true;        // for now.
    }
    
    /** 
     * Set the tx volume for the specified speaker (internal/external).
     */
    public void setSpeakerVolume(int speaker, int volume)
    {
        // Speaker 0 selects the internal volume; every other value selects the external one.
        if(speaker == 0)
            mInternalVolume = volume;
        else
            mExternalVolume = volume;
    }

    /**
     * Get the tx volume for the specified speaker (internal/external).
     */
    public int getSpeakerVolume(int speaker)
    {
        final int volume;
        if(speaker == 0)
            volume=mInternalVolume;
        else
            volume=mExternalVolume;
        return volume;
    }

    /**
     * Returns the current speaker.
     */
    public int getActiveSpeaker()
    {
        return mActiveSpeaker;
    }
    
    /**
     * Mute the microphone.  Does nothing in the simulator.
     */
    public void muteMicrophone()
    {
    }

    /**
     * Unmute the microphone.  Does nothing in the simulator.
     */
    public void unmuteMicrophone()
    {
    }

    /**
     * Checks if the microphone is muted or not.
     * @return True if muted, false if not.
     */
    public boolean isMicrophoneMuted()
    {
        return false;
    }

    /**
     * Change the primary phone number.  The simulator only completes
     * the event.
     */
    public void setPrimaryPhoneNumber(String number, Event evt) 
    {
        if(evt != null) {
            // The caller's argument is wrapped rather than replaced, so the receiver still gets
            // it. With a null event there is nothing to complete.
            evt.argument = new AsyncResult(evt.argument, 
                                           null,
                                           null);
            evt.sendToTarget();
        }
    }

    /**
     * Change the voice mail phone number.  The simulator only
     * completes the event.
     */
    public void setVoiceMailNumber(String number, Event evt) 
    {
        if(evt != null) {
            evt.argument = new AsyncResult(evt.argument, 
                                           null,
                                           null);
            evt.sendToTarget();
        }
    }

    /**
     * Fetch the long alpha network operator name.
     */
    public String getOperatorAlpha()
    {
        return null;
    }

    /**
     * Fetch the short alpha network operator name.
     */
    public String getOperatorAlphaShort()
    {
        return null;
    }

    /**
     * Fetch the numeric network operator name.
     */
    public String getOperatorNumeric()
    {
        return null;
    }

    /**
     * Check if the operator selection is automatic or manual.
     */
    public boolean isOperatorSelectAutomatic()
    {
        return true;
    }

    /**
     * Select an operator automatically.
     */
    public void selectOperatorAutomatic() throws PhoneException
    {
    }

    /**
     * Select an operator manually.
     * 
     * @param operator Numeric operator ID;
     */
    public void selectOperatorManual(String operator) throws PhoneException
    {
    }

    /**
     * Select and add a forbidden operator.
     * 
     * @param numericName The name to add.
     * @param evt Event to receive when completed.
     */
    public void selectForbiddenOperator(String numericName, Event evt)
    {
        if(evt != null) {
            evt.sendToTarget();
        }
    }

    /**
     * Scan for operators.
     * 
     * @return An array of GSMOperatorRecord objects
     */
    public GSMOperatorRecord[] scanForOperators() throws PhoneException
    {
        GSMOperatorRecord[] res = new GSMOperatorRecord[2];
        res[0] = new GSMOperatorRecord("Network One", "Net1", "320123", 1);
        res[1] = new GSMOperatorRecord("Forbidden", "FPLMN", "666666", 3);
        return res;
    }

    /**
     * Fetches the IMEI from the modem.
     */
    public String getIMEI() 
        throws PhoneException
    {
        return "124123423";
    }

    /**
     * Fetches the SIM ID from the "simid" file, falling back to a
     * default ID.
     */
    public String getSIMID()
        throws PhoneException
    {
        String returnValue = kDefaultSIMID;
        
            // Reads at most 32 bytes in a single read; anything after that is ignored.
            byte[] buf = new byte[32];
            FileInputStream fis;
            try {
                fis = new FileInputStream("simid");
                int bytesRead = fis.read(buf);
                fis.close();
                // An empty or missing file keeps the default ID. One trailing newline is dropped,
                // e.g. "ABC\n" gives "ABC".
                if( bytesRead > 0 ) {
                    if( buf[bytesRead-1] == '\n' )
                        bytesRead--;
                    returnValue = new String(buf, 0, bytesRead);
                }
            }
            catch(IOException ignored) { }

        return returnValue;
    }

    /**
     * Fetches the primary phone number.
     */
    public String getPrimaryPhoneNumber()
    {
        return null;
    }

    /**
     * Fetches the voice mail phone number.
     */
    public String getVoiceMailboxNumber()
    {
        return "221";
    }

    /**
     * Starts an asynchronous fetch of the voice mail phone number.
     * The number is delivered in the event's argument.
     * 
     * @return Always null.
     */
    public String getVoiceMailboxNumberAsync(Event evt)
    {
        // The event must not be null. The number is handed over synchronously through the
        // listener; without a listener nothing is sent. Both paths return null, so the number only
        // travels in the event.
        Listener l = evt.getListener();
        if(l != null) {
            evt.argument = getVoiceMailboxNumber();
            evt.getListener().sendEvent(evt);
            return null;
        }
        else
            return null;
    }
    
    /**
     * Returns the alpha tag for the primary phone number. 
     */
    public String getPrimaryPhoneNumberAlphaTag()
    {
        return "Line 1";
    }

    /**
     * Returns the alpha tag for the voice mail number. 
     */
    public String getVoiceMailNumberAlphaTag()
    {
        return "Voice Mail";
    }
    
    /**
     * Fetches the SPN.
     */
    public String getSPN()
    {
        return null;
    }

    /**
     * Fetches the short SPN.
     */
    public String getSPNShort()
    {
        return null;
    }

    /**
     * Returns the CFF flag.
     * @return A boolean indicating whether the flag is set or not.
     */
    public boolean getForwardUnconditionalFlag()
    {
        return false;
    }

    /**
     * Sets the CFF flag.  Does nothing in the simulator.
     */
    public void setForwardUnconditionalFlag(boolean flag)
    {
    }

    /**
     * Gets the status of message waiting (voice message)
     */
    public boolean getMessageWaitingFlag()
    {
        return false;
    }

    /**
     * Sets the status of message waiting (for voice messages).
     */
    public void setMessageWaitingFlag(boolean flag)
    {
    }
    
    /**
     * Turns fast polling of the modem on or off.  Does nothing in the
     * simulator.
     */
    public void setPollFast( boolean enable )
    {
    }
    
    /**
     * Get the signal strength.
     */
    public int getSignalStrength()
    {
        return 0;
    }

    /** Get the signal strength, in asu */
    public int getSignalStrength_ASU()
    {
        return 0;
    }

    /**
     * Returns the registration status.
     */
    public int getRegistrationStatus()
    {
        return 1;
    }

    /** Returns true if the device is currently GPRS-attached. */
    public boolean isGPRSAttached()
    {
        return true;
    }

    /**
     * Returns true if the device is currently registered to the 
     * network.
     */
    public boolean isRegisteredToNetwork()
    {
        return true;
    }

    /**
     * Get the status of the SIM.
     */
    public int getSIMStatus()
    {
    
        int status;

        if(!isSIMPresent()) {
            status = 20; // no SIM
        }
        else if(!isGPRSEnabledSIM()) {
            status = 23; // SIM without GPRS
        }
        else if(!ishiptopEnabledSIM()) {
            status = 24; // SIM not enabled for this device
        }
        else if (isPUKLockedOut()) {
            status = 17; // PUK locked out
        }
        else if (isPINLockedOut()) {
            status = 3; // PIN locked out
        }
        else if (usUnlocked()){
            status = 1; // ready
        }
        else if (isPINLockEnabled()) {
            status = 2; // PIN required
        }
        else 
            status = 1; // ready

        return(status);
    }

    /**
     * Asynchronously get the status of the SIM.
     * @param msg Event which receives the status in its data.
     */
    public void getSIMStatus(Event msg)
    {
        // The status code goes in msg.data, and the event is sent before this returns.
        msg.data = getSIMStatus();
        msg.sendToTarget();
    }

    /**
     * Find if a SIM service is allocated or not.  If it's allocated,
     * it may be activated or deactivated.
     */
    public boolean isSIMServiceAllocated(int service)
    {
        return true;
    }

    /**
     * Find if a SIM service is activated or deactivated.
     */
    public boolean isSIMServiceActivated(int service)
    {
        return true;
    }
    
    /**
     * Check if the SIM PIN is enabled.
     * @return true if it is enabled, otherwise false
     */
    public boolean isPINEnabled()
    {
        return isPINLockEnabled();
    }

    /**
     * Unlock the SIM using the PIN challenge.
     *
     * In the fail case, the event's argument will be a PhoneException,
     * otherwise, it is null.
     */
    public void unlock(String challenge, Event evt)
    {
        PhoneException status = null;

        int i = getSIMStatus();
        // Lockouts are reported without checking the challenge, so no attempt is used up. Status
        // 17 maps to exception code 2, status 3 to code 1, and a wrong PIN to code 0.
        if (i == 17) {
            status = new PhoneException(2);
        } 
        else if (i == 3) {
            status = new PhoneException(1);
        }
        else  {
            if(!setPINChallenge(challenge)) {
                status = new PhoneException(0);
                // TODO: Fire the broadcast
            }
            else {
                setUnlocked(true);
            }
        }
        // The reply is held back two seconds on the calling thread. The unlock state has already
        // changed by then.
        try {
            Thread.sleep(2000);
        }
        catch(InterruptedException ignore) { }

        
        // A null argument means success. The event must carry a listener, since it is delivered
        // directly through it.
        evt.argument = status;
        evt.getListener().sendEvent(evt);
    }

    /**
     * Unblock the PIN using the secondary challenge.  The simulator
     * only delivers the event after a delay.
     */
    public void unlockPUK(String challenge, String newPin, Event evt)
    {
        try {
            Thread.sleep(2000);
        }
        catch(InterruptedException ignore){};
        
        // No PUK check happens here. The event goes back unchanged to its listener, which must be
        // set.
        evt.getListener().sendEvent(evt);
    }

    /**
     * Unlock the SIM using the PUK challenge.  This is a blocking call;
     * throws a PhoneException if the authentication fails.
     */
    public void unlockPUK(String challenge, String newPin)
        throws PhoneException
    {
        // Without a real SIM this goes through the normal changePIN code.
        changePIN(challenge, newPin);
    }

    /**
     * Unblock the PIN2 using the PUK2.  Does nothing in the simulator,
     * whose SIM has no PIN2 lock (see changePIN2).
     */
    public void unlockPUK2(String challenge, String newPin)
        throws PhoneException
    {
    }

    /**
     * Change the PIN.  Must provide the existing PIN (or the PUK when
     * the PIN is locked out) before you can change it.
     * 
     * This changes the PIN code, not the enabling behavior of the PIN.  We
     * have a different call for that.
     */
    public void changePIN(String challenge, String newPin)
        throws PhoneException
    {
        // The delay comes before the checks, so the caller is blocked about two seconds even when
        // the result is an exception.
        try {
            Thread.sleep(2000);
        }
        catch(InterruptedException ignore) { }

        int i = getSIMStatus();
        if (i == 17) {
            throw new PhoneException(2);
        } 
        else if (i == 3) {
            // While the PIN is locked out, the challenge is taken as the PUK. A correct one clears
            // the PIN lockout and counters, then falls through to store newPin.
            if(setPUKChallenge(challenge)) {
                setUnlocked(true);
            }
            else {
                // A wrong PUK may just have used the last attempt, so the status is read again to
                // report PUK lockout (2) rather than PIN lockout (1).
                if (getSIMStatus() == 17) {
                    throw new PhoneException(2);
                }
                else {
                    throw new PhoneException(1);
                }
            }
        }
        else  {
            if(!setPINChallenge(challenge)) {
                throw new PhoneException(0);
            }
        }
        // Reached only after a correct PIN or PUK. The new PIN is written to the settings file at
        // once.
        setPINCode(newPin);
    }

    /**
     * Change the SIM's secondary password (PIN2).  Does nothing in the
     * simulator.
     * @param challenge Current GSM PIN2 password
     * @param newPin New GSM PIN2
     */
    public void changePIN2(String challenge, String newPin)
        throws PhoneException
    { 
    }
    
    /**
     * Enable or disable the PIN lock for the SIM.  This is a
     * blocking call; throws a PhoneException if the authentication fails.
     * 
     * @param enable true if the lock is to be enabled
     * @param challenge the current code for the lock
     */
    public void enableLock(boolean enable, String challenge)
        throws PhoneException
    {
        // Lockouts are refused before the challenge is checked. A wrong PIN here also counts
        // toward the PIN lockout.
        int i = getSIMStatus();
        if (i == 17) {
            throw new PhoneException(2);
        } 
        else if (i == 3) {
            throw new PhoneException(1);
        }
        else  {
            if(!setPINChallenge(challenge)) {
                throw new PhoneException(0);
            }
            // Only the lock flag changes; the PIN code and the session unlock state stay as they
            // are.
            setEnablePINLock(enable);
        }
    }

    /**
     * Disables NP on the specified subscription.  The simulator only
     * delivers the event after a delay.
     */
    public void disableNetPersonalization(String subscription, Event evt)
    {
        try {
            Thread.sleep(2000);
        }
        catch(InterruptedException ignore){};

        evt.getListener().sendEvent(evt);
    }
    
    /**
     * Register a system listener to be notified whenever the ATDriver used for
     * system interactions opens a channel.  Does nothing in the simulator.
     * 
     * @param l The listener.
     * @param what The "what" field in the event for the notification
     */
    public void registerForSysAT_OnChannelAvailable(Listener l, int what)
    {
    }
    
    public void unregisterForSysAT_OnChannelAvailable(Listener l)
    {
    }

    public void registerForSysAT_OnChannelClose(Listener l, int what)
    {
    }
    
    public void unregisterForSysAT_OnChannelClose(Listener l)
    {
    }

    /**
     * The simulator has no driver for the baseband.
     */
    public ATDriver getSysATDriver()
    {
        return null;
    }

    /**
     * The simulator has no radio component version.
     */
    public ComponentVersion getRadioComponentVersion()
    {
        return null;
    }
    
    /**
     * Feeds isOffHook and isOffHookOrRinging; nothing else is done with the change.
     */
    public void voiceStatusChanged(boolean ringing, boolean offhook)
    {
        mRinging = ringing;
        mOffHook = offhook;
    }

    public Listener getPhoneListener()
    {
        return null;
    }

    public void onSIMRemoved()
    {
    }
    
    public String debugGetSignalStrength()
    {
        return "(n/a)";
    }

    public String debugGetBitErrorRate()
    {
        return "(n/a)";
    }

    public String debugGetRegStatus()
    {
        return "(n/a)";
    }
    
    public String debugGetGprsStatus()
    {
        return "(n/a)";
    }

    public void debugToggleOutOfRange()
    {
    }

    public void debugWipeLastFPLMNPromptTime()
    {
    }

    public void debugShowLastFPLMNPromptTime()
    {
    }
    
    // >>>> Internal methods
    String getPINCode()
    {
        String code = SimSettingsImpl.sMe.getStringValue(kPINCode);
        if(code == null)
            code = kDefaultPINCode;

        return (code);
    }

    void setPINCode(String code)
    {
        SimSettingsImpl.sMe.setStringValue(kPINCode, code);
    }

    void setEnablePINLock(boolean enable)
    {
        SimSettingsImpl.sMe.setIntValue(kPINLockEnabled, enable ? 1 : 0);
    }
    
    void setUnlocked(boolean unlocked)
    {
        mUnlocked = unlocked;
    }

    void setPINLockedOut(boolean lockout)
    {
        SimSettingsImpl.sMe.setIntValue(kPINLockedOut, lockout ? 1 : 0);
    }
    
    void setPUKLockedOut(boolean lockout)
    {
        SimSettingsImpl.sMe.setIntValue(kPUKLockedOut, lockout ? 1 : 0);
    }
    
    void setPINAttempts(int attempts)
    {
        SimSettingsImpl.sMe.setIntValue(kPINUnlockAttempts, attempts);
    }
    
    void setPUKAttempts(int attempts)
    {
        SimSettingsImpl.sMe.setIntValue(kPUKUnlockAttempts, attempts);
    }
    
    boolean isPINLockEnabled()
    {
        // Flags are stored as "1" or "0". A missing key reads as -1 and so counts as false.
        int value = SimSettingsImpl.sMe.getIntValue(kPINLockEnabled, -1);
        
        return (value == 1);
    }

    boolean usUnlocked()
    {
        return mUnlocked;
    }

    boolean isPINLockedOut()
    {
        int value = SimSettingsImpl.sMe.getIntValue(kPINLockedOut, -1);
        
        return (value == 1);
    }

    boolean isPUKLockedOut()
    {
        int value = SimSettingsImpl.sMe.getIntValue(kPUKLockedOut, -1);
        
        return (value == 1);
    }

    boolean setPINChallenge(String challenge)
    {
        // The challenge must not be null. A correct PIN resets the stored attempt count, so only
        // consecutive failures count toward the lockout.
        if(challenge.equals(getPINCode())) {
            setPINLockedOut(false);
            setPINAttempts(0);
            return true;
        }

        int attempts = SimSettingsImpl.sMe.getIntValue(kPINUnlockAttempts, 0);
        attempts++;
        setPINAttempts(attempts);
        // The count is persisted, so the lockout survives a restart. With a maximum of 3, the
        // third wrong PIN in a row sets it.
        if(attempts >= kPINMaxAttempts)
            setPINLockedOut(true);
        
        return false;
    }

    boolean setPUKChallenge(String challenge)
    {
        // The PUK is always the fixed default. A match clears the PIN lockout and both counters,
        // but leaves the PUK lockout flag as it is.
        if(challenge.equals(kDefaultPUKCode)) {
            setPINLockedOut(false);
            setPINAttempts(0);
            setPUKAttempts(0);
            return true;
        }

        int attempts = SimSettingsImpl.sMe.getIntValue(kPUKUnlockAttempts, 0);
        attempts++;
        setPUKAttempts(attempts);
        // With a maximum of 2, the second wrong PUK sets the PUK lockout, and getSIMStatus reports
        // 17 before anything else.
        if(attempts >= kPUKMaxAttempts)
            setPUKLockedOut(true);

        return false;
    }

    boolean isSIMPresent()
    {
        return true;
    }

    boolean ishiptopEnabledSIM()
    {
        return true;
    }
    
    boolean isGPRSEnabledSIM()
    {
        return true;
    }

    public boolean isRoaming()
    {
        return false;
    }
    
    public int getRadioStatus()
    {
        return 1;
    }

    public int getDataStatus()
    {
        return 0;
    }

    public void dataRoamingChanged()
    {
    }
    
    public void apnChanged()
    {
    }

    public void dumpStates()
    {
    }

    private final void initFields()
    {
        mActiveSpeaker = 1;
        mInternalVolume = 1;
        mExternalVolume = 1;
    }

    SimPhone()
    {
        // Fields are set before the PIN check, so a failure below still leaves usable volume
        // values.
        initFields();
        // On a first boot the settings object or its table may not exist yet. The exception is
        // swallowed and mUnlocked keeps its default of false.
        try {
            if(isPINEnabled()) {
                DEBUG.p("### PIN LOCK ENABLED ###");
                setUnlocked(false);
            }
        }
        catch(Exception ignore) { } // for first boot on simulator, this occurs.
    }
}
