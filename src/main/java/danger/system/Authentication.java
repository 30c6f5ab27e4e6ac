package danger.system;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.util.StringUtils;

/**
 * The two things that let the user in: the SIM (unlocked by its PIN) and the service account
 * (the user name and password kept in Settings). simValidation and serviceLogin ask the user for
 * the PIN or the password in a system alert; the answer comes back as an IPCMessage whose
 * "textfield1" holds the text typed.
 */
public class Authentication
{
    /** Event of the PIN prompt's button. */
    static final int kEvent_PIN = 1;
    /** Event of the password prompt's button. */
    static final int kEvent_Password = 2;
    /** Event carrying the phone's answer to an unlock. */
    static final int kEvent_Unlocked = 3;
    /** Event of the telephone's one-shot emergency call ending: the PIN is asked again. */
    static final int kEvent_EmergencyOver = 4;

    /** Password prompt title and message, with their text when the system bundle has none. */
    static final int kRsrc_SignInTitle = -9390;
    static final int kRsrc_SignInMessage = -9391;

    static final int kPINFieldWidth = 8;
    static final int kMinPINLength = 4;

    /**
     * Receives the answers of the prompts, on the thread of the application that asked.
     */
    static class Prompt extends View
    {
        public boolean receiveEvent(Event e)
        {
            switch (e.type) {
            case kEvent_PIN: {
                String pin = ((IPCMessage) e.argument).findString("textfield1");
                // The emergency number typed instead of the PIN calls it.
                if (Strings.get(-9048).equals(pin)) {
                    SysApp.emergency(-53, new Event(this, kEvent_EmergencyOver));
                    return true;
                }
                if (pin == null || pin.length() < kMinPINLength) {
                    askForPIN(danger.util.format.StringFormat.fromRsrc(-9174,
                            String.valueOf(kMinPINLength)));
                    return true;
                }
                Hardware.getPhoneInterface().unlock(pin, new Event(this, kEvent_Unlocked));
                return true;
            }
            case kEvent_Unlocked:
                // A PhoneException argument means the PIN was refused; 1 and 2 are lock-outs,
                // which the Security panel deals with.
                if (e.argument instanceof PhoneException
                    && ((PhoneException) e.argument).mCode == 0) {
                    askForPIN(Strings.get(-9106));
                }
                return true;
            case kEvent_EmergencyOver:
                simValidation();
                return true;
            case kEvent_Password: {
                String password = ((IPCMessage) e.argument).findString("textfield1");
                if (!StringUtils.isEmpty(password))
                    Settings.setStringValue(Settings.kPassword, password);
                return true;
            }
            }
            return super.receiveEvent(e);
        }
    }

    static void askForPIN(String message)
    {
        TextInputAlertWindow.displayPINPUKWindow(Strings.get(-9105), message, null, false, null,
                kPINFieldWidth, new Prompt(), Strings.get(-9105), kEvent_PIN, 0, null, 2, null);
    }

    // SIM

    public static boolean isSIMUnlocked()
    {
        return GSMSecurity.getSIMStatus() == 1;
    }

    /**
     * Asks for the SIM's PIN when the SIM wants one; the PIN typed unlocks it.
     */
    public static void simValidation()
    {
        if (GSMSecurity.getSIMStatus() == 2)
            askForPIN(null);
    }

    /**
     * The SIM's status when it keeps the phone from working, 0 when it is ready.
     */
    public static int getSIMError()
    {
        int status = GSMSecurity.getSIMStatus();
        return status == 1 ? 0 : status;
    }

    /**
     * The SIM card's ID, or null when it cannot be read.
     */
    public static String getSIMID()
    {
        try {
            return Hardware.getPhoneInterface().getSIMID();
        }
        catch (PhoneException e) {
            return null;
        }
    }

    // Service account

    public static boolean missingPassword()
    {
        return StringUtils.isEmpty(Settings.getPassword());
    }

    /**
     * True once a login has given the device its user ID and a password is kept.
     */
    public static boolean isServiceAuthenticated()
    {
        return Settings.getUserID() != 0 && !missingPassword();
    }

    /**
     * The service's last refusal of the login, 0 when there is none.
     */
    public static int getAuthenticationError()
    {
        return danger.io.Service.sAuthenticationError;
    }

    /**
     * Asks the user for the account's password (always when prompt is true, else only when none
     * is kept) and keeps it in Settings for the service to log in with.
     */
    public static void serviceLogin(boolean prompt)
    {
        if (!prompt && !missingPassword())
            return;

        TextInputAlertWindow w = new TextInputAlertWindow(Strings.get(kRsrc_SignInMessage));
        w.setTitle(Strings.get(kRsrc_SignInTitle));
        w.addTextField(Settings.getUserName(), null, 32, true);
        w.addButton(Strings.get(-9170), kEvent_Password, 0, null, 0);
        w.setListener(new Prompt());
        w.show();
    }
}
