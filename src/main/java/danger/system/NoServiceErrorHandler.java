package danger.system;

import danger.ui.NotificationManager;
import danger.ui.StandardAlertWindow;
import danger.util.format.StringFormat;

/**
 * Tells the user, in a system alert, why the wireless network cannot be used. The codes are the
 * NoServiceException results (2 no service, 9 no radio signal), 1 for a radio that does not take
 * the command, and the SIM statuses that keep the phone from working (3 blocked, 17 locked out,
 * 20 no SIM, 23 and 24 a SIM not for this device).
 */
public class NoServiceErrorHandler
{
    static final int kRsrc_Title = -9460;
    static final int kRsrc_RadioNotReady = -9461;
    static final int kRsrc_NoService = -9462;
    static final int kRsrc_NoSignal = -9463;
    static final int kRsrc_NoSIM = -9464;
    static final int kRsrc_WrongSIM = -9465;
    static final int kRsrc_Unknown = -9466;

    /**
     * Shows the alert that explains the error in the background: in the application in front, not
     * above every application, for errors the user did not ask to see at once.
     */
    public static void priority2AlertHandleError(int code)
    {
        AlertHandleError(code, null, false);
    }

    /** Shows the alert that explains the error. */
    public static void AlertHandleError(int code)
    {
        AlertHandleError(code, null, true);
    }

    /**
     * Shows the alert that explains the error to the user of an application: titled with its name
     * (when given), and as a system alert (above every application) when systemAlert is true.
     */
    public static void AlertHandleError(int code, String appName, boolean systemAlert)
    {
        String title = appName != null ? appName : Strings.get(kRsrc_Title);
        String message;
        switch (code)
        {
        case 1:
            message = Strings.get(kRsrc_RadioNotReady);
            break;
        case 2:
            message = Strings.get(kRsrc_NoService);
            break;
        case 9:
            message = Strings.get(kRsrc_NoSignal);
            break;
        case 3:
            title = Strings.get(-9132);
            message = Strings.get(-9133) + Strings.get(-9155) + Strings.get(-9249);
            break;
        case 17:
            title = Strings.get(-9256);
            message = StringFormat.fromRsrc(-9257, Strings.get(-9179), Strings.get(-9250));
            break;
        case 20:
            message = Strings.get(kRsrc_NoSIM);
            break;
        case 23:
        case 24:
            message = Strings.get(kRsrc_WrongSIM);
            break;
        default:
            message = Strings.get(kRsrc_Unknown);
            break;
        }
        StandardAlertWindow alert = new StandardAlertWindow(title, message);
        alert.setBitmap(Bitmaps.get(-1429));
        alert.addFrameButton(0, null, 4, 0, 0, null, '\0');
        alert.setSystemDialog(systemAlert);
        NotificationManager.systemAlertNotify(alert);
    }
}
