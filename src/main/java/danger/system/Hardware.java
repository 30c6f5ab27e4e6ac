package danger.system;

import danger.app.Bundle;

/**
 * Static access to the device's hardware, over the HardwareImpl installed at boot.
 */
public class Hardware
{
    static HardwareImpl sImpl;

    /** Below this battery level (of 1000) a system upgrade waits, unless the battery charges. */
    static final int kMinUpgradeBatteryLevel = 500;
    /** Battery state while charging; the level is then unknown. */
    static final int kBatteryCharging = 7;
    /** Settings key of the time zone offset in seconds. */
    static final String kTimeZoneOffset = "timezone_offset";
    /** Settings key of how many seconds the clock the user set runs ahead of the host's clock. */
    static final String kClockOffset = "clock_offset";

    private static volatile boolean sInVoiceActivity;

    public static void installImpl(HardwareImpl impl)
    {
        sImpl = impl;
    }

    // Time

    public static int getDate()
    {
        return sImpl.getDate();
    }

    public static int getSystemTime()
    {
        return sImpl.getSystemTime();
    }

    public static int getAbsoluteTime()
    {
        return sImpl.getAbsoluteTime();
    }

    /**
     * Sets the clock, in seconds since 1970 GMT. How far that is from the host's clock is kept in
     * Settings, so that the clock is set the same way at the next boot (ClockThread).
     */
    public static void setDate(int seconds)
    {
        sImpl.setDate(seconds);
        Settings.setIntValue(kClockOffset, seconds - (int) (System.currentTimeMillis() / 1000));
    }

    /**
     * The device's time zone: seconds to add to GMT for local time. Kept in Settings; until the
     * user picks a zone it is the host's current offset.
     */
    public static int getTimeZoneOffset()
    {
        if (Settings.sImpl != null) {
            String s = Settings.getStringValue(kTimeZoneOffset);
            if (s != null)
                return danger.util.StringUtils.toInt(s);
        }
        return java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static void setTimeZoneOffset(int offset)
    {
        Settings.setIntValue(kTimeZoneOffset, offset);
        sImpl.setTimeZoneOffset(offset);
    }

    // Device

    public static String getDeviceID()
    {
        return sImpl.getDeviceID();
    }

    public static int getBootCount()
    {
        return sImpl.getBootCount();
    }

    public static void reboot()
    {
        sImpl.reboot();
    }

    public static void powerOff()
    {
        sImpl.powerOff();
    }

    public static void wakeupFromSleep()
    {
        sImpl.wakeupFromSleep();
    }

    public static boolean isHingeOpen()
    {
        return sImpl.isHingeOpen();
    }

    public static int getBatteryLevel()
    {
        return sImpl.getBatteryLevel();
    }

    public static int getBatteryState()
    {
        return sImpl.getBatteryState();
    }

    /**
     * A system upgrade must not be cut off halfway: it may start only outside a call, and with
     * the battery charging or at least half full.
     */
    public static boolean isSafeToUpgrade()
    {
        if (sInVoiceActivity)
            return false;

        return sImpl.getBatteryState() == kBatteryCharging
            || sImpl.getBatteryLevel() >= kMinUpgradeBatteryLevel;
    }

    /**
     * Removes a bundle installed into flash. Returns 0 on success. The simulator loads every
     * bundle from its resource files at each boot and stores none in flash, so there is nothing
     * to remove.
     */
    public static int removeBundleFromFlash(Bundle bundle)
    {
        return 0;
    }

    // Display and LED

    public static void setLEDRGB(int r, int g, int b)
    {
        sImpl.setLEDRGB(r, g, b);
    }

    public static void useLightMeter(boolean use)
    {
        sImpl.useLightMeter(use);
    }

    public static void setContrast(int contrast)
    {
        sImpl.setContrast(contrast);
    }

    public static int getContrast()
    {
        return sImpl.getContrast();
    }

    public static int getContrastMin()
    {
        return sImpl.getContrastMin();
    }

    public static int getContrastMax()
    {
        return sImpl.getContrastMax();
    }

    // Keys

    public static void setKeyRepeatRate(int rate)
    {
        sImpl.setKeyRepeatRate(rate);
    }

    public static int getKeyRepeatRate()
    {
        return sImpl.getKeyRepeatRate();
    }

    public static void setKeyRepeatDelay(int delay)
    {
        sImpl.setKeyRepeatDelay(delay);
    }

    public static int getKeyRepeatDelay()
    {
        return sImpl.getKeyRepeatDelay();
    }

    // Radio and phone

    public static Phone getPhoneInterface()
    {
        return sImpl.getPhoneInterface();
    }

    public static void enableRadio(boolean enable)
    {
        sImpl.enableRadio(enable);
    }

    public static boolean isRadioEnabled()
    {
        return sImpl.isRadioEnabled();
    }

    public static void hackResetRadio()
    {
        sImpl.hackResetRadio();
    }

    /**
     * The telephone calls this when the first call starts, and endVoiceActivity when the last one
     * ends. While a call is up, no system upgrade starts.
     */
    public static void beginVoiceActivity()
    {
        sInVoiceActivity = true;
    }

    public static void endVoiceActivity()
    {
        sInVoiceActivity = false;
    }
}
