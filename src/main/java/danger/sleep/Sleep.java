package danger.sleep;

import danger.system.Security;
import danger.system.SysApp;

/**
 * The device's sleep state: the deep-sleep choice of the battery panel, and whether the privacy
 * lock holds the device.
 */
public class Sleep
{
    /** Whether the device may drop into deep sleep after it has idled in the keyguard. */
    static boolean sDeepSleepEnabled = true;

    /** Seconds of keyguard idling before deep sleep; 600 (ten minutes) until the panel sets it. */
    static int sDeepSleepInitialTimeout = 600;

    /**
     * The battery panel calls this as its check box changes; it keeps the choice itself under
     * DSEN. The simulator's hardware has no deep-sleep state, so the choice changes nothing else.
     */
    public static void setDeepSleepEnabled(boolean enabled)
    {
        sDeepSleepEnabled = enabled;
    }

    /** seconds is the idle time before deep sleep, e.g. 1800 for the panel's 30-minute entry. */
    public static void setDeepSleepInitialTimeout(int seconds)
    {
        sDeepSleepInitialTimeout = seconds;
    }

    /**
     * True while the keyguard holds a device that has a passcode: screens shown over the keyguard
     * (an emergency call, an incoming call) must then go back to it, and offer no more than they
     * need.
     */
    public static boolean isDeviceLocked()
    {
        return SysApp.inKeyGuardMode() && Security.isSecurityEnabled();
    }
}
