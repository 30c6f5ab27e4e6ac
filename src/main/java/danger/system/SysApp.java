package danger.system;

/**
 * The system's own application: keyguard, sound profiles and the system dialogs. So far only
 * the part the simulator layer calls.
 */
public class SysApp
{
    /**
     * Set while the keyguard holds the screen; the keyguard screen sets and clears it.
     */
    static volatile boolean sInKeyGuardMode;

    /**
     * True while the keyguard holds the screen. A key pressed then wakes the device first.
     */
    public static boolean inKeyGuardMode()
    {
        return sInKeyGuardMode;
    }

    /**
     * Picks the sound profile the schedule calls for at boot time. The simulator is silent and
     * no profile schedule exists yet, so the boot profile is the one last chosen.
     */
    public static void checkSoundProfileOnBoot()
    {
    }
}
