/*
 * Shared static helpers for the mail app. They turn subjects, dates, byte counts, recipient lists
 * and raw header blocks into display strings, and draw numbers, sizes and truncated text with a
 * Pen. They also check whether an address belongs to a configured profile, validate addresses, map
 * built-in folder names to localized names, and gate debug output by level. Date and size
 * formatting reuse shared static scratch objects, and folder names and date formats are loaded
 * from app resources on first use.
 */
package apps.email;

import danger.SystemStrings;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.ui.Font;
import danger.ui.Pen;
import danger.util.DEBUG;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

public class EmailUtils implements EmailResources, EmailStrings, SystemStrings
{

    public EmailUtils()
    {
    }

    /**
     * Returns s unchanged if it already starts with resource string 146, ignoring case, so
     * replying again adds no second prefix. Otherwise resource 149 is used as a format wrapped
     * around s.
     */
    public static final String MakeReplySubject(String s)
    {
        if(StringUtils.startsWithIgnoreCase(s, Email.GetInstance().getString(146)))
            return s;
        else
            return StringFormat.fromRsrc(149, s);
    }

    /**
     * Either of resource strings 147 or 148 at the start, ignoring case, leaves s as is. Otherwise
     * s is wrapped with format resource 150.
     */
    public static final String MakeForwardSubject(String s)
    {
        if(StringUtils.startsWithIgnoreCase(s, Email.GetInstance().getString(147)) || StringUtils.startsWithIgnoreCase(s, Email.GetInstance().getString(148)))
            return s;
        else
            return StringFormat.fromRsrc(150, s);
    }

    /**
     * A time of -1 gives an empty string. Today's dates use the today format. Dates newer than 365
     * days ago whose year is not past the current year use the this-year format, so last December
     * seen in January still counts as this year. Everything else uses the previous-year format.
     */
    public static final String MakeDateString(int time)
    {
        if(time == -1)
            return "";
        // The three format strings are fetched together on first use and cached in the statics.
        if(sTodayFormat == null || sThisYearFormat == null || sPrevYearFormat == null)
        {
            sTodayFormat = Email.GetInstance().getString(151);
            sThisYearFormat = Email.GetInstance().getString(152);
            sPrevYearFormat = Email.GetInstance().getString(153);
        }
        // Both shared Date objects are reset on every call, so their state from any earlier call
        // does not matter.
        TimeZone timezone = TimeZone.getDefault();
        Date now = sDateNow;
        now.setTimeZone(timezone);
        now.setToday();
        Date then = sDateThen;
        then.setTimeZone(timezone);
        then.setUnixTimeGMT(time);
        if(now.getYear() == then.getYear() && now.getMonth() == then.getMonth() && now.getDay() == then.getDay())
            return DateFormat.withFormat(sTodayFormat, then);
        if(then.getUnixTimeGMT() > now.getUnixTimeGMT() - 31536000 && then.getYear() <= now.getYear())
            return DateFormat.withFormat(sThisYearFormat, then);
        else
            return DateFormat.withFormat(sPrevYearFormat, then);
    }

    // Draws the number right-aligned so that it ends at x; returns the width drawn.
    static int DrawJustifiedInt(Pen pen, int x, int y, int value, int minDigits)
    {
        Font font = pen.getFont();
        int width = 0;
        boolean negative = false;
        if(value < 0)
        {
            negative = true;
            value = -value;
        }
        // Digits are produced least-significant first and drawn leftward, and zeros pad up to
        // minDigits: value 7 with minDigits 2 draws "07". Value 0 with minDigits 0 draws nothing
        // and returns 0.
        for(char c = '0'; value != 0 || minDigits > 0; minDigits--)
        {
            c = (char)(48 + value % 10);
            width += font.charWidth(c);
            pen.drawChar(x - width, y, c);
            value /= 10;
        }

        // The sign goes left of the padded digits.
        if(negative)
        {
            width += font.charWidth('-');
            pen.drawChar(x - width, y, '-');
        }
        return width;
    }

    /**
     * Draws left to right by recursing on value/10 before drawing the last digit, and returns the
     * total advance. For 5 with minDigits 3 it recurses twice and draws "005". For 42 with
     * minDigits 1 it draws "42".
     */
    static int DrawInt(Pen pen, int x, int y, int value, int minDigits)
    {
        int startX = x;
        if(value < 0)
        {
            x += pen.drawChar(x, y, '-');
            value = -value;
        }
        if(value > 9 || minDigits > 1)
            x += DrawInt(pen, x, y, value / 10, minDigits - 1);
        x += pen.drawChar(x, y, (char)(48 + value % 10));
        return x - startX;
    }

