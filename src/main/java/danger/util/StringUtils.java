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

    /** The bytes that the pairs of hex digits in s stand for ("0AFF" gives 0x0A, 0xFF). */
    public static byte[] hexStringToBytes(String s) {
	byte[] b = new byte[s.length() / 2];
	for (int i = 0; i < b.length; i++) {
	    b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
	}
	return b;
    }

    /**
     * The first line of s as it fits in width pixels of font: cut short with "..." when it is wider
     * ("" for null).
     */
    public static String makeDisplayString(String s, int width, danger.ui.Font font) {
	if (s == null) {
	    return "";
	}
	int end = 0;
	while (end < s.length() && s.charAt(end) != '\n' && s.charAt(end) != '\r') {
	    end++;
	}
	String line = s.substring(0, end);
	if (font.getWidth(line) <= width) {
	    return line;
	}
	String dots = "...";
	int fit = Math.min(font.getFitLtoR(line, 0, Math.max(0, width - font.getWidth(dots))), line.length());
	return line.substring(0, Math.max(0, fit)) + dots;
    }

    /**
     * Compares ignoring case, with runs of digits compared by their value ("x2" before "x10");
     * negative, 0 or positive as a sorts before, with or after b.
     */
    public static int compareNaturalOrderIgnoreCase(String a, String b) {
	int i = 0, j = 0, na = a.length(), nb = b.length();
	while (i < na && j < nb) {
	    char ca = a.charAt(i), cb = b.charAt(j);
	    if (Character.isDigit(ca) && Character.isDigit(cb)) {
		int si = i, sj = j;
		while (si < na && a.charAt(si) == '0') si++;
		while (sj < nb && b.charAt(sj) == '0') sj++;
		int ei = si, ej = sj;
		while (ei < na && Character.isDigit(a.charAt(ei))) ei++;
		while (ej < nb && Character.isDigit(b.charAt(ej))) ej++;
		if (ei - si != ej - sj) {
		    return (ei - si) - (ej - sj);
		}
		int c = a.substring(si, ei).compareTo(b.substring(sj, ej));
		if (c != 0) {
		    return c;
		}
		i = ei;
		j = ej;
	    } else {
		int c = Character.toLowerCase(Character.toUpperCase(ca)) - Character.toLowerCase(Character.toUpperCase(cb));
		if (c != 0) {
		    return c;
		}
		i++;
		j++;
	    }
	}
	return (na - i) - (nb - j);
    }

    /**
     * s cut to fit width pixels of font; style 0 just cuts it, any other style ends the cut text
     * with "...".
     */
    public static String truncate(String s, int width, danger.ui.Font font, int style) {
	if (s == null || font.getWidth(s) <= width) {
	    return s;
	}
	String dots = style == 0 ? "" : "...";
	int room = Math.max(0, width - font.getWidth(dots));
	int n = s.length();
	while (n > 0 && font.getWidth(s.substring(0, n)) > room) {
	    n--;
	}
	return s.substring(0, n) + dots;
    }

    /** "1st", "2nd", "3rd", "4th" ... "11th" ... "21st". */
    public static String getOrdinalNumberString(int n) {
	int tens = Math.abs(n) % 100, ones = Math.abs(n) % 10;
	String suffix = tens >= 11 && tens <= 13 ? "th" : ones == 1 ? "st" : ones == 2 ? "nd" : ones == 3 ? "rd" : "th";
	return n + suffix;
    }

    /** True when both are null or both hold the same text. */
    public static boolean equalsHandleNulls(String a, String b) {
	return a == null ? b == null : a.equals(b);
    }

    /** True when s begins with prefix, ignoring case (false when either is null). */
    public static boolean startsWithIgnoreCase(String s, String prefix) {
	return s != null && prefix != null && s.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** True when s holds prefix at offset, ignoring case (false when either is null). */
    public static boolean startsWithIgnoreCase(String s, int offset, String prefix) {
	return s != null && prefix != null && s.regionMatches(true, offset, prefix, 0, prefix.length());
    }

    /** The width in font of the widest of the strings. */
    public static int widestWidth(String[] strings, danger.ui.Font font) {
	int widest = 0;
	for (int i = 0; i < strings.length; i++) {
	    widest = Math.max(widest, font.getWidth(strings[i]));
	}
	return widest;
    }

    /** s with each character's low bits flipped, so that a password is not kept as typed; applied twice it gives s back. */
    public static String obscure(String s) {
	if (s == null) {
	    return null;
	}
	char[] c = s.toCharArray();
	for (int i = 0; i < c.length; i++) {
	    c[i] ^= 0x1F;
	}
	return new String(c);
    }

    /** True for a character that is typed as text: not a control or editing key (space is text). */
    public static boolean isPrintable(char c) {
	return c >= ' ' && !Character.isISOControl(c);
    }

    /** The decimal value of the text of s from offset on (after a prefix such as "au:"). */
    public static int toInt(String s, int offset) {
	return s == null || offset >= s.length() ? 0 : toInt(s.substring(offset));
    }

    /** s with "..." after it, telling that it was cut short. */
    public static String ellipsize(String s) {
	return s + "...";
    }

    /** s without the spaces, tabs and line breaks at its ends. */
    public static String trimWhitespace(String s) {
	return s == null ? null : s.trim();
    }

    /**
     * s encoded for a URL's query: letters, digits and "-_.*" stay, a space becomes "+", and
     * every other character its UTF-8 bytes as %XX.
     */
    public static String urlEncode(String s) {
	if (s == null) {
	    return "";
	}
	StringBuffer b = new StringBuffer();
	byte[] bytes;
	try {
	    bytes = s.getBytes("UTF-8");
	} catch (java.io.UnsupportedEncodingException e) {
	    bytes = s.getBytes();
	}
	for (int i = 0; i < bytes.length; i++) {
	    int c = bytes[i] & 0xff;
	    if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
		|| c == '-' || c == '_' || c == '.' || c == '*') {
		b.append((char) c);
	    } else if (c == ' ') {
		b.append('+');
	    } else {
		b.append('%').append("0123456789ABCDEF".charAt(c >> 4)).append("0123456789ABCDEF".charAt(c & 15));
	    }
	}
	return b.toString();
    }

    /** s with each line break ("\n" or "\r\n") written as "\r\n", as a form submits text. */
    public static String toStringCRLF(String s) {
	return s == null ? null : s.replace("\r\n", "\n").replace("\n", "\r\n");
    }

    /** s without any c in it. */
    public static String stripChar(String s, char c) {
	return s.indexOf(c) < 0 ? s : s.replace(String.valueOf(c), "");
    }

    private StringUtils() { }
}
