/*
 * A dialog window whose decode hook only logs a debug line.
 */
package apps.sms;

import danger.ui.DialogWindow;
import danger.util.DEBUG;

public class SMSProgressDialog extends DialogWindow
{
    public void onDecoded()
    {
        DEBUG.p("SMSProgressDialog decoded");
    }
}
