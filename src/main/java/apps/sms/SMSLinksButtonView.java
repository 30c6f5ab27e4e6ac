/*
 * Shows a box of tappable link buttons pulled from message text: phone numbers and http or https
 * URLs. AddLinksFromBuffer cuts the text into words, tries each word as a phone number first and
 * as a URL second, and AddLink stacks one button per match. The view grows taller with each
 * button, and ClearLinks empties it back to zero height. Tapping a button sends event 36 (phone)
 * or 37 (URL) to the SMS application with the matched text.
 */
package apps.sms;

import danger.app.Event;
import danger.internal.URLButton;
import danger.ui.Bitmap;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.View;

public class SMSLinksButtonView extends GroupBox implements SMSConstants, SMSCommands
{
    private static Bitmap sGlobeIcon;
    private static Bitmap sPhoneIcon;

    private int mLinkCount;

    public void paint (Pen pen)
    {
        // Draws a white rounded rectangle over the bounds, corner size 3, then draws the buttons
        // on top.
        pen.setColor (0x00FFFFFF);
        pen.drawRoundRect (getBounds (), 3, 3);
        
        super.paintChildren (pen);
    }
    
    public int GetLinkCount ()
    {
        return (mLinkCount);
    }
    
    public void AddLink (Bitmap pBitmap, int event, String message)
    {
        // Button width leaves a 3-pixel margin on each side.
        URLButton pButton = new URLButton (pBitmap, message, (getWidth () - 6));
        Event e = new Event (SMS.GetInstance (), event, 0, 0, message);
        pButton.setEvent (e);
    
        setSize (getWidth (), getHeight () + pButton.getHeight () + 6);
        // Read before addChild so it is the previous button, not the new one.
        View lastChild = getLastChild ();
        addChild (pButton);
        pButton.show ();
        // The first button sits at (3, 3); later ones go 4 pixels below the previous button and
        // left-aligned with it.
        if (mLinkCount > 0) {
            Layout.positionBelow (pButton, lastChild, 4);
            Layout.alignLeft (pButton, lastChild);
        } else {
            pButton.setPosition (3, 3);
        }
        mLinkCount++;
    }
    
    public void AddLinksFromBuffer (String buffer)
    {
        StringBuffer field = new StringBuffer ();
        String value = new String ();
        int len = buffer.length ();
    
        // Space, CR and LF end a word; the loop's own increment steps over that delimiter. Empty
        // words from repeated delimiters match neither pattern and add nothing.
        for (int i = 0; i < len; i++) {
            char c;
            field.setLength (0);
            while (i < len) {
                c = buffer.charAt (i);
                if ((c == ' ') || (c == '\r') || (c == '\n'))
                    break;
                field.append (c);
                i++;
            }
            String URL = null;
            value = ParseForPhoneNumber (field.toString ());
            if (value != null) {
                AddLink (sPhoneIcon, 36, value);
            } else {
                URL = ParseForURL (field.toString ());
                if (URL != null) {
                    AddLink (sGlobeIcon, 37, URL);
                }
            }
        }
    }

    public void ClearLinks ()
    {
        removeAllChildren ();
        mLinkCount = 0;
        
        setSize (getWidth (), 0);
    }
    
    private final String ParseForPhoneNumber (String possiblePhoneNumber)
    {
        // The length check runs before the trailing character is stripped, so "12," passes it and
        // becomes "12".
        if ((possiblePhoneNumber == null) || (possiblePhoneNumber.length () < 3))
            return (null);
    
        char lastCharacter;
    
        lastCharacter = possiblePhoneNumber.charAt (possiblePhoneNumber.length () - 1);
        // Strips one trailing punctuation character, so "555-1234," becomes "555-1234"; a closing
        // quote is kept for the quoted-number check.
        if (! (Character.isLetterOrDigit (lastCharacter)) && (lastCharacter != '"')) {
            possiblePhoneNumber = possiblePhoneNumber.substring (0, possiblePhoneNumber.length () - 1);
        }
    
        //
        // First, see if this is a quoted phone number
        //
        if (possiblePhoneNumber.charAt (0) == '"' &&
            possiblePhoneNumber.charAt (possiblePhoneNumber.length () - 1) == '"') {
            // A quoted word returns its inner text without any digit check, so "\"abc\"" yields
            // abc.
            return (possiblePhoneNumber.substring (1, possiblePhoneNumber.length () - 1));
        } else {
            boolean isPhoneNumber = false;
            for (int i = 0; (i < kValidPhoneNumberPatterns.length) && (isPhoneNumber == false); i++) {
                isPhoneNumber = IsValidPhoneNumberFormat (possiblePhoneNumber, kValidPhoneNumberPatterns [i]);
            }
            if (isPhoneNumber) {
                return (possiblePhoneNumber);
            } else {
                return (null);
            }
        }
    }
    
    private final boolean IsValidPhoneNumberFormat (String possiblePhoneNumber, String format)
    {
        // Lengths must match exactly; "555-1234" and "xxx-xxxx" are both 8 characters.
        if (possiblePhoneNumber.length () != format.length ()) {
            return (false);
        }
        final int len = possiblePhoneNumber.length ();
        for (int i = 0; i < len; i++) {
            char possiblePhoneChar = possiblePhoneNumber.charAt (i);
            char formatChar = format.charAt (i);
            // Only '+' and '-' in the pattern must match literally; every other pattern character,
            // including '1', accepts any digit 0 to 9. For "555-1234" against "xxx-xxxx", index 3
            // matches '-' and every other position is a digit, so the result is true.
            if ((formatChar == '+') && (possiblePhoneChar == '+'))
                continue;
            if ((formatChar == '+') && (possiblePhoneChar != '+'))
                return (false);
            if ((formatChar == '-') && (possiblePhoneChar == '-'))
                continue;
            if ((formatChar == '-') && (possiblePhoneChar != '-'))
                return (false);
            if ( (possiblePhoneChar < '0') || (possiblePhoneChar > '9'))
                return (false);
        }
        return (true);
    }
    
    private final String ParseForURL (String possibleURL)
    {
        if (possibleURL == null)
            return (null);
    
        //
        // Look for "http://" or "https://" at the beginning of the string
        //
        if ( (possibleURL.startsWith ("http://") == true) || (possibleURL.startsWith ("https://") == true)) {
            return (possibleURL);
        } else {
            return (null);
        }
    }
    
    public SMSLinksButtonView ()
    {
        // The icons are static, so each new view reloads the copies shared by all views.
        sGlobeIcon = SMSResources.GetBitmap (2);
        sPhoneIcon = SMSResources.GetBitmap (4);
        mLinkCount = 0;
    }
    
    private static final String kValidPhoneNumberPatterns [] = 
    {
        "xxxxxxx",
        "xxx-xxxx",
        "xxxxxxxxxx",
        "xxx-xxx-xxxx",
        "xxxxxxxxxxx",
        "1-xxx-xxx-xxxx",
        "+1xxxxxxxxxx",
        "+1-xxx-xxx-xxxx"
    };
}