    public static final String MakeRecipientString(Recipient recipients[])
    {
        String s = "";
        for(int i = 0; i < recipients.length; i++)
        {
            // Separators go only between entries, so an empty array gives "".
            if(s != "")
                s = s + ", ";
            s = s + recipients[i].ToString();
        }

        return s;
    }

    /**
     * Zero gives "". Values under 100 units get one decimal place, so 1536 gives "1.5K" and 150000
     * gives "146K".
     */
    public static final String MakeSizeString(int size)
    {
        if(size == 0)
            return "";
        String s;
        // The lock guards sSizeStruct, which every caller shares.
        synchronized(sSizeStruct)
        {
            MakeSizeCalculation(size, sSizeStruct);
            if(sSizeStruct.suffix == 0)
            {
                s = String.valueOf(sSizeStruct.base);
            } else
            {
                StringBuffer stringbuffer = new StringBuffer(String.valueOf(sSizeStruct.base));
                if(sSizeStruct.base < 100)
                {
                    stringbuffer.append('.');
                    stringbuffer.append(sSizeStruct.dot);
                }
                stringbuffer.append(sSizeStruct.suffix);
                s = stringbuffer.toString();
            }
        }
        return s;
    }

    /**
     * Draws the same text MakeSizeString would build, right-aligned to end at x. It draws from
     * right to left: suffix, tenths digit, '.', then the whole part.
     */
    public static void DrawSizeString(Pen pen, int x, int y, int size)
    {
        if(size == 0)
            return;
        int right = x;
        synchronized(sSizeStruct)
        {
            MakeSizeCalculation(size, sSizeStruct);
            if(sSizeStruct.suffix == 0)
            {
                DrawJustifiedInt(pen, right, y, sSizeStruct.base, 1);
                return;
            } else
            {
                right -= pen.getFont().charWidth(sSizeStruct.suffix);
                pen.drawChar(right, y, sSizeStruct.suffix);
                if(sSizeStruct.base < 100)
                {
                    // The tenths digit ends at the suffix's left edge, and the dot is placed just
                    // left of that digit.
                    right -= DrawJustifiedInt(pen, right, y, sSizeStruct.dot, 1) + pen.getFont().charWidth('.');
                    pen.drawChar(right, y, '.');
                }
                right -= DrawJustifiedInt(pen, right, y, sSizeStruct.base, 1);
                return;
            }
        }
    }

    // Splits a byte count into whole units, a tenths digit and a unit suffix.
    static final void MakeSizeCalculation(int size, SizeStruct sizestruct)
    {
        int sign = 0;
        if(size < 0)
        {
            sign = -1;
            size = -size;
        }
        int unit;
        int tenth;
        // Sizes at or above about 0.95 of a unit move up to that unit: 996147 bytes gives unit 1M,
        // tenths 996147/104858 = 9, so "0.9M". Smaller sizes stay in K, so 500 bytes shows as
        // 0.4K.
        if(size >= 1020054733)
        {
            unit = 0x40000000;
            tenth = 107374182;
        } else
        if(size >= 996147)
        {
            unit = 0x100000;
            tenth = 104858;
        } else
        {
            unit = 1024;
            tenth = 102;
        }
        int remainder = size % unit;
        int whole = size - remainder;
        // Tenths are truncated, not rounded. If they reach 10 they carry into the whole part: 1020
        // bytes gives remainder 1020, 1020/102 = 10, so base 1 and dot 0.
        int tenths = remainder / tenth;
        int base = whole / unit;
        if(tenths >= 10)
        {
            tenths -= 10;
            base++;
        }
        // The sign is applied only to the whole part; dot stays non-negative.
        if(sign < 0)
            base = -base;
        sizestruct.base = base;
        sizestruct.dot = tenths;
        if(unit == 0x40000000)
            sizestruct.suffix = 'G';
        else
        if(unit == 0x100000)
            sizestruct.suffix = 'M';
        else
        if(unit == 1024)
            sizestruct.suffix = 'K';
    }

