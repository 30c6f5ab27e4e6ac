package danger.internal;

/**
 * Phone number and call helpers: the dialable form of a number, the keypad digit of a key, the
 * post-dial part of a number and call durations as text.
 *
 * A dialable number holds digits, '+', '*', '#' and the post-dial characters ',' (pause) and ';'
 * (wait for the user); letters stand for the keypad digit they are printed on.
 */
public class PhoneUtils {

    /** Keypad digits of the letters A to Z. */
    private static final String kLetterDigits = "22233344455566677778889999";

    /**
     * The DTMF digit a key stands for: digits, '*' and '#' as they are, a letter as the keypad
     * digit it is printed on ('F' gives '3'), anything else '\0'.
     */
    public static char convertCharToNumber(char c) {
	if ((c >= '0' && c <= '9') || c == '*' || c == '#') {
	    return c;
	}
	if (c >= 'a' && c <= 'z') {
	    c = (char) (c - 'a' + 'A');
	}
	if (c >= 'A' && c <= 'Z') {
	    return kLetterDigits.charAt(c - 'A');
	}
	return '\0';
    }

    /**
     * The character a typed key gives in the dialer. The device keyboard types the DTMF service
     * keys ('*', '#', '+') and the post-dial characters as themselves, so the key is returned as it
     * is.
     */
    public static char mapCharDTMFServices(char c) {
	return c;
    }

    /**
     * The number as the radio dials it: the formatting (spaces, dashes, brackets, dots) goes,
     * letters become their keypad digits; digits, '+', '*', '#', ',' and ';' stay. Null gives "".
     */
    public static String filterStringForDial(String s) {
	return filter(s, false);
    }

    /** Like filterStringForDial, but letters stay as typed (upper case). */
    public static String filterStringLeaveLetters(String s) {
	return filter(s, true);
    }

    private static String filter(String s, boolean leaveLetters) {
	if (s == null) {
	    return "";
	}
	StringBuffer b = new StringBuffer(s.length());
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#' || c == ',' || c == ';') {
		b.append(c);
	    } else if (Character.isLetter(c) && c < 128) {
		b.append(leaveLetters ? Character.toUpperCase(c) : convertCharToNumber(c));
	    }
	}
	return b.toString();
    }

    /**
     * The post-dial part of a number: from its first ',' or ';' to its end, those characters
     * included ("555-1234,,99" gives ",,99"); null when there is none.
     */
    public static String extractPostDialString(String number) {
	if (number == null) {
	    return null;
	}
	for (int i = 0; i < number.length(); i++) {
	    char c = number.charAt(i);
	    if (c == ',' || c == ';') {
		return number.substring(i);
	    }
	}
	return null;
    }

    /**
     * True when two numbers dial the same line: their dialable forms are equal, or, both having
     * at least seven digits, one ends with the other (so "+1 650 555 1234" matches "555-1234"'s
     * ten-digit form "6505551234").
     */
    public static boolean comparePhoneNumbers(String a, String b) {
	if (a == null || b == null) {
	    return a == b;
	}
	String fa = filterStringForDial(a);
	String fb = filterStringForDial(b);
	if (fa.equals(fb)) {
	    return true;
	}
	if (fa.startsWith("+")) {
	    fa = fa.substring(1);
	}
	if (fb.startsWith("+")) {
	    fb = fb.substring(1);
	}
	if (fa.length() < 7 || fb.length() < 7) {
	    return false;
	}
	return fa.endsWith(fb) || fb.endsWith(fa);
    }

    /** A duration as "m:ss", or "h:mm:ss" from an hour on: 65 gives "1:05", 3725 "1:02:05". */
    public static String formatDurationString(int seconds) {
	if (seconds < 0) {
	    seconds = 0;
	}
	int h = seconds / 3600;
	int m = (seconds / 60) % 60;
	int s = seconds % 60;
	if (h > 0) {
	    return h + ":" + twoDigits(m) + ":" + twoDigits(s);
	}
	return m + ":" + twoDigits(s);
    }

    /**
     * A duration short enough for the title bar: "m:ss" under an hour, then "h:mm" (3725 gives
     * "1:02").
     */
    public static String formatDurationStringShort(int seconds) {
	if (seconds < 0) {
	    seconds = 0;
	}
	if (seconds >= 3600) {
	    return (seconds / 3600) + ":" + twoDigits((seconds / 60) % 60);
	}
	return (seconds / 60) + ":" + twoDigits(seconds % 60);
    }

    private static String twoDigits(int n) {
	return n < 10 ? "0" + n : Integer.toString(n);
    }

    private PhoneUtils() { }
}
