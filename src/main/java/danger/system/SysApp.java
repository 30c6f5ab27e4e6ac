package danger.system;

import danger.app.Alarm;
import danger.app.Bundle;
import danger.app.Dispatcher;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.audio.ProfileGallery;
import danger.internal.Date;
import danger.internal.ServiceEventLogger;
import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;

/**
 * The system's own application: the keyguard, the backlight, the sound profile schedule and the
 * system dialogs (power off, network status, sound and screen controls). Its settings are kept in
 * Preferences: keyguard on (KEYGUARD) and delay in ms (KEYGUARDDELAY), automatic backlight
 * (AUTOBACKLIGHT) and its delay in seconds (BACKLIGHTDELAY); the schedule's keys are those the
 * launcher's sound panel writes (SWITCHTO*, SWITCHBACK*, WEEKSCHED*).
 */
public class SysApp
{
    static final String kKeyGuardKey = "KEYGUARD";
    static final String kKeyGuardDelayKey = "KEYGUARDDELAY";
    static final String kAutoBacklightKey = "AUTOBACKLIGHT";
    static final String kBacklightDelayKey = "BACKLIGHTDELAY";

    static final int kDefaultKeyGuardDelay = 300000;
    static final int kDefaultBacklightDelay = 15;
    /** Longest keyguard screen message: lines, and characters in all. */
    static final int kKeyGuardMessageLines = 4;
    static final int kKeyGuardMessageLength = 100;
    static final int kSecondsPerDay = 24 * 60 * 60;
    /** A date (2001) before which the clock has not been set yet. */
    static final int kClockSetDate = 1000000000;

    /** Dialog texts, with their text when the system bundle has none. */
    static final int kRsrc_PowerOffTitle = -9392;
    static final int kRsrc_PowerOffMessage = -9393;
    static final int kRsrc_NetStatTitle = -9394;
    static final int kRsrc_ScreenTitle = -9395;
    static final int kRsrc_Lighter = -9396;
    static final int kRsrc_Darker = -9397;
    static final int kRsrc_KeyGuardTitle = -9398;
    static final int kRsrc_KeyGuardMessage = -9399;
    static final int kRsrc_KeyGuardPasscode = -9389;

    static final int kEventPowerOff = 1;
    static final int kEventLighter = 2;
    static final int kEventDarker = 3;
    static final int kEventScheduleSwitchTo = 10;
    static final int kEventScheduleSwitchBack = 11;
    static final int kEventScheduleWeek = 12;
    /** Back from the telephone's emergency screen to the keyguard. */
    static final int kEventKeyGuardBack = 13;

    /**
     * Set while the keyguard holds the screen; the keyguard screen sets and clears it.
     */
    static volatile boolean sInKeyGuardMode;
    /** Set while the keyguard also asks for the privacy passcode. */
    static volatile boolean sInLockMode;
    /** The keyguard screen while it is up, and the passcode digits typed on it. */
    private static StandardAlertWindow sKeyGuardScreen;
    private static Security sPasscode = new Security();

    private static SoundControlsWindow sSoundControls;
    private static Alarm[] sMuteAlarms = new Alarm[3];

    /**
     * Handles the system dialogs' buttons and the schedule's alarms at once, on the thread that
     * sends them: none of it belongs to an application.
     */
    private static final Listener sListener = new Listener((Dispatcher) null) {
        public boolean receiveEvent(Event e)
        {
            switch (e.type) {
            case kEventPowerOff:
                Hardware.powerOff();
                return true;
            case kEventLighter:
            case kEventDarker: {
                int contrast = Hardware.getContrast() + (e.type == kEventDarker ? 1 : -1);
                contrast = Math.max(Hardware.getContrastMin(),
                                    Math.min(Hardware.getContrastMax(), contrast));
                Hardware.setContrast(contrast);
                Settings.setContrast(contrast);
                displayScreenControls();
                return true;
            }
            case kEventKeyGuardBack:
                if (sInKeyGuardMode)
                    showKeyGuardScreen();
                return true;
            case -34:
                switchProfileBySchedule(e.data);
                resetMuteAlarms();
                return true;
            }
            return false;
        }
    };

    // Keyguard

    /**
     * True while the keyguard holds the screen. A key pressed then wakes the device first.
     */
    public static boolean inKeyGuardMode()
    {
        return sInKeyGuardMode;
    }

