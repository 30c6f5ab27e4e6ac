package danger.system;

/**
 * The SIM's PIN lock, through the phone interface. SIM status values: 1 ready, 2 PIN required,
 * 3 PIN locked out (PUK required), 17 PUK locked out, 20 no SIM, 23 no GPRS, 24 not enabled for
 * this device.
 */
public class GSMSecurity
{
    public static int getSIMStatus()
    {
        return Hardware.getPhoneInterface().getSIMStatus();
    }

    public static boolean isPINEnabled()
    {
        return Hardware.getPhoneInterface().isPINEnabled();
    }

    /**
     * Turns the PIN lock on or off; pin must be the current PIN.
     */
    public static void enableLock(boolean enable, String pin) throws PhoneException
    {
        Hardware.getPhoneInterface().enableLock(enable, pin);
    }

    /**
     * Unblocks a locked-out PIN with the PUK, setting a new PIN.
     */
    public static void unlockPUK(String puk, String newPin) throws PhoneException
    {
        Hardware.getPhoneInterface().unlockPUK(puk, newPin);
    }

    /**
     * Unblocks a locked-out PIN2 with the PUK2, setting a new PIN2.
     */
    public static void unlockPUK2(String puk2, String newPin2) throws PhoneException
    {
        Hardware.getPhoneInterface().unlockPUK2(puk2, newPin2);
    }

    public static void changePIN(String oldPin, String newPin) throws PhoneException
    {
        Hardware.getPhoneInterface().changePIN(oldPin, newPin);
    }

    public static void changePIN2(String oldPin2, String newPin2) throws PhoneException
    {
        Hardware.getPhoneInterface().changePIN2(oldPin2, newPin2);
    }
}