    // Draws the first line of s, truncated with an ellipsis if it is wider than maxWidth.
    public static int DrawDisplayString(Pen pen, int x, int y, String s, int maxWidth, Font font)
    {
        if(font == null || s == null)
            return 0;
        int length = s.length();
        int end = length;
        int width = 0;
        // Finds where drawing must stop: the first line break, or the first character that would
        // push the width past maxWidth. Width then holds the width of the characters kept.
        for(int i = 0; i < end; i++)
        {
            char c = s.charAt(i);
            if(c == '\r' || c == '\n')
            {
                end = i;
                break;
            }
            int charWidth = font.charWidth(c);
            width += charWidth;
            if(width <= maxWidth)
                continue;
            width -= charWidth;
            end = i;
            break;
        }

        // The text is drawn whole only when it fits and has no line break.
        if(end == length)
        {
            pen.drawText(x, y, s);
            return width;
        }
        int ellipsisWidth = font.charWidth('\u2026');
        int limit = maxWidth - ellipsisWidth;
        // Drops characters from the end until the kept text plus the ellipsis is narrower than
        // maxWidth. It then keeps dropping trailing spaces and tabs, so the ellipsis follows a
        // word.
        do
        {
            if(end <= 0)
                break;
            width -= font.charWidth(s.charAt(end - 1));
            end--;
            if(width >= limit)
                continue;
            if(end <= 0)
                break;
            char prev = s.charAt(end - 1);
            if(prev != '\t' && prev != ' ')
                break;
        } while(true);
        pen.drawText(x, y, s, 0, end);
        pen.drawChar(x + width, y, '\u2026');
        return width + ellipsisWidth;
    }

    /**
     * Headers are separated by '\r', and a '\r' followed by a space or tab continues the same
     * header. The name match ignores case and needs the colon right after the name. For name "to"
     * and "To: a\r b\rCc: c", the result is the trimmed "a\r b". A null block or no match gives
     * "".
     */
    public static final String ParseHeader(String name, String headers)
    {
        if(headers == null)
            return "";
        char chars[] = headers.toCharArray();
        int length = headers.length();
        String prefix = new StringBuffer().append(name).append(':').toString();
        int prefixLength = prefix.length();
        for(int start = 0; start < length; start++)
        {
            int end;
            // A header ends at a '\r' not followed by folding whitespace.
            for(end = start; end < length; end++)
            {
                if(chars[end] != '\r')
                    continue;
                if(end + 1 >= length)
                    break;
                char c = chars[end + 1];
                if(c != ' ' && c != '\t')
                    break;
            }

            if(StringUtils.startsWithIgnoreCase(headers, start, prefix))
                return StringUtils.trimWhitespace(headers.substring(start + prefixLength, end));
            // The loop's increment then steps past the '\r' to the next header's first character.
            start = end;
        }

        return "";
    }

    public static final int GetUsagePercentage()
    {
        return GetUsagePercentage(0);
    }

    /**
     * Days of 0 measures the whole folder view; otherwise only the given number of recent days is
     * counted.
     */
    public static final int GetUsagePercentage(int days)
    {
        int quota = Email.GetInstance().mUserQuota;
        int used;
        if(days == 0)
            used = Email.GetInstance().GetFolderView().Size();
        else
            used = Email.GetInstance().GetFolderView().SizeForRecentDays(days);
        if(quota > 0)
        {
            // The product is done in long so that used*100 cannot overflow int.
            int percent = (int)((long)used * 100L / (long)quota);
            // Any non-zero usage reports at least 1%: 5 used of 1000 gives 0, which becomes 1. A
            // quota of zero or less always gives 0.
            if(used > 0 && percent == 0)
                return 1;
            else
                return percent;
        } else
        {
            return 0;
        }
    }

    public static final boolean IsOwnerAddress(String s)
    {
        // Empty profile slots are skipped. An address matches a profile's from address, its
        // reply-to address, its shown address (the built-in account's USER@domain) or its
        // login@server, ignoring case.
        int count = MailPrefs.MaxProfiles();
        for(int i = 0; i < count; i++)
        {
            MailProfile mailprofile = MailPrefs.GetProfile(i);
            if(mailprofile == null)
                continue;
            if(s.equalsIgnoreCase(mailprofile.GetFromAddress()))
                return true;
            if(s.equalsIgnoreCase(mailprofile.GetReplyToAddress()))
                return true;
            if(s.equalsIgnoreCase(mailprofile.GetDisplayString()))
                return true;
            if(s.equalsIgnoreCase(new StringBuffer().append(mailprofile.GetLogin()).append('@').append(mailprofile.GetServer()).toString()))
                return true;
        }

        return false;
    }

    /**
     * A message prints only when its level is at or below the current debug level, so level 0
     * prints at every level SetDebugLevel can set.
     */
    public static final void Print(int level, String s)
    {
        if(level <= mDebugLevel)
            System.err.print(s);
    }

