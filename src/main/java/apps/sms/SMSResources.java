/*
 * Static lookups of strings, bitmaps and dialogs through the running SMS app instance; the
 * one-argument GetString returns an empty string instead of null when the ID is missing.
 */
package apps.sms;

import danger.ui.Bitmap;
import danger.ui.DialogWindow;

public class SMSResources
{
    public static String GetString(int id)
    {
        return SMSResources.GetString(id,true);
    }

    public static String GetString(int id, boolean asEmptyStringIfNotFound)
    {
        String string = SMS.sInstance.getString(id);
        if (string == null && asEmptyStringIfNotFound)
        return "";
        return string;
    }

    public static Bitmap GetBitmap(int id)
    {
        return SMS.sInstance.getBitmap(id);
    }

    public static DialogWindow GetDialogWindow(int id)
    {
        return SMS.sInstance.getResources().getDialog(id);
    }
}
