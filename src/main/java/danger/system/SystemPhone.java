package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;
import danger.util.AsyncResult;
import danger.util.DEBUG;

import java.util.Vector;

/**
 * The phone behind a real modem, reached over the AT interface that SimModemInterface opens
 * (-modem-file or -modem-port).
 *
 * It owns the system ATDriver on interface 3 (feature 1: the telephone and SMS share it), hands
 * the unsolicited lines to the listeners registered for their prefixes, reports the SIM ready
 * once AT+CPIN? says so, and answers the other Phone calls by asking the modem with the 27.007
 * commands. What the AT command set has no command for (the CPHS flags, the SIM's service table,
 * the alpha tag of the voice mail number) is kept here, or is not known (null).
 */
public class SystemPhone extends Phone
{
    /** Settings keys of the flags the modem has no command for. */
    static final String kCFUFlag = "SYSPHONE_CFU";
    static final String kMWIFlag = "SYSPHONE_MWI";

    /** How often the SIM's state is asked until it is ready. */
    static final int kSIMPollInterval = 1000;

    SysATDriver mAT;

    /** {prefix, Listener, Integer what} for each registration of unsolicited lines. */
    Vector mUnsolicited = new Vector();
    /** {Listener, Integer what} */
    Vector mSIMReadyListeners = new Vector();
    Vector mChannelAvailableListeners = new Vector();
    Vector mChannelCloseListeners = new Vector();

    volatile boolean mSIMReady;
    boolean mRinging;
    boolean mOffHook;
    int mActiveSpeaker = 1;
    int mInternalVolume = 1;
    int mExternalVolume = 1;

    /** The system channel: hands unsolicited lines to SystemPhone's listeners. */
    class SysATDriver extends ATDriver
    {
        SysATDriver()
        {
            super(3, "system");
        }

        protected void onChannelAvailable()
        {
            Thread t = new Thread("SystemPhone SIM")
            {
                public void run()
                {
                    waitForSIM();
                }
            };
            t.setDaemon(true);
            t.start();
        }

        void onChannelClose()
        {
            tellListeners(mChannelCloseListeners, null);
        }

        /**
         * "+CMT:" (PDU mode) is followed by its PDU on the next line: the listeners get both,
         * joined by '\r'.
         */
        protected void handleUnsolicitedResponse(String response)
        {
            if (response.startsWith("+CMT:"))
            {
                try
                {
                    response = response + '\r' + getNextLine();
                }
                catch (ATDriverError e)
                {
                }
            }
            dispatchUnsolicited(response);
        }
    }

    public SystemPhone() throws Exception
    {
        mAT = new SysATDriver();
        mAT.init();
        if (!mAT.mOpen)
            throw new Exception("no modem on AT interface 3");
    }

    // Talking to the modem

    /** The response line of a command, or null when it failed or had none. */
    String ask(String command, String prefix)
    {
        try
        {
            return mAT.sendCommandGetResponse(command + '\r', prefix);
        }
        catch (ATDriverError e)
        {
            return null;
        }
    }

    /** Sends a command; true when it ended with OK. */
    boolean tell(String command)
    {
        try
        {
            mAT.sendCommand(command + '\r');
            return true;
        }
        catch (ATDriverError e)
        {
            return false;
        }
    }

    /** Sends a command, and throws a PhoneException with code when it fails. */
    void tellOrThrow(String command, int code) throws PhoneException
    {
        if (!tell(command))
            throw new PhoneException(code);
    }

    /** Field n of a response line, parsed by pattern, or null. */
    static Object field(String line, String pattern, int n)
    {
        Vector v = ATDriver.parseResponseLine(pattern, line);
        return v.size() > n ? v.elementAt(n) : null;
    }

    static int intField(String line, String pattern, int n, int otherwise)
    {
        Object o = field(line, pattern, n);
        return (o instanceof Integer) ? ((Integer) o).intValue() : otherwise;
    }

    static String quote(String s)
    {
        return "\"" + s + "\"";
    }

    static void complete(Event evt, Throwable error)
    {
        if (evt != null)
        {
            evt.argument = new AsyncResult(evt.argument, null, error);
            evt.sendToTarget();
        }
    }

