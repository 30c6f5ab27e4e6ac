package danger.internal;

import danger.system.Hardware;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * A moment, kept as seconds since 1970 GMT (the unit of Hardware.getDate(), which is also the
 * device's "danger time"), and read and set in local fields: year, month 1-12, day 1-31, hours,
 * minutes, seconds, and the time of day as seconds since midnight. Local means the device's time
 * zone (Hardware.getTimeZoneOffset()) as it was when the date was made.
 */
public class Date {
    private static final String[] kDays = { "Sunday", "Monday", "Tuesday", "Wednesday",
        "Thursday", "Friday", "Saturday" };
    private static final String[] kMonths = { "January", "February", "March", "April", "May",
        "June", "July", "August", "September", "October", "November", "December" };

    private Calendar mCal = new GregorianCalendar(
        new SimpleTimeZone(Hardware.getTimeZoneOffset() * 1000, "device"));

    /** Now, by the device clock. */
    public Date() {
        setToday();
    }

    /** The moment unixTimeGMT seconds after 1970 GMT. */
    public Date(int unixTimeGMT) {
        setUnixTimeGMT(unixTimeGMT);
    }

    /** The moment unixTimeGMT seconds after 1970 GMT, read in a zone: a TimeZone, or null for the device's. */
    public Date(int unixTimeGMT, Object zone) {
        if (zone instanceof TimeZone) {
            setTimeZone((TimeZone) zone);
        }
        setUnixTimeGMT(unixTimeGMT);
    }

    /** Local midnight of the given day; month 1-12. */
    public Date(int year, int month, int day) {
        mCal.clear();
        mCal.set(year, month - 1, day, 0, 0, 0);
    }

    public Date(Date other) {
        set(other);
    }

    public void set(Date other) {
        mCal.setTimeInMillis(other.mCal.getTimeInMillis());
    }

    /** Local midnight of the given day; month 1-12. */
    public void set(int year, int month, int day) {
        mCal.clear();
        mCal.set(year, month - 1, day, 0, 0, 0);
    }

    /** Now, by the device clock. */
    public void setToday() {
        setUnixTimeGMT(Hardware.getDate());
    }

    /** Now, read in the zone. */
    public void setToday(TimeZone zone) {
        setTimeZone(zone);
        setToday();
    }

    /** The zone the local fields are read in. */
    public TimeZone getTimeZone() {
        return TimeZone.forOffset(mCal.getTimeZone().getRawOffset() / 1000);
    }

    /** Reads the same moment in another zone (null: the device's). */
    public void setTimeZone(TimeZone zone) {
        if (zone == null) {
            zone = TimeZone.getDefault();
        }
        long ms = mCal.getTimeInMillis();
        mCal.setTimeZone(new SimpleTimeZone(zone.getOffset() * 1000, "device"));
        mCal.setTimeInMillis(ms);
    }

    public int getUnixTimeGMT() {
        return (int) (mCal.getTimeInMillis() / 1000);
    }

    public void setUnixTimeGMT(int seconds) {
        mCal.setTimeInMillis(seconds * 1000L);
    }

    /** Seconds since 1970 counted in local time: GMT plus the zone's offset at that moment. */
    public int getUnixTimeLocal() {
        long ms = mCal.getTimeInMillis();
        return (int) ((ms + mCal.getTimeZone().getOffset(ms)) / 1000);
    }

    public void setUnixTimeLocal(int seconds) {
        long ms = seconds * 1000L;
        mCal.setTimeInMillis(ms - mCal.getTimeZone().getRawOffset());
    }

    public int getDangerTimeGMT() {
        return getUnixTimeGMT();
    }

    public void setDangerTimeGMT(int seconds) {
        setUnixTimeGMT(seconds);
    }

    public int getDangerTimeLocal() {
        return getUnixTimeLocal();
    }

    /** Seconds since local midnight. */
    public int getTime() {
        return mCal.get(Calendar.HOUR_OF_DAY) * 3600 + mCal.get(Calendar.MINUTE) * 60
            + mCal.get(Calendar.SECOND);
    }

    /** Sets the time of day, in seconds since midnight, keeping the day. */
    public void setTime(int secondsSinceMidnight) {
        mCal.set(Calendar.HOUR_OF_DAY, secondsSinceMidnight / 3600);
        mCal.set(Calendar.MINUTE, secondsSinceMidnight / 60 % 60);
        mCal.set(Calendar.SECOND, secondsSinceMidnight % 60);
        mCal.set(Calendar.MILLISECOND, 0);
        mCal.getTimeInMillis();
    }

    public int getYear() {
        return mCal.get(Calendar.YEAR);
    }

    public void setYear(int year) {
        setField(Calendar.YEAR, year);
    }

    /** 1 to 12. */
    public int getMonth() {
        return mCal.get(Calendar.MONTH) + 1;
    }

    public void setMonth(int month) {
        setField(Calendar.MONTH, month - 1);
    }

    /** Day of the month, 1 to 31. */
    public int getDay() {
        return mCal.get(Calendar.DAY_OF_MONTH);
    }

    public void setDay(int day) {
        setField(Calendar.DAY_OF_MONTH, day);
    }

    public int getHours() {
        return mCal.get(Calendar.HOUR_OF_DAY);
    }

    public void setHours(int hours) {
        setField(Calendar.HOUR_OF_DAY, hours);
    }

    public int getMinutes() {
        return mCal.get(Calendar.MINUTE);
    }

    public void setMinutes(int minutes) {
        setField(Calendar.MINUTE, minutes);
    }

    public void setSeconds(int seconds) {
        setField(Calendar.SECOND, seconds);
    }

    /** The seconds as two digits. */
    public String getSeconds() {
        return two(mCal.get(Calendar.SECOND));
    }

    /** The minutes as two digits. */
    public String getMinutesString() {
        return two(getMinutes());
    }

    private void setField(int field, int value) {
        mCal.set(field, value);
        mCal.getTimeInMillis();
    }

    /** 0 for the locale's first day of the week (Sunday in en_US) to 6 for its last. */
    public int getDayOfWeek() {
        return (getDayOfWeekFromSunday() - (danger.util.LocaleUtils.getFirstDayOfWeek() - 1) + 7) % 7;
    }

    /** 0 for Sunday to 6 for Saturday. */
    public int getDayOfWeekFromSunday() {
        return mCal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
    }

    public int getDaysInMonth() {
        return mCal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public void addDays(int days) {
        mCal.add(Calendar.DAY_OF_MONTH, days);
    }

    public void addMonths(int months) {
        mCal.add(Calendar.MONTH, months);
    }

    public void addSeconds(int seconds) {
        mCal.add(Calendar.SECOND, seconds);
    }

    /**
     * Whole local days from the other date's day to this one's: positive when this date is later,
     * negative when it is earlier (a due date a day past is -1 from today).
     */
    public int getDaysBetween(Date other) {
        return (int) (localDay(this) - localDay(other));
    }

    private static long localDay(Date d) {
        return java.lang.Math.floorDiv((long) d.getUnixTimeLocal(), 86400L);
    }

    /** True for a Date of the same moment. */
    public boolean equals(Object other) {
        return other instanceof Date && compareTo((Date) other) == 0;
    }

    public int hashCode() {
        return getUnixTimeGMT();
    }

    /** Negative, 0 or positive as this moment is before, at or after the other. */
    public int compareTo(Date other) {
        long a = mCal.getTimeInMillis(), b = other.mCal.getTimeInMillis();
        return a < b ? -1 : a > b ? 1 : 0;
    }

    /** Sunday is 0. */
    public static String getDayString(int weekdayFromSunday) {
        return kDays[((weekdayFromSunday % 7) + 7) % 7];
    }

    /** Sunday is 0. */
    public static String getShortDayString(int weekdayFromSunday) {
        return getDayString(weekdayFromSunday).substring(0, 3);
    }

    public String getDayString() {
        return getDayString(getDayOfWeekFromSunday());
    }

    public String getMonthString() {
        return kMonths[mCal.get(Calendar.MONTH)];
    }

    /** "AM" or "PM". */
    public String getAMPMString() {
        return getHours() < 12 ? "AM" : "PM";
    }

    /** The hour on the 12-hour clock, 1 to 12. */
    public String get12HourString() {
        int h = getHours() % 12;
        return Integer.toString(h == 0 ? 12 : h);
    }

    /** "9:05 PM". */
    public String getTimeString() {
        return get12HourString() + ":" + two(getMinutes()) + " " + getAMPMString();
    }

    /** "9:05". */
    public String getShortTimeString() {
        return get12HourString() + ":" + two(getMinutes());
    }

    /** "March 5, 2004". */
    public String getDateString() {
        return getMonthString() + " " + getDay() + ", " + getYear();
    }

    /** "3/5/04". */
    public String getShortDateString() {
        return getMonth() + "/" + getDay() + "/" + getShortYearString();
    }

    /** "3/5". */
    public String getShortestDateString() {
        return getMonth() + "/" + getDay();
    }

    /** The year's last two digits. */
    public String getShortYearString() {
        return two(getYear() % 100);
    }

    private static String two(int v) {
        return v < 10 ? "0" + v : Integer.toString(v);
    }
}
