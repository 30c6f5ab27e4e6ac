package danger.util.format;

import danger.app.Application;
import danger.app.ResourceDatabase;
import danger.util.DEBUG;

/**
 * Fills in format strings: %1 to %9 stand for the arguments in order, %% for a percent sign. A
 * placeholder without an argument becomes empty. fromRsrc takes the format from a string
 * resource: of the calling thread's application for a positive id, of the system for a negative
 * one.
 */
public class StringFormat {

    public static String withFormat(String format, Object a1) {
	return format(format, new Object[] { a1 });
    }

    public static String withFormat(String format, Object a1, Object a2) {
	return format(format, new Object[] { a1, a2 });
    }

    public static String withFormat(String format, Object a1, Object a2, Object a3) {
	return format(format, new Object[] { a1, a2, a3 });
    }

    public static String fromRsrc(int id, String a1) {
	return format(string(id), new Object[] { a1 });
    }

    public static String fromRsrc(int id, String a1, String a2) {
	return format(string(id), new Object[] { a1, a2 });
    }

    public static String fromRsrc(int id, String a1, String a2, String a3) {
	return format(string(id), new Object[] { a1, a2, a3 });
    }

    /** A string resource: the calling application's for a positive id, the system's otherwise. */
    static String string(int id) {
	Application app = Application.getCurrentApp();
	String s = (id < 0 || app == null) ? ResourceDatabase.getSysString(id) : app.getString(id);
	if (s == null) {
	    DEBUG.p("StringFormat: no string " + id);
	    s = "";
	}
	return s;
    }

    static String format(String format, Object[] args) {
	if (format == null) {
	    return "";
	}
	StringBuffer b = new StringBuffer(format.length() + 16);
	int n = format.length();
	for (int i = 0; i < n; i++) {
	    char c = format.charAt(i);
	    if (c == '%' && i + 1 < n) {
		char d = format.charAt(i + 1);
		if (d == '%') {
		    b.append('%');
		    i++;
		    continue;
		}
		if (d >= '1' && d <= '9') {
		    int k = d - '1';
		    if (k < args.length && args[k] != null) {
			b.append(args[k].toString());
		    }
		    i++;
		    continue;
		}
	    }
	    b.append(c);
	}
	return b.toString();
    }

    private StringFormat() { }
}