    void tellListeners(Vector listeners, Object argument)
    {
        Object[] all;
        synchronized (listeners)
        {
            all = listeners.toArray();
        }
        for (int i = 0; i < all.length; i++)
        {
            Object[] r = (Object[]) all[i];
            new Event((Listener) r[0], ((Integer) r[1]).intValue(), 0, 0, argument).sendToTarget();
        }
    }

    void dispatchUnsolicited(String line)
    {
        Object[] all;
        synchronized (mUnsolicited)
        {
            all = mUnsolicited.toArray();
        }
        for (int i = 0; i < all.length; i++)
        {
            Object[] r = (Object[]) all[i];
            if (line.startsWith((String) r[0]))
                new Event((Listener) r[1], ((Integer) r[2]).intValue(), 0, 0, line).sendToTarget();
        }
    }

    static void remove(Vector v, Listener l, int index)
    {
        synchronized (v)
        {
            for (int i = v.size() - 1; i >= 0; i--)
            {
                if (((Object[]) v.elementAt(i))[index] == l)
                    v.removeElementAt(i);
            }
        }
    }

    /** Asks the SIM's state until it is ready, then tells the listeners. */
    void waitForSIM()
    {
        tell("AT+CMEE=2");
        while (mAT.mOpen && getSIMStatus() != 1)
        {
            try
            {
                Thread.sleep(kSIMPollInterval);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
        if (!mAT.mOpen)
            return;
        DEBUG.p("SystemPhone: SIM ready");
        if (markSIMReady())
            tellListeners(mSIMReadyListeners, null);
    }

    /** Sets mSIMReady; true only for the caller that changed it. */
    private boolean markSIMReady()
    {
        synchronized (mSIMReadyListeners)
        {
            if (mSIMReady)
                return false;
            mSIMReady = true;
            return true;
        }
    }

    // Unsolicited messages and SIM readiness

    public void registerForUnsolicited(String types, Listener l, int what)
    {
        mUnsolicited.addElement(new Object[] { types, l, Integer.valueOf(what) });
    }

    public void unregisterForUnsolicited(Listener l)
    {
        remove(mUnsolicited, l, 1);
    }

    public void registerForSIMReady(Listener l, int what)
    {
        mSIMReadyListeners.addElement(new Object[] { l, Integer.valueOf(what) });
        if (mSIMReady)
            new Event(l, what).sendToTarget();
    }

    public void unregisterForSIMReady(Listener l)
    {
        remove(mSIMReadyListeners, l, 0);
    }

    public boolean isSIMReady()
    {
        return mSIMReady;
    }

    // Call state

    public boolean isOffHookOrRinging()
    {
        return mOffHook || mRinging;
    }

    public boolean isOffHook()
    {
        return mOffHook;
    }

    // SIM phone book

    /** The SIM's phone book as +CPBR lines: AT+CPBS="SM", the range from AT+CPBR=?, AT+CPBR. */
    public String[] getPhoneBookData()
    {
        try
        {
            mAT.sendCommand("AT+CPBS=\"SM\"\r");
            String range = mAT.sendCommandGetResponse("AT+CPBR=?\r", "+CPBR:");
            String r = (String) field(range, "s", 0);
            int first = 1;
            int last = 250;
            if (r != null && r.indexOf('-') > 0)
            {
                first = Integer.parseInt(r.substring(0, r.indexOf('-')).trim());
                last = Integer.parseInt(r.substring(r.indexOf('-') + 1).trim());
            }
            return mAT.sendCommandGetMultilineResponse("AT+CPBR=" + first + "," + last + "\r", "+CPBR:");
        }
        catch (Exception e)
        {
            return new String[0];
        }
    }

    // Radio

    public String getRadioVersion()
    {
        return ask("AT+CGMR", "");
    }

    /**
     * 0: the old radio that refuses numbers of only zeros; 1: the system AT channel; 2: the
     * alphanumeric address fix; 4: AT+VTS takes a quoted tone. The modem behind this is 27.007:
     * all but 0.
     */
    public boolean doesRadioSupportFeature(int theFeature)
    {
        return theFeature != 0;
    }

    // Speaker and microphone

    /** Kept for each speaker; the active one's volume goes to the modem (AT+CLVL). */
    public void setSpeakerVolume(int speaker, int volume)
    {
        if (speaker == 0)
            mInternalVolume = volume;
        else
            mExternalVolume = volume;
        if (speaker == mActiveSpeaker)
            tell("AT+CLVL=" + volume);
    }

    public int getSpeakerVolume(int speaker)
    {
        return speaker == 0 ? mInternalVolume : mExternalVolume;
    }

    public int getActiveSpeaker()
    {
        return mActiveSpeaker;
    }

    public void muteMicrophone()
    {
        tell("AT+CMUT=1");
    }

    public void unmuteMicrophone()
    {
        tell("AT+CMUT=0");
    }

    public boolean isMicrophoneMuted()
    {
        return intField(ask("AT+CMUT?", "+CMUT:"), "i", 0, 0) == 1;
    }

    // Numbers kept on the SIM

    /** Written to the SIM's own-numbers book (AT+CPBS="ON", AT+CPBW). */
    public void setPrimaryPhoneNumber(String number, Event evt)
    {
        boolean ok = tell("AT+CPBS=\"ON\"") &&
            tell("AT+CPBW=1," + quote(number) + "," + (number.startsWith("+") ? 145 : 129));
        tell("AT+CPBS=\"SM\"");
        complete(evt, ok ? null : new PhoneException(9));
    }

    public void setVoiceMailNumber(String number, Event evt)
    {
        boolean ok = tell("AT+CSVM=1," + quote(number) + "," + (number.startsWith("+") ? 145 : 129));
        complete(evt, ok ? null : new PhoneException(9));
    }

    // Network operators

    /** The operator's name in format 0 long, 1 short, 2 numeric (AT+COPS=3,f; AT+COPS?). */
    String operator(int format)
    {
        if (!tell("AT+COPS=3," + format))
            return null;
        return (String) field(ask("AT+COPS?", "+COPS:"), "iis", 2);
    }

    public String getOperatorAlpha()
    {
        return operator(0);
    }

    public String getOperatorAlphaShort()
    {
        return operator(1);
    }

    public String getOperatorNumeric()
    {
        return operator(2);
    }

    public boolean isOperatorSelectAutomatic()
    {
        return intField(ask("AT+COPS?", "+COPS:"), "i", 0, 0) == 0;
    }

    public void selectOperatorAutomatic() throws PhoneException
    {
        tellOrThrow("AT+COPS=0", 9);
    }

    public void selectOperatorManual(String operator) throws PhoneException
    {
        tellOrThrow("AT+COPS=1,2," + quote(operator), 9);
    }

    public void selectForbiddenOperator(String numericName, Event evt)
    {
        boolean ok = tell("AT+COPS=1,2," + quote(numericName));
        complete(evt, ok ? null : new PhoneException(9));
    }

    /** AT+COPS=? lists (stat,"long","short","numeric") groups. */
    public GSMOperatorRecord[] scanForOperators() throws PhoneException
    {
        String line = ask("AT+COPS=?", "+COPS:");
        if (line == null)
            throw new PhoneException(9);
        Vector found = new Vector();
        int i = 0;
        while ((i = line.indexOf('(', i)) >= 0)
        {
            int close = line.indexOf(')', i);
            if (close < 0)
                break;
            Vector v = ATDriver.parseResponseLine("isss", line.substring(i + 1, close));
            if (v.size() == 4)
            {
                found.addElement(new GSMOperatorRecord((String) v.elementAt(1),
                    (String) v.elementAt(2), (String) v.elementAt(3), ((Integer) v.elementAt(0)).intValue()));
            }
            i = close + 1;
        }
        GSMOperatorRecord[] res = new GSMOperatorRecord[found.size()];
        found.copyInto(res);
        return res;
    }

    // Identity and numbers

    public String getIMEI() throws PhoneException
    {
        String imei = ask("AT+CGSN", "");
        if (imei == null)
            throw new PhoneException(9);
        return imei;
    }

    /** The subscriber identity (AT+CIMI), which changes with the SIM. */
    public String getSIMID() throws PhoneException
    {
        String id = ask("AT+CIMI", "");
        if (id == null)
            throw new PhoneException(9);
        return id;
    }

    /** AT+CNUM: +CNUM: "alpha","number",type */
    public String getPrimaryPhoneNumber()
    {
        return (String) field(ask("AT+CNUM", "+CNUM:"), "ss", 1);
    }

    /** AT+CSVM?: +CSVM: mode,"number",type */
    public String getVoiceMailboxNumber()
    {
        return (String) field(ask("AT+CSVM?", "+CSVM:"), "is", 1);
    }

    /** The number is delivered in the event's argument; returns null. */
    public String getVoiceMailboxNumberAsync(Event evt)
    {
        evt.argument = getVoiceMailboxNumber();
        evt.sendToTarget();
        return null;
    }

    public String getPrimaryPhoneNumberAlphaTag()
    {
        return (String) field(ask("AT+CNUM", "+CNUM:"), "ss", 0);
    }

    /** There is no command for it; the telephone then uses its own name. */
    public String getVoiceMailNumberAlphaTag()
    {
        return null;
    }

    // Service provider name and flags

    /** There is no 27.007 command for the service provider name. */
    public String getSPN()
    {
        return null;
    }

    public String getSPNShort()
    {
        return null;
    }

    public boolean getForwardUnconditionalFlag()
    {
        return Settings.getBooleanValue(kCFUFlag, false);
    }

    public void setForwardUnconditionalFlag(boolean flag)
    {
        Settings.setBooleanValue(kCFUFlag, flag);
    }

    public boolean getMessageWaitingFlag()
    {
        return Settings.getBooleanValue(kMWIFlag, false);
    }

    public void setMessageWaitingFlag(boolean flag)
    {
        Settings.setBooleanValue(kMWIFlag, flag);
    }

    /** The modem reports changes itself (unsolicited lines); nothing is polled. */
    public void setPollFast(boolean enable)
    {
    }

    // Signal and registration

    /** The rssi of AT+CSQ: 0..31, 99 when not known. */
    public int getSignalStrength()
    {
        return intField(ask("AT+CSQ", "+CSQ:"), "ii", 0, 99);
    }

    public int getSignalStrength_ASU()
    {
        return getSignalStrength();
    }

    /** The stat of AT+CREG?: 0 not registered, 1 home, 2 searching, 3 denied, 5 roaming. */
    public int getRegistrationStatus()
    {
        return intField(ask("AT+CREG?", "+CREG:"), "ii", 1, 0);
    }

    public boolean isGPRSAttached()
    {
        return intField(ask("AT+CGATT?", "+CGATT:"), "i", 0, 0) == 1;
    }

    public boolean isRegisteredToNetwork()
    {
        int stat = getRegistrationStatus();
        return stat == 1 || stat == 5;
    }

    // SIM status and security

    /**
     * From AT+CPIN?: 1 ready, 2 PIN required, 3 PIN locked out (PUK required); 20 no SIM and 17
     * (PUK locked out) from the errors that say so.
     */
    public int getSIMStatus()
    {
        try
        {
            String line = mAT.sendCommandGetResponse("AT+CPIN?\r", "+CPIN:");
            String code = line == null ? "" : line.substring(6).trim();
            if (code.equals("READY"))
                return 1;
            if (code.equals("SIM PIN"))
                return 2;
            if (code.equals("SIM PUK"))
                return 3;
            return 17;
        }
        catch (ModemErrorResult e)
        {
            return e.response.indexOf("not inserted") >= 0 ? 20 : 17;
        }
        catch (ATDriverError e)
        {
            return 20;
        }
    }

    public void getSIMStatus(Event msg)
    {
        msg.data = getSIMStatus();
        msg.sendToTarget();
    }

    /** The service table is not reachable with 27.007 commands; every service counts as there. */
    public boolean isSIMServiceAllocated(int service)
    {
        return true;
    }

    public boolean isSIMServiceActivated(int service)
    {
        return true;
    }

    public boolean isPINEnabled()
    {
        return intField(ask("AT+CLCK=\"SC\",2", "+CLCK:"), "i", 0, 0) == 1;
    }

    /** The PhoneException for a failed PIN or PUK: 1 when the PUK is now needed, 2 when blocked. */
    PhoneException pinError()
    {
        int status = getSIMStatus();
        return new PhoneException(status == 3 ? 1 : status == 17 ? 2 : 0);
    }

    /** The event's argument is null on success, else a PhoneException. */
    public void unlock(String challenge, Event evt)
    {
        PhoneException status = null;
        if (tell("AT+CPIN=" + quote(challenge)))
            waitForSIMIfNeeded();
        else
            status = pinError();
        evt.argument = status;
        evt.sendToTarget();
    }

    public void unlockPUK(String challenge, String newPin, Event evt)
    {
        PhoneException status = null;
        if (tell("AT+CPIN=" + quote(challenge) + "," + quote(newPin)))
            waitForSIMIfNeeded();
        else
            status = pinError();
        evt.argument = status;
        evt.sendToTarget();
    }

    public void unlockPUK(String challenge, String newPin)
        throws PhoneException
    {
        if (!tell("AT+CPIN=" + quote(challenge) + "," + quote(newPin)))
            throw pinError();
        waitForSIMIfNeeded();
    }

    /** While the SIM asks for the PUK2, the same command sets the new PIN2. */
    public void unlockPUK2(String challenge, String newPin)
        throws PhoneException
    {
        tellOrThrow("AT+CPIN=" + quote(challenge) + "," + quote(newPin), 0);
    }

    /** After an unlock the SIM turns ready; its listeners are told once. */
    void waitForSIMIfNeeded()
    {
        if (!mSIMReady && getSIMStatus() == 1 && markSIMReady())
        {
            tellListeners(mSIMReadyListeners, null);
        }
    }

    public void changePIN(String challenge, String newPin)
        throws PhoneException
    {
        if (!tell("AT+CPWD=\"SC\"," + quote(challenge) + "," + quote(newPin)))
            throw pinError();
    }

    public void changePIN2(String challenge, String newPin)
        throws PhoneException
    {
        tellOrThrow("AT+CPWD=\"P2\"," + quote(challenge) + "," + quote(newPin), 0);
    }

    public void enableLock(boolean enable, String challenge)
        throws PhoneException
    {
        if (!tell("AT+CLCK=\"SC\"," + (enable ? 1 : 0) + "," + quote(challenge)))
            throw pinError();
    }

    public void disableNetPersonalization(String subscription, Event evt)
    {
        boolean ok = tell("AT+CLCK=\"PN\",0," + quote(subscription));
        complete(evt, ok ? null : new PhoneException(0));
    }

    // System AT channel

    public void registerForSysAT_OnChannelAvailable(Listener l, int what)
    {
        mChannelAvailableListeners.addElement(new Object[] { l, Integer.valueOf(what) });
        if (mAT.mOpen)
            new Event(l, what).sendToTarget();
    }

    public void unregisterForSysAT_OnChannelAvailable(Listener l)
    {
        remove(mChannelAvailableListeners, l, 0);
    }

    public void registerForSysAT_OnChannelClose(Listener l, int what)
    {
        mChannelCloseListeners.addElement(new Object[] { l, Integer.valueOf(what) });
    }

    public void unregisterForSysAT_OnChannelClose(Listener l)
    {
        remove(mChannelCloseListeners, l, 0);
    }

    public ATDriver getSysATDriver()
    {
        return mAT;
    }

    // Other

    /** The modem's revision (AT+CGMR) as the radio component. */
    public ComponentVersion getRadioComponentVersion()
    {
        String version = getRadioVersion();
        return version == null ? null : new ComponentVersion(version);
    }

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
        mSIMReady = false;
    }

    public String debugGetSignalStrength()
    {
        return String.valueOf(getSignalStrength());
    }

    public String debugGetBitErrorRate()
    {
        return String.valueOf(intField(ask("AT+CSQ", "+CSQ:"), "ii", 1, 99));
    }

    public String debugGetRegStatus()
    {
        return String.valueOf(getRegistrationStatus());
    }

    public String debugGetGprsStatus()
    {
        return isGPRSAttached() ? "attached" : "detached";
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

    public boolean isRoaming()
    {
        return getRegistrationStatus() == 5;
    }

    /** 1 when the radio is on (AT+CFUN? answers 1). */
    public int getRadioStatus()
    {
        return intField(ask("AT+CFUN?", "+CFUN:"), "i", 0, 0) == 1 ? 1 : 0;
    }

    /** 1 when attached to GPRS, else 0. */
    public int getDataStatus()
    {
        return isGPRSAttached() ? 1 : 0;
    }

    public void dataRoamingChanged()
    {
    }

    public void apnChanged()
    {
    }

    public void dumpStates()
    {
        DEBUG.p("SystemPhone: channel " + (mAT.mOpen ? "open" : "closed") + ", SIM " +
            (mSIMReady ? "ready" : "not ready") + ", offhook " + mOffHook + ", ringing " + mRinging);
    }
}
