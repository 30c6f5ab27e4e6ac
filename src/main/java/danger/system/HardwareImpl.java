/*
 * Declares, with no state or code of its own, the hardware operations a concrete subclass must
 * supply: display and LED, clock, device and boot facts, sleep and power, radio, key and wheel
 * input, flash files, and network debugging. Most members are package-private, so only classes in
 * danger.system can call them. The few public ones are also reachable from other packages:
 * starting the clock thread, waking from sleep, getting an AT interface, and loading and finding
 * flash files. Every method is abstract, so each subclass decides what every call does.
 */
package danger.system;

import danger.io.ATInterface;

/**
 * The device's hardware layer, as Hardware reaches it. One instance is installed at boot
 * (Hardware.installImpl); the simulator's is SimHardwareImpl.
 */
public abstract class HardwareImpl
{
    // Display and LED

    abstract void vibrate(int time);
    abstract void setBacklight(boolean state);
    abstract boolean isBacklightOn();
    abstract void setLEDHSV(int h, int s, int v);
    abstract void setLEDRGB(int r, int g, int b);
    abstract int getLightLevel();
    abstract void useLightMeter(boolean use);
    abstract void setContrast(int contrast);
    abstract int getContrast();
    abstract int getContrastMin();
    abstract int getContrastMax();
    abstract int getScreenColorSpace();
    abstract boolean useReducedScreenDepth(boolean reduce);
    abstract void installFont(byte[] info, byte[] info2);

    // Time: dates in seconds since 1970 (GMT), system time in milliseconds, absolute time in
    // seconds since boot

    abstract int getDate();
    abstract void setDate(int seconds);
    abstract void setTimeZoneOffset(int offset);
    abstract int getSystemTime();
    abstract int getAbsoluteTime();
    /**
     * Public, unlike the other time calls, so code outside danger.system can start it.
     */
    public abstract void startClockThread();

    // Device

    abstract int GetCPUSpeed();
    abstract String getDeviceID();
    abstract String getDeviceIDType();
    abstract void bootSuccess();
    abstract int lastBootState();
    abstract String getBootMode();
    abstract int getBootCount();
    abstract void reboot();
    abstract boolean isHingeOpen();
    abstract int getBatteryLevel();
    abstract int getBatteryState();
    abstract boolean isSIMPresent();
    abstract int getFlashSize();
    abstract int getRAMSize();

    // Sleep and power

    abstract void resetSleepTimeout();
    abstract void resetDeepSleepTimeout(int time);
    abstract boolean enterSleepMode(int time);
    abstract void enterKeyGuardMode(boolean state);
    /**
     * Public so code outside the package can wake the device; the other sleep and power calls stay
     * package-private.
     */
    public abstract void wakeupFromSleep();
    abstract void powerOff();
    abstract void disconnectBattery();

    // Radio

    abstract Phone getPhoneInterface();
    /**
     * The only member declared to throw a checked exception, so every caller must catch or declare
     * Exception.
     */
    public abstract ATInterface getATInterface(int type) throws Exception;
    abstract boolean netHasCarrier();
    abstract void enableRadio(boolean enable);
    abstract boolean isRadioEnabled();
    abstract void setEnableRadioVoice(boolean enable);
    abstract boolean isRadioVoiceEnabled();
    abstract void enableRadioData(boolean enable);
    abstract boolean isRadioDataEnabled();
    abstract void notifyRadioAttach(boolean attach);
    abstract boolean useProxySockets();
    abstract String getRadioResetReason();
    abstract void hackResetRadio();
    abstract void notifyCrossedLacBoundary();

    // Keys and wheel

    abstract void setKeyRepeatRate(int rate);
    abstract int getKeyRepeatRate();
    abstract void setKeyRepeatDelay(int delay);
    abstract int getKeyRepeatDelay();
    abstract void setWheelAcceleration(int accel);
    abstract int getWheelAcceleration();
    abstract void enableRestartOnX(boolean state);
    abstract void enableKansas(boolean state);

    // Flash files

    public abstract int loadFile(int id, byte dst[]);
    /**
     * The loadFile overloads differ only in the element type of the destination array, which the
     * caller picks by the array it passes; each returns an int.
     */
    public abstract int loadFile(int id, char dst[]);
    public abstract int loadFile(int id, int dst[]);
    public abstract int findFile(int id);

    // Debugging

    abstract void debugEnableTracing(String tracelist, boolean answer);
    abstract int ping(String host);
    abstract void traceroute(String host);
}
