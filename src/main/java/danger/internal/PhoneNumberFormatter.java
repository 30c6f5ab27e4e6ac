package danger.internal;

/**
 * Lays out phone numbers for display in the North American style of the default locale:
 * "555-1234", "(650) 555-1234", "1 (650) 555-1234", "+1 (650) 555-1234". Formatting first drops
 * the layout characters (spaces, dashes, brackets, dots), so a formatted number formats again to
 * itself and a character typed at its end is laid out with the rest. Numbers with '*' or '#'
 * (service codes) and numbers of other lengths are shown without layout; letters count as
 * digits; a post-dial part (from ',' or ';') follows the laid-out number as it is.
 */
public class PhoneNumberFormatter {

    /**
     * Formats a number as it is being typed: a partial number is laid out as far as it goes
     * ("555-12", "(650) 555-1"). Null gives "".
     */
    public static String formatPhoneNumber(String number) {
	return formatPhoneNumber(number, false);
    }

    /**
     * Formats a number; with complete true the number is taken as whole, so only the full
     * lengths are laid out and a number of any other length is shown as given (less its layout
     * characters). Null gives "".
     */
    public static String formatPhoneNumber(String number, boolean complete) {
	if (number == null) {
	    return "";
	}
	StringBuffer head = new StringBuffer();
	String tail = "";
	for (int i = 0; i < number.length(); i++) {
	    char c = number.charAt(i);
	    if (c == ',' || c == ';') {
		tail = number.substring(i);
		break;
	    }
	    if (c == ' ' || c == '-' || c == '(' || c == ')' || c == '.') {
		continue;
	    }
	    head.append(c);
	}
	String h = head.toString();
	if (h.indexOf('*') >= 0 || h.indexOf('#') >= 0) {
	    return h + tail;
	}
	String prefix = "";
	String d = h;
	if (d.startsWith("+1")) {
	    prefix = "+1 ";
	    d = d.substring(2);
	} else if (d.startsWith("+")) {
	    return h + tail;
	} else if (d.length() == 11 && d.charAt(0) == '1') {
	    prefix = "1 ";
	    d = d.substring(1);
	} else if (d.length() > 7 && d.length() < 11 && d.charAt(0) == '1' && !complete) {
	    prefix = "1 ";
	    d = d.substring(1);
	}
	for (int i = 0; i < d.length(); i++) {
	    if (!Character.isLetterOrDigit(d.charAt(i))) {
		return h + tail;
	    }
	}
	int n = d.length();
	String laid;
	if (complete) {
	    if (n == 7 && prefix.length() == 0) {
		laid = d.substring(0, 3) + "-" + d.substring(3);
	    } else if (n == 10) {
		laid = "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
	    } else {
		return h + tail;
	    }
	} else if (prefix.length() == 0 && n <= 3) {
	    laid = d;
	} else if (prefix.length() == 0 && n <= 7) {
	    laid = d.substring(0, 3) + "-" + d.substring(3);
	} else if (n <= 10) {
	    if (n <= 3) {
		laid = d;
	    } else if (n <= 6) {
		laid = "(" + d.substring(0, 3) + ") " + d.substring(3);
	    } else {
		laid = "(" + d.substring(0, 3) + ") " + d.substring(3, 6) + "-" + d.substring(6);
	    }
	} else {
	    return h + tail;
	}
	return prefix + laid + tail;
    }

    private PhoneNumberFormatter() { }
}
