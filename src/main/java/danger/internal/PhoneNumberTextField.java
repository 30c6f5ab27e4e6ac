package danger.internal;

import danger.ui.TextField;
import danger.util.TextInputFilter;

/**
 * A one-line field for a phone number: it takes the characters a number is written with (digits,
 * letters, '+', '*', '#', the post-dial ',' and ';', and the layout characters space, '-', '(',
 * ')' and '.') and shows a number it is given laid out by PhoneNumberFormatter.
 */
public class PhoneNumberTextField extends TextField {

    public PhoneNumberTextField() {
	super(null, true, false);
	setAutoText(false);
	setAutoCap(false);
	setInputFilter(new TextInputFilter() {
	    public char processChar(char c) {
		if (c < ' ' || Character.isLetterOrDigit(c) || "+*#,; -().".indexOf(c) >= 0) {
		    return mNext != null ? mNext.processChar(c) : c;
		}
		return 0;
	    }
	});
    }

    /** Shows the number laid out for reading. */
    public void setPhoneNumber(String number) {
	setText(PhoneNumberFormatter.formatPhoneNumber(number, true));
    }
}
