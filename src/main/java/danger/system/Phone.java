/*
 * Declares, as abstract methods with no state of their own, every call a phone implementation must
 * answer. They cover unsolicited messages and SIM readiness, call state, SIM data and security,
 * radio and audio, operators, signal and registration, and the system AT channel. Callbacks follow
 * one pattern: a Listener registers together with an int what code, and is later unregistered by
 * the Listener alone. Results arrive in one of three ways depending on the method: a direct
 * return, a thrown PhoneException, or an Event passed in by the caller. Some operations appear in
 * more than one of these forms.
 */
package danger.system;

import danger.app.ComponentVersion;
import danger.app.Event;
import danger.app.Listener;

/**
 * The phone: the radio, the SIM and the calls, as the system and the applications see them.
 * Hardware.getPhoneInterface() returns the one instance: SimPhone when no modem is attached,
 * SystemPhone when one is.
 */
public abstract class Phone
{
    // Unsolicited messages and SIM readiness

    public abstract void registerForUnsolicited(String types, Listener l, int what);
    /**
     * Takes only the listener, so removal cannot target one registration's types or what code.
     */
    public abstract void unregisterForUnsolicited(Listener l);
    public abstract void registerForSIMReady(Listener l, int what);
    public abstract void unregisterForSIMReady(Listener l);
    public abstract boolean isSIMReady();

    // Call state

    public abstract boolean isOffHookOrRinging();
    public abstract boolean isOffHook();

    // SIM phone book

    public abstract String[] getPhoneBookData();

    // Radio

    public abstract String getRadioVersion();
    public abstract boolean doesRadioSupportFeature(int theFeature);

    // Speaker and microphone

    public abstract void setSpeakerVolume(int speaker, int volume);
    public abstract int getSpeakerVolume(int speaker);
    public abstract int getActiveSpeaker();
    public abstract void muteMicrophone();
    public abstract void unmuteMicrophone();
    public abstract boolean isMicrophoneMuted();

    // Numbers kept on the SIM

    public abstract void setPrimaryPhoneNumber(String number, Event evt);
    public abstract void setVoiceMailNumber(String number, Event evt);

    // Network operators

    public abstract String getOperatorAlpha();
    public abstract String getOperatorAlphaShort();
    public abstract String getOperatorNumeric();
    public abstract boolean isOperatorSelectAutomatic();
    /**
     * The operator selection and scan calls report failure by throwing PhoneException rather than
     * through a return value.
     */
    public abstract void selectOperatorAutomatic() throws PhoneException;
    public abstract void selectOperatorManual(String operator) throws PhoneException;
    public abstract void selectForbiddenOperator(String numericName, Event evt);
    public abstract GSMOperatorRecord[] scanForOperators() throws PhoneException;

    // Identity and numbers

    public abstract String getIMEI() throws PhoneException;
    public abstract String getSIMID() throws PhoneException;
    public abstract String getPrimaryPhoneNumber();
    public abstract String getVoiceMailboxNumber();
    /**
     * Takes an Event yet still returns a String; it is the event form of the voice mailbox lookup
     * beside the plain getter above.
     */
    public abstract String getVoiceMailboxNumberAsync(Event evt);
    public abstract String getPrimaryPhoneNumberAlphaTag();
    public abstract String getVoiceMailNumberAlphaTag();

    // Service provider name and flags

    public abstract String getSPN();
    public abstract String getSPNShort();
    public abstract boolean getForwardUnconditionalFlag();
    public abstract void setForwardUnconditionalFlag(boolean flag);
    public abstract boolean getMessageWaitingFlag();
    public abstract void setMessageWaitingFlag(boolean flag);
    public abstract void setPollFast(boolean enable);

    // Signal and registration

    public abstract int getSignalStrength();
    public abstract int getSignalStrength_ASU();
    public abstract int getRegistrationStatus();
    public abstract boolean isGPRSAttached();
    public abstract boolean isRegisteredToNetwork();

    // SIM status and security

    public abstract int getSIMStatus();
    /**
     * Overload of getSIMStatus that takes an Event and returns nothing, unlike the int-returning
     * form above.
     */
    public abstract void getSIMStatus(Event msg);
    public abstract boolean isSIMServiceAllocated(int service);
    public abstract boolean isSIMServiceActivated(int service);
    public abstract boolean isPINEnabled();
    public abstract void unlock(String challenge, Event evt);
    /**
     * There are two unlockPUK forms: this one reports through the Event, and the next throws
     * PhoneException; both take the challenge and the new PIN.
     */
    public abstract void unlockPUK(String challenge, String newPin, Event evt);
    public abstract void unlockPUK(String challenge, String newPin) throws PhoneException;
    public abstract void unlockPUK2(String challenge, String newPin) throws PhoneException;
    public abstract void changePIN(String challenge, String newPin) throws PhoneException;
    public abstract void changePIN2(String challenge, String newPin) throws PhoneException;
    /**
     * One call both turns the lock on and turns it off, chosen by enable; a failure comes back as
     * PhoneException.
     */
    public abstract void enableLock(boolean enable, String challenge) throws PhoneException;
    public abstract void disableNetPersonalization(String subscription, Event evt);

    // System AT channel

    public abstract void registerForSysAT_OnChannelAvailable(Listener l, int what);
    public abstract void unregisterForSysAT_OnChannelAvailable(Listener l);
    public abstract void registerForSysAT_OnChannelClose(Listener l, int what);
    public abstract void unregisterForSysAT_OnChannelClose(Listener l);
    public abstract ATDriver getSysATDriver();

    // Other

    public abstract ComponentVersion getRadioComponentVersion();
    /**
     * Takes both flags in one call, so an implementation receives ringing and off-hook together;
     * compare isOffHookOrRinging and isOffHook above.
     */
    public abstract void voiceStatusChanged(boolean ringing, boolean offhook);
    public abstract Listener getPhoneListener();
    public abstract void onSIMRemoved();
    public abstract String debugGetSignalStrength();
    public abstract String debugGetBitErrorRate();
    public abstract String debugGetRegStatus();
    public abstract String debugGetGprsStatus();
    public abstract void debugToggleOutOfRange();
    public abstract void debugWipeLastFPLMNPromptTime();
    public abstract void debugShowLastFPLMNPromptTime();
    public abstract boolean isRoaming();
    public abstract int getRadioStatus();
    public abstract int getDataStatus();
    public abstract void dataRoamingChanged();
    public abstract void apnChanged();
    public abstract void dumpStates();
}
