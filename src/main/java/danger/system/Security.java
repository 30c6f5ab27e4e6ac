package danger.system;

/**
 * The privacy lock: a passcode of kCodeLength digits that locks the device when set. An instance
 * collects the digits the user enters and checks them; each wrong code makes the user wait
 * longer before the next try. The passcode is kept in Preferences.
 */
public class Security
{
    static final String kPasscodeKey = "PASSCODE";
    static final int kCodeLength = 3;
    /** Seconds to wait after the first wrong codes; doubles with each further one, up to kMaxDelay. */
    static final int kFirstDelay = 5;
    static final int kMaxDelay = 300;
    /** Wrong codes allowed before any wait. */
    static final int kFreeAttempts = 2;

    private StringBuffer mEntered = new StringBuffer();
    private int mFailures;

    public static boolean isSecurityEnabled()
    {
        String code = Preferences.getStringValue(kPasscodeKey);
        return code != null && code.length() > 0;
    }

    /**
     * Locks the device with the given passcode from now on.
     */
    public static void enableSecurity(String passcode)
    {
        Preferences.setStringValue(kPasscodeKey, passcode);
    }

    public static void disableSecurity()
    {
        Preferences.setStringValue(kPasscodeKey, null);
    }

    /**
     * Adds a digit to the code being entered; true once the code is complete.
     */
    public boolean keyEntry(int digit)
    {
        if (mEntered.length() < kCodeLength)
            mEntered.append((char) ('0' + digit));

        return mEntered.length() >= kCodeLength;
    }

    public void removeLastChar()
    {
        if (mEntered.length() > 0)
            mEntered.setLength(mEntered.length() - 1);
    }

    public String getLastPassCodeEntered()
    {
        return mEntered.toString();
    }

    /**
     * Forgets the digits entered, keeping the count of wrong codes.
     */
    public void clearPasscode()
    {
        mEntered.setLength(0);
    }

    /**
     * Forgets the digits entered and the wrong codes.
     */
    public void reset()
    {
        mEntered.setLength(0);
        mFailures = 0;
    }

    /**
     * True when the code entered is the passcode; a wrong code counts toward the delay.
     */
    public boolean verifyCode()
    {
        String code = Preferences.getStringValue(kPasscodeKey);
        if (code != null && code.equals(mEntered.toString()))
            return true;

        mFailures++;
        return false;
    }

    /**
     * Seconds the user must wait before the next try: none for the first kFreeAttempts wrong
     * codes, then kFirstDelay, doubling with each further wrong code up to kMaxDelay.
     */
    public int computeDelay()
    {
        if (mFailures <= kFreeAttempts)
            return 0;

        int delay = kFirstDelay;
        for (int i = kFreeAttempts + 1; i < mFailures && delay < kMaxDelay; i++)
            delay *= 2;

        return Math.min(delay, kMaxDelay);
    }
}
