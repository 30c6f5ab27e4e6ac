package danger.internal;

import danger.system.Hardware;

/**
 * A time zone: an id, its offset from GMT in seconds and its name. Ids 1 to 7 are the named
 * zones (Atlantic, Eastern, Central, Mountain, Pacific, Alaska, Hawaii); any other offset is the
 * zone with id 1000 plus the offset in quarter hours. The default zone is the device's
 * (Hardware.getTimeZoneOffset()); there is no daylight saving time.
 */
public class TimeZone {
    private static final int kOffsetBase = 1000;
    private static final String[] kNames = { "Atlantic", "Eastern", "Central", "Mountain",
        "Pacific", "Alaska", "Hawaii" };
    private static final int[] kHours = { -4, -5, -6, -7, -8, -9, -10 };

    private int mID;
    private int mOffset;

    private TimeZone(int id, int offset) {
	mID = id;
	mOffset = offset;
    }

    /** The zone with the id, or null when there is none. */
    public static TimeZone getTimeZone(int id) {
	if (id >= 1 && id <= kNames.length) {
	    return new TimeZone(id, kHours[id - 1] * 3600);
	}
	int quarters = id - kOffsetBase;
	if (quarters >= -14 * 4 && quarters <= 14 * 4) {
	    return new TimeZone(id, quarters * 900);
	}
	return null;
    }

    /** The zone of an offset in seconds: a named zone when one has it. */
    static TimeZone forOffset(int offset) {
	for (int i = 0; i < kHours.length; i++) {
	    if (kHours[i] * 3600 == offset) {
		return new TimeZone(i + 1, offset);
	    }
	}
	return new TimeZone(kOffsetBase + offset / 900, offset);
    }

    /** The device's zone. */
    public static TimeZone getDefault() {
	return forOffset(Hardware.getTimeZoneOffset());
    }

    /** Makes the zone with the id the device's zone. */
    public static void setDefault(int id) {
	TimeZone tz = getTimeZone(id);
	if (tz != null) {
	    Hardware.setTimeZoneOffset(tz.mOffset);
	}
    }

    public int getID() {
	return mID;
    }

    /** Seconds to add to GMT for local time. */
    public int getOffset() {
	return mOffset;
    }

    /** "Pacific", or "GMT+05:30" for a zone without a name. */
    public String getDisplayName() {
	if (mID >= 1 && mID <= kNames.length) {
	    return kNames[mID - 1];
	}
	int m = java.lang.Math.abs(mOffset) / 60;
	return "GMT" + (mOffset < 0 ? "-" : "+") + (m / 60 < 10 ? "0" : "") + m / 60 + ":"
	    + (m % 60 < 10 ? "0" : "") + m % 60;
    }
}
