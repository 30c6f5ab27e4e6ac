/*
 * Debug helpers that print through DEBUG.p: a soft assertion that logs a message and a stack trace
 * without throwing, and a hex dump that prints 16 bytes per row with an ASCII column, using
 * ByteToHex for each byte.
 */
package apps.telephone;

import danger.util.DEBUG;

class DebugUtils {

    static void Assert( boolean cond, String text ) {
	if (! cond) {
	    // Execution continues after a failed check; the Throwable is created only to print the
	    // current call stack.
	    DEBUG.p("Assertion failed: " + text );
	    Throwable throwable = new Throwable();
	    throwable.printStackTrace();
	}
    }

    /**
     * Returns two uppercase hex digits. A negative byte is taken as unsigned, so (byte)-1 gives "FF"
     * and (byte)-128 gives "80".
     */
    public static String ByteToHex(byte b) {
        String hexDigits = "";
        int intByte = 0;
        int nibble =0;
        String outStr= "";
        intByte = ((int)b);
        if (intByte < 0)
            intByte = intByte & 0xFF;
        // The low nibble is converted first and the high nibble is prepended afterward; e.g. 0x3C
        // gives "C", then "3C". Values below 10 become '0' plus the value.
        nibble =intByte & 0x0000000F;
        switch (nibble) {
        case 10:
            outStr = "A"+hexDigits;
            break;
        case 11:
            outStr = "B"+hexDigits;
            break;
        case 12:
            outStr = "C"+hexDigits;
            break;
        case 13:
            outStr = "D"+hexDigits;
            break;
        case 14:
            outStr = "E"+hexDigits;
            break;
        case 15:
            outStr = "F"+hexDigits;
            break;
        default:
            outStr = new Character((char)(nibble + 48))+hexDigits;
            break;
        }

        nibble =(intByte >> 4) & 0x0000000F;
        switch (nibble) {
        case 10:
            outStr = "A"+outStr;
            break;
        case 11:
            outStr = "B"+outStr;
            break;
        case 12:
            outStr = "C"+outStr;
            break;
        case 13:
            outStr = "D"+outStr;
            break;
        case 14:
            outStr = "E"+outStr;
            break;
        case 15:
            outStr = "F"+outStr;
            break;
        default:
            outStr = new Character((char)(nibble + 48)) + outStr;
            break;
        }
        return outStr;
    }

    public static void DumpByteArray(byte[] data) {
	StringBuffer sb = new StringBuffer();

	// Each pass prints one row. Past the end of the data, the inner loop pads three spaces per
	// missing byte so a short last row keeps the ASCII column aligned; e.g. with 20 bytes the
	// second row prints 4 bytes and 12 blanks.
	for (int pos = 0; pos < data.length; pos++) {
	    for (; ; pos++) {
		if (pos < data.length) {
		    sb.append(ByteToHex(data[pos]));
		    sb.append(' ');
		}
		else
		    sb.append("   ");
		if (((pos + 1) & 0x0f) == 0)
		    break;
	    }

	    // Rewinds pos to the row's first byte so the ASCII column covers the same 16 bytes; the
	    // outer pos++ then starts the next row.
	    pos &= ~0xf;
	    sb.append("       ");		// gap before the ascii column

	    for (; pos < data.length; pos++) {
		if (Character.isLetterOrDigit((char)data[pos]))
		    sb.append((char)data[pos]);
		else
		    sb.append('.');
		if (((pos + 1) & 0xF) == 0)
		    break;
	    }

	    sb.append('\n');
	}
	DEBUG.p(sb.toString());
    }
}
