package danger.util;

import danger.system.Settings;

/**
 * What the device's locale (Settings.getLocale(), such as "en_US") implies for dates.
 */
public class LocaleUtils {

    /** The first day of the week: 1 for Sunday, 2 for Monday (java.util.Calendar's numbering). */
    public static int getFirstDayOfWeek() {
	String[] parts = Settings.getLocale().split("_");
	java.util.Locale l = parts.length > 1 ? new java.util.Locale(parts[0], parts[1]) : new java.util.Locale(parts[0]);
	return java.util.Calendar.getInstance(l).getFirstDayOfWeek();
    }

    private LocaleUtils() { }
}