    /**
     * Locks the keys until the user unlocks them.
     */
    public static void enterKeyGuardMode()
    {
        sInKeyGuardMode = true;
        Hardware.sImpl.enterKeyGuardMode(true);
        showKeyGuardScreen();
    }

    /**
     * Shows the keyguard screen over every application: the user's message (UMSG) and how to
     * unlock. It takes every key: select unlocks, or in lock mode the passcode's digits do; menu
     * opens the telephone's emergency screen, which comes back here; back and jump do nothing.
     */
    static void showKeyGuardScreen()
    {
        if (sKeyGuardScreen != null)
            sKeyGuardScreen.hide();

        String how = sInLockMode
            ? Strings.get(kRsrc_KeyGuardPasscode)
            : Strings.get(kRsrc_KeyGuardMessage);
        String message = Preferences.getStringValue("UMSG");
        sPasscode.clearPasscode();
        sKeyGuardScreen = new StandardAlertWindow(Strings.get(kRsrc_KeyGuardTitle),
            message == null || message.length() == 0 ? how : message + "\n" + how) {
            public boolean eventWidgetUp(int widget, Event e)
            {
                if (widget == -2 && !sInLockMode)
                    leaveKeyGuardMode();
                if (widget == -4) {
                    hide();
                    sKeyGuardScreen = null;
                    emergency(-35, new Event(sListener, kEventKeyGuardBack));
                }
                return true;
            }

            public boolean eventKeyDown(char c, Event e)
            {
                if (sInLockMode && c >= '0' && c <= '9' && sPasscode.keyEntry(c - '0')) {
                    if (sPasscode.verifyCode())
                        leaveKeyGuardMode();
                    sPasscode.clearPasscode();
                }
                return true;
            }

            public boolean blocksChooser()
            {
                return true;
            }
        };
        sKeyGuardScreen.setSystemDialog(true);
        NotificationManager.systemAlertNotify(sKeyGuardScreen);
    }

    /**
     * Brings the telephone to the front with its emergency screen (-35) or its one-shot emergency
     * call (-53); the telephone sends back when the screen is left or the call is over.
     */
    static void emergency(int type, Event back)
    {
        Bundle phone = Bundle.findByName("apps.telephone");
        if (phone != null) {
            Registrar.bringToForeground(phone);
            phone.sendEvent(new Event(type, 0, 0, back));
        }
    }

    /**
     * Lets the keys go: the keyguard screen goes away.
     */
    static void leaveKeyGuardMode()
    {
        sInKeyGuardMode = false;
        sInLockMode = false;
        Hardware.sImpl.enterKeyGuardMode(false);
        if (sKeyGuardScreen != null) {
            sKeyGuardScreen.hide();
            sKeyGuardScreen = null;
        }
    }

    /**
     * Locks the keys; unlocking then asks for the privacy passcode when one is set.
     */
    public static void enterLockMode()
    {
        sInLockMode = Security.isSecurityEnabled();
        enterKeyGuardMode();
    }

    /**
     * An incoming call needs the keys: the keyguard lets go until the user locks again.
     */
    public static void keyGuardModeHandleIncomingPhoneCall()
    {
        if (sInKeyGuardMode && !sInLockMode) {
            leaveKeyGuardMode();
        }
    }

    public static boolean getKeyGuardEnabled()
    {
        return Preferences.getBooleanValue(kKeyGuardKey, true);
    }

    public static void setKeyGuardEnabled(boolean enabled)
    {
        Preferences.setBooleanValue(kKeyGuardKey, enabled);
    }

    /**
     * Idle time in ms before the keyguard locks by itself.
     */
    public static int getKeyGuardDelay()
    {
        return Preferences.getIntValue(kKeyGuardDelayKey, kDefaultKeyGuardDelay);
    }

    public static void setKeyGuardDelay(int delay)
    {
        Preferences.setIntValue(kKeyGuardDelayKey, delay);
    }

    /**
     * True when the message fits the keyguard screen: at most kKeyGuardMessageLines lines and
     * kKeyGuardMessageLength characters.
     */
    public static boolean keyGuardScreenMessageIsValid(String message)
    {
        if (message == null)
            return true;

        int lines = 1;
        for (int i = 0; i < message.length(); i++) {
            char c = message.charAt(i);
            if (c == '\r' || (c == '\n' && (i == 0 || message.charAt(i - 1) != '\r')))
                lines++;
        }
        return lines <= kKeyGuardMessageLines && message.length() <= kKeyGuardMessageLength;
    }

