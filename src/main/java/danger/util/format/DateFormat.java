package danger.util.format;

import danger.internal.Date;
import danger.util.DEBUG;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Writes a date by a pattern of field letters, the patterns the system bundle's locales give
 * (-2045 time, -2049 date): y year (yy two digits), M month (MM two digits, MMM short name, MMMM
 * name), d day, E weekday (EEE short, EEEE full), H hour 0-23, h hour 1-12, m minute, s second,
 * a AM/PM; text in single quotes is copied as it is. Times are the device's local time.
 */
public class DateFormat {

    public static String withFormat(String format, Date date) {
	if (format == null) {
	    return "";
	}
	try {
	    // The local time, written as if it were GMT, reads the same fields as the date does.
	    SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
	    f.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return f.format(new java.util.Date(date.getUnixTimeLocal() * 1000L));
	} catch (IllegalArgumentException e) {
	    DEBUG.p("DateFormat: bad pattern '" + format + "': " + e.getMessage());
	    return format;
	}
    }

    /** Formats by a string resource of the calling application (positive id) or the system. */
    public static String fromRsrc(int id, Date date) {
	return withFormat(StringFormat.string(id), date);
    }

    private DateFormat() { }
}