    public static final void Println(int level, String s)
    {
        if(level <= mDebugLevel)
            System.err.println(s);
    }

    /**
     * The level is clamped to 0..3 before being logged and stored.
     */
    public static final void SetDebugLevel(int level)
    {
        if(level < 0)
            level = 0;
        if(level > 3)
            level = 3;
        DEBUG.p(new StringBuffer("EmailUtils - SetDebugLevel(").append(level).append(')').toString());
        mDebugLevel = level;
    }

    public static final int GetDebugLevel()
    {
        return mDebugLevel;
    }

    public static int GetUnixTime()
    {
        Date date = new Date();
        date.setToday();
        return date.getUnixTimeGMT();
    }

    /**
     * Sets bits in flags[0]: 1 if there is no '@', 2 if more than one, 4 if an '@' is first, 8 if
     * one is last. It returns true when any bit is set. "a@b@" sets 2 and 8. A lone "@" sets only
     * 4, because the first-position test wins.
     */
    public static boolean BogusAddress(String s, int flags[])
    {
        int atCount = 0;
        int length = s.length();
        flags[0] = 0;
        for(int i = 0; i < length; i++)
            if(s.charAt(i) == '@')
            {
                atCount++;
                if(i == 0)
                    flags[0] |= 4;
                else
                if(i == length - 1)
                    flags[0] |= 8;
            }

        if(atCount == 0)
            flags[0] |= 1;
        else
        if(atCount > 1)
            flags[0] |= 2;
        return flags[0] != 0;
    }

    /**
     * Maps a built-in folder name, ignoring case, to its localized name. Any other name is
     * returned unchanged.
     */
    public static String GetFolderDisplayName(String s)
    {
        InitFolderNames();
        int count = sFolderNames.length;
        for(int i = 0; i < count; i++)
            if(s.equalsIgnoreCase(sFolderNames[i][0]))
                return sFolderNames[i][1];

        return s;
    }

    /**
     * Matches against the built-in names in column 0 only.
     */
    public static boolean IsMagicFolderName(String s)
    {
        InitFolderNames();
        int count = sFolderNames.length;
        for(int i = 0; i < count; i++)
            if(s.equalsIgnoreCase(sFolderNames[i][0]))
                return true;

        return false;
    }

    /**
     * Matches against the localized names in column 1 only.
     */
    public static boolean IsLocalizedMagicFolderName(String s)
    {
        InitFolderNames();
        int count = sFolderNames.length;
        for(int i = 0; i < count; i++)
            if(s.equalsIgnoreCase(sFolderNames[i][1]))
                return true;

        return false;
    }

    static void InitFolderNames()
    {
        // Row 0's localized name serves as the loaded marker, because all rows are filled in the
        // same pass.
        if(sFolderNames[0][1] != null)
            return;
        int count = sFolderNames.length;
        for(int i = 0; i < count; i++)
            sFolderNames[i][1] = Email.GetInstance().getString(sFolderRsrc[i]);

    }

    /**
     * Scratch Dates shared by every MakeDateString call.
     */
    static Date sDateNow = new Date();
    static Date sDateThen = new Date();
    /**
     * Shared result holder for size calculations; it is used only inside synchronized blocks on
     * itself.
     */
    static SizeStruct sSizeStruct = new SizeStruct();
    static String sTodayFormat = null;
    static String sThisYearFormat = null;
    static String sPrevYearFormat = null;
    // Each entry holds the folder name and its localized display name, filled in lazily.
    static String sFolderNames[][] = {
        {
            "Inbox", null
        }, {
            "Saved", null
        }, {
            "Sent", null
        }, {
            "Drafts", null
        }, {
            "Junk", null
        }, {
            "Trash", null
        }
    };
    static int sFolderRsrc[] = {
        124, 126, 127, 128, 125, 129
    };
    static int mDebugLevel = 0;
    /**
     * 365 days in seconds.
     */
    static final int kSecondsInYear = 31536000;
    static final int kKilobyte = 1024;
    static final int kKilobyteOverTen = 102;
    /**
     * The three point-nine-five thresholds equal the cutoffs written out in MakeSizeCalculation.
     */
    static final int kPointNineFiveKilobytes = 973;
    static final int kMegabyte = 0x100000;
    static final int kMegabyteOverTen = 104858;
    static final int kPointNineFiveMegabytes = 996147;
    static final int kGigabyte = 0x40000000;
    static final int kGigabyteOverTen = 107374182;
    static final int kPointNineFiveGigabytes = 1020054733;

}