    // Backlight

    public static boolean automaticBacklight()
    {
        return Preferences.getBooleanValue(kAutoBacklightKey, true);
    }

    /**
     * Turns the automatic backlight on or off; off keeps the backlight on.
     */
    public static void automaticBacklight(boolean on)
    {
        Preferences.setBooleanValue(kAutoBacklightKey, on);
        if (!on)
            Hardware.sImpl.setBacklight(true);
    }

    /**
     * Seconds without a key press before the automatic backlight goes off.
     */
    public static int getBacklightDelay()
    {
        return Preferences.getIntValue(kBacklightDelayKey, kDefaultBacklightDelay);
    }

    public static void setBacklightDelay(int seconds)
    {
        Preferences.setIntValue(kBacklightDelayKey, seconds);
    }

    // Sound profile schedule

    /**
     * Picks the sound profile the schedule calls for now, then sets the schedule's alarms.
     */
    public static void checkSoundProfileOnBoot()
    {
        // The simulator's clock counts from 1970 until ClockThread, which starts later in the
        // boot, sets it from the host; the schedule needs the real time of day now.
        if (Hardware.getDate() < kClockSetDate)
            Hardware.sImpl.setDate((int) (System.currentTimeMillis() / 1000)
                                   + Settings.getIntValue(Hardware.kClockOffset, 0));

        Date now = new Date();
        int today = now.getTime();
        int best = -1;
        int bestAgo = Integer.MAX_VALUE;
        int[] kinds = { kEventScheduleWeek, kEventScheduleSwitchTo, kEventScheduleSwitchBack };
        for (int i = 0; i < kinds.length; i++) {
            int at = scheduledTime(kinds[i]);
            if (at < 0)
                continue;
            // Seconds since the switch last happened, within the last day.
            int ago = (today - at + kSecondsPerDay) % kSecondsPerDay;
            if (ago <= bestAgo) {
                bestAgo = ago;
                best = kinds[i];
            }
        }
        if (best >= 0)
            switchProfileBySchedule(best);

        resetMuteAlarms();
    }

    /**
     * Sets the alarms of the sound profile schedule from its preferences; called after they
     * change.
     */
    public static synchronized void resetMuteAlarms()
    {
        int[] kinds = { kEventScheduleSwitchTo, kEventScheduleSwitchBack, kEventScheduleWeek };
        int now = new Date().getTime();
        for (int i = 0; i < kinds.length; i++) {
            if (sMuteAlarms[i] != null) {
                sMuteAlarms[i].deactivate();
                sMuteAlarms[i] = null;
            }
            int at = scheduledTime(kinds[i]);
            if (at < 0)
                continue;

            int delay = (at - now + kSecondsPerDay) % kSecondsPerDay;
            if (delay == 0)
                delay = kSecondsPerDay;
            sMuteAlarms[i] = new Alarm(delay, sListener, kinds[i], null);
            sMuteAlarms[i].activate();
        }
    }

    /**
     * The time of day (seconds) a schedule entry switches at, or -1 when it is off. The weekly
     * entry switches at midnight.
     */
    static int scheduledTime(int kind)
    {
        switch (kind) {
        case kEventScheduleSwitchTo:
            return Preferences.getBooleanValue("SWITCHTOENABLED", true)
                ? Preferences.getIntValue("SWITCHTOTIME", 79200) : -1;
        case kEventScheduleSwitchBack:
            return Preferences.getBooleanValue("SWITCHBACKENABLED", false)
                ? Preferences.getIntValue("SWITCHBACKTIME", 25200) : -1;
        case kEventScheduleWeek:
            return Preferences.getBooleanValue("WEEKSCHEDENABLED", false) ? 0 : -1;
        }
        return -1;
    }

