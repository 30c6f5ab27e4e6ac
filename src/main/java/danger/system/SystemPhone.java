package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;

/**
 * The phone behind a real modem, reached over the AT interface that SimModemInterface opens
 * (-modem-file or -modem-port).
 *
 * Its real body belongs to the modem issue. For now the constructor refuses, so that
 * SimHardwareImpl.getPhoneInterface falls back to SimPhone, and no method is ever reached.
 */
public class SystemPhone extends Phone
{
    public SystemPhone()
    {
        throw notWritten();
    }

    private static RuntimeException notWritten()
    {
        return new UnsupportedOperationException("SystemPhone is not written yet");
    }

    // Unsolicited messages and SIM readiness

    public void registerForUnsolicited(String types, Listener l, int what) { throw notWritten(); }
    public void unregisterForUnsolicited(Listener l) { throw notWritten(); }
    public void registerForSIMReady(Listener l, int what) { throw notWritten(); }
    public void unregisterForSIMReady(Listener l) { throw notWritten(); }
    public boolean isSIMReady() { throw notWritten(); }

    // Call state

    public boolean isOffHookOrRinging() { throw notWritten(); }
    public boolean isOffHook() { throw notWritten(); }

    // SIM phone book

    public String[] getPhoneBookData() { throw notWritten(); }

    // Radio

    public String getRadioVersion() { throw notWritten(); }
    public boolean doesRadioSupportFeature(int theFeature) { throw notWritten(); }

    // Speaker and microphone

    public void setSpeakerVolume(int speaker, int volume) { throw notWritten(); }
    public int getSpeakerVolume(int speaker) { throw notWritten(); }
    public int getActiveSpeaker() { throw notWritten(); }
    public void muteMicrophone() { throw notWritten(); }
    public void unmuteMicrophone() { throw notWritten(); }
    public boolean isMicrophoneMuted() { throw notWritten(); }

    // Numbers kept on the SIM

    public void setPrimaryPhoneNumber(String number, Event evt) { throw notWritten(); }
    public void setVoiceMailNumber(String number, Event evt) { throw notWritten(); }

    // Network operators

    public String getOperatorAlpha() { throw notWritten(); }
    public String getOperatorAlphaShort() { throw notWritten(); }
    public String getOperatorNumeric() { throw notWritten(); }
    public boolean isOperatorSelectAutomatic() { throw notWritten(); }
    public void selectOperatorAutomatic() throws PhoneException { throw notWritten(); }
    public void selectOperatorManual(String operator) throws PhoneException { throw notWritten(); }
    public void selectForbiddenOperator(String numericName, Event evt) { throw notWritten(); }
    public GSMOperatorRecord[] scanForOperators() throws PhoneException { throw notWritten(); }

    // Identity and numbers

    public String getIMEI() throws PhoneException { throw notWritten(); }
    public String getSIMID() throws PhoneException { throw notWritten(); }
    public String getPrimaryPhoneNumber() { throw notWritten(); }
    public String getVoiceMailboxNumber() { throw notWritten(); }
    public String getVoiceMailboxNumberAsync(Event evt) { throw notWritten(); }
    public String getPrimaryPhoneNumberAlphaTag() { throw notWritten(); }
    public String getVoiceMailNumberAlphaTag() { throw notWritten(); }

    // Service provider name and flags

    public String getSPN() { throw notWritten(); }
    public String getSPNShort() { throw notWritten(); }
    public boolean getForwardUnconditionalFlag() { throw notWritten(); }
    public void setForwardUnconditionalFlag(boolean flag) { throw notWritten(); }
    public boolean getMessageWaitingFlag() { throw notWritten(); }
    public void setMessageWaitingFlag(boolean flag) { throw notWritten(); }
    public void setPollFast(boolean enable) { throw notWritten(); }

    // Signal and registration

    public int getSignalStrength() { throw notWritten(); }
    public int getSignalStrength_ASU() { throw notWritten(); }
    public int getRegistrationStatus() { throw notWritten(); }
    public boolean isGPRSAttached() { throw notWritten(); }
    public boolean isRegisteredToNetwork() { throw notWritten(); }

    // SIM status and security

    public int getSIMStatus() { throw notWritten(); }
    public void getSIMStatus(Event msg) { throw notWritten(); }
    public boolean isSIMServiceAllocated(int service) { throw notWritten(); }
    public boolean isSIMServiceActivated(int service) { throw notWritten(); }
    public boolean isPINEnabled() { throw notWritten(); }
    public void unlock(String challenge, Event evt) { throw notWritten(); }
    public void unlockPUK(String challenge, String newPin, Event evt) { throw notWritten(); }
    public void unlockPUK(String challenge, String newPin)
        throws PhoneException { throw notWritten(); }
    public void changePIN(String challenge, String newPin)
        throws PhoneException { throw notWritten(); }
    public void changePIN2(String challenge, String newPin)
        throws PhoneException { throw notWritten(); }
    public void enableLock(boolean enable, String challenge)
        throws PhoneException { throw notWritten(); }
    public void disableNetPersonalization(String subscription, Event evt) { throw notWritten(); }

    // System AT channel

    public void registerForSysAT_OnChannelAvailable(Listener l, int what) { throw notWritten(); }
    public void unregisterForSysAT_OnChannelAvailable(Listener l) { throw notWritten(); }
    public void registerForSysAT_OnChannelClose(Listener l, int what) { throw notWritten(); }
    public void unregisterForSysAT_OnChannelClose(Listener l) { throw notWritten(); }
    public ATDriver getSysATDriver() { throw notWritten(); }

    // Other

    public ComponentVersion getRadioComponentVersion() { throw notWritten(); }
    public void voiceStatusChanged(boolean ringing, boolean offhook) { throw notWritten(); }
    public Listener getPhoneListener() { throw notWritten(); }
    public void onSIMRemoved() { throw notWritten(); }
    public String debugGetSignalStrength() { throw notWritten(); }
    public String debugGetBitErrorRate() { throw notWritten(); }
    public String debugGetRegStatus() { throw notWritten(); }
    public String debugGetGprsStatus() { throw notWritten(); }
    public void debugToggleOutOfRange() { throw notWritten(); }
    public void debugWipeLastFPLMNPromptTime() { throw notWritten(); }
    public void debugShowLastFPLMNPromptTime() { throw notWritten(); }
    public boolean isRoaming() { throw notWritten(); }
    public int getRadioStatus() { throw notWritten(); }
    public int getDataStatus() { throw notWritten(); }
    public void dataRoamingChanged() { throw notWritten(); }
    public void apnChanged() { throw notWritten(); }
    public void dumpStates() { throw notWritten(); }
}
