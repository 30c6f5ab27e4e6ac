package danger.io;

import danger.system.Hardware;
import danger.ui.Rect;

/**
 * Installs a system upgrade the service has downloaded, drawing its progress in a rectangle of
 * the screen. The simulator's system comes from its resource files and is never upgraded in
 * place, so there is never a downloaded upgrade to install.
 */
public class SystemUpgrade
{
    /** Nothing has been downloaded to install. */
    static final int kNoUpgrade = -1;
    /** The battery is too low to install safely. */
    static final int kBatteryTooLow = -2;
    /** The downloaded upgrade failed its check. */
    static final int kVerifyFailed = -3;

    /**
     * Installs the upgrade: 0 when done (the device then restarts), kBatteryTooLow, kVerifyFailed
     * or kNoUpgrade.
     */
    public static int commit(Rect progressArea)
    {
        if (!Hardware.isSafeToUpgrade())
            return kBatteryTooLow;

        return kNoUpgrade;
    }
}