    /**
     * Makes the profile of a schedule entry current. The weekly entry applies only on its days:
     * WEEKSCHEDVALUE 0 for Monday to Friday, 1 for Saturday and Sunday.
     */
    static void switchProfileBySchedule(int kind)
    {
        String name = null;
        switch (kind) {
        case kEventScheduleSwitchTo:
            name = Preferences.getStringValue("SWITCHTOPROFILE");
            break;
        case kEventScheduleSwitchBack:
            name = Preferences.getStringValue("SWITCHBACKPROFILE");
            break;
        case kEventScheduleWeek: {
            boolean weekend = new Date().getDayOfWeekFromSunday() % 6 == 0;
            if (weekend == (Preferences.getIntValue("WEEKSCHEDVALUE", 0) == 1))
                name = Preferences.getStringValue("WEEKSCHEDPROFILE");
            break;
        }
        }
        if (name != null && ProfileGallery.get(name) != null) {
            ProfileGallery.setCurrent(name);
            ProfileGallery.save();
        }
    }

    // System dialogs

    /**
     * Asks whether to power off; the button powers the device off.
     */
    public static void showConfirmPowerOffDialog()
    {
        StandardAlertWindow w = new StandardAlertWindow(
            Strings.get(kRsrc_PowerOffTitle),
            Strings.get(kRsrc_PowerOffMessage));
        w.addBottomFrameButton(Strings.get(kRsrc_PowerOffTitle), kEventPowerOff, 0,
                               null, 0);
        w.addBottomFrameButton(Strings.get(-9026), 0, 0, null, 2);
        w.setListener(sListener);
        w.setSystemDialog(true);
        NotificationManager.systemAlertNotify(w);
    }

    /**
     * Shows the radio's and the network's state.
     */
    public static void displayNetStatDialog()
    {
        StringBuffer b = new StringBuffer();
        b.append("Radio: ").append(Hardware.isRadioEnabled() ? "on" : "off");
        b.append("\nService: ")
            .append(NetworkStatus.instance().getState() == NetworkStatus.kInService ? "yes" : "no");
        try {
            Phone phone = Hardware.getPhoneInterface();
            String operator = phone.getOperatorAlpha();
            b.append("\nOperator: ").append(operator != null ? operator : "-");
            b.append("\nSignal: ").append(phone.getSignalStrength());
            b.append("\nRegistered: ").append(phone.isRegisteredToNetwork() ? "yes" : "no");
            b.append("\nData: ").append(phone.isGPRSAttached() ? "attached" : "detached");
            b.append(phone.isRoaming() ? "\nRoaming" : "");
        }
        catch (Exception e) {
            b.append("\nNo phone");
        }
        StandardAlertWindow w = new StandardAlertWindow(
            Strings.get(kRsrc_NetStatTitle), b.toString());
        w.addBottomFrameButton(Strings.get(-9170), 0, 0, null, 0);
        w.setSystemDialog(true);
        NotificationManager.systemAlertNotify(w);
    }

    public static void displaySoundControls()
    {
        if (sSoundControls == null)
            sSoundControls = new SoundControlsWindow();

        sSoundControls.show();
    }

    /**
     * Shows the sound controls again above the front window, when they are up.
     */
    public static void bringSoundControlsToFront()
    {
        if (sSoundControls != null && SoundControlsWindow.isActive())
            sSoundControls.show();
    }

    /**
     * Lets the user make the screen lighter or darker; each press shows the controls again.
     */
    public static void displayScreenControls()
    {
        StandardAlertWindow w = new StandardAlertWindow(
            Strings.get(kRsrc_ScreenTitle),
            Hardware.getContrast() + " / " + Hardware.getContrastMax());
        w.addBottomFrameButton(Strings.get(kRsrc_Lighter), kEventLighter, 0, null, 0);
        w.addBottomFrameButton(Strings.get(kRsrc_Darker), kEventDarker, 0, null, 0);
        w.addBottomFrameButton(Strings.get(-9071), 0, 0, null, 2);
        w.setListener(sListener);
        w.setSystemDialog(true);
        NotificationManager.systemAlertNotify(w);
    }

    /** Reports that the radio's AT channel stopped answering (the message tells which, and its state). */
    public static void reportATChannelTimeout(IPCMessage msg)
    {
        ServiceEventLogger.log("radio", "AT channel " + msg.findString("channel") + " ("
            + msg.findString("channel-debug") + "): " + msg.findString("state") + ", command "
            + msg.findString("command"));
    }

    /** Reports a network error event (its type and code). */
    public static void reportNetworkError(Event e)
    {
        ServiceEventLogger.log("network", "error " + e.type + " " + e.what);
    }
}
