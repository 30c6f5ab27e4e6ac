package danger.util;

/**
 * String helpers shared by the system and the applications.
 */
public class StringUtils {

    /** True for null or "". */
    public static boolean isEmpty(String s) {
	return s == null || s.length() == 0;
    }

    /** The decimal value of an object's text; 0 when it holds no number. */
    public static int toInt(Object o) {
	if (o == null) {
	    return 0;
	}
	String s = o.toString().trim();
	int i = 0, n = s.length(), value = 0;
	boolean neg = false;
	if (i < n && (s.charAt(i) == '-' || s.charAt(i) == '+')) {
	    neg = s.charAt(i) == '-';
	    i++;
	}
	for (; i < n && Character.isDigit(s.charAt(i)); i++) {
	    value = value * 10 + (s.charAt(i) - '0');
	}
	return neg ? -value : value;
    }

    /** True for the keys that act as "activate" in text: Return and Enter. */
    public static boolean isActivateChar(char c) {
	return c == '\n' || c == '\r';
    }

    public static boolean isHexDigit(char c) {
	return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }

    private StringUtils() { }
}
