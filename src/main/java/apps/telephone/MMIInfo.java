package apps.telephone;

import java.util.Vector;

/**
 * One supplementary service code (MMI code) split from a dialed string: its service code (SC),
 * up to three supplementary information fields (SIA, SIB, SIC) and its mode, taken from the
 * code's prefix. A code is written prefix SC [*SIA [*SIB [*SIC]]] #, for example "**21*5551234#"
 * (register call forwarding to 5551234) or "#31#" (deactivate caller id restriction).
 */
class MMIInfo
{
	/** Modes, from the prefix: "*" activate, "#" deactivate, "*#" interrogate, "**" register, "##" erase. */
	static final int kMode_Activate = 0;
	static final int kMode_Deactivate = 1;
	static final int kMode_Interrogate = 2;
	static final int kMode_Register = 3;
	static final int kMode_Erase = 4;

	/** Service codes the telephone handles (3GPP 22.030); the barring codes are matched as literals. */
	static final String kSC_PIN = "04";
	static final String kSC_PIN2 = "042";
	static final String kSC_PUK = "05";
	static final String kSC_PUK2 = "052";
	static final String kSC_Password = "03";
	static final String kSC_CLIP = "30";
	static final String kSC_CLIR = "31";
	static final String kSC_CFUnconditional = "21";
	static final String kSC_CFBusy = "67";
	static final String kSC_CFNoReply = "61";
	static final String kSC_CFNotReachable = "62";
	static final String kSC_CFAll = "002";
	static final String kSC_CFAllConditional = "004";

	static final String[] kKnownSCs = {
		kSC_PIN, kSC_PIN2, kSC_PUK, kSC_PUK2, kSC_Password, kSC_CLIP, kSC_CLIR,
		kSC_CFUnconditional, kSC_CFBusy, kSC_CFNoReply, kSC_CFNotReachable, kSC_CFAll, kSC_CFAllConditional,
		"33", "331", "332", "35", "351", "330", "333", "353",
	};

	/** The service code; the fields are null when the code leaves them out (or empty). */
	String mSC;
	String mSIA;
	String mSIB;
	/** The third field: everything after the third '*', so "**03*330*old*new*new#" gives "new*new". */
	String mSIC;
	int mMode;

	/**
	 * Splits the service codes off the front of a dialable string (one PhoneUtils.filterStringForDial
	 * made) and adds them, in the order they are to run, to codes. Returns the number left to dial,
	 * without its post-dial part (from ',' or ';'): "" when the string held only codes,
	 * "5551234" for "#31#5551234". Only the codes the telephone handles are split off; a string
	 * that starts with anything else is all number.
	 */
	static String SplitMMICodes(String dial, Vector codes)
	{
		String s = dial;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == ',' || c == ';')
			{
				s = s.substring(0, i);
				break;
			}
		}
		int pos = 0;
		while (pos < s.length())
		{
			MMIInfo info = new MMIInfo();
			int next = info.Parse(s, pos);
			if (next < 0)
				break;
			codes.addElement(info);
			pos = next;
		}
		return s.substring(pos);
	}

	/**
	 * Reads one code starting at pos; returns the position after its closing '#', or -1 when no
	 * code the telephone handles starts there.
	 */
	private final int Parse(String s, int pos)
	{
		int n = s.length();
		if (s.startsWith("**", pos)) {
			mMode = kMode_Register;
			pos += 2;
		} else if (s.startsWith("##", pos)) {
			mMode = kMode_Erase;
			pos += 2;
		} else if (s.startsWith("*#", pos)) {
			mMode = kMode_Interrogate;
			pos += 2;
		} else if (s.startsWith("*", pos)) {
			mMode = kMode_Activate;
			pos += 1;
		} else if (s.startsWith("#", pos)) {
			mMode = kMode_Deactivate;
			pos += 1;
		} else {
			return -1;
		}
		int end = s.indexOf('#', pos);
		if (end < 0)
			return -1;
		String body = s.substring(pos, end);
		String[] fields = new String[4];
		int f = 0;
		int start = 0;
		for (int i = 0; i <= body.length() && f < 3; i++)
		{
			if (i == body.length() || body.charAt(i) == '*')
			{
				fields[f++] = body.substring(start, i);
				start = i + 1;
			}
		}
		if (f == 3 && start <= body.length())
			fields[3] = body.substring(start);
		mSC = fields[0];
		if (mSC == null || mSC.length() == 0 || !IsKnownSC(mSC))
			return -1;
		mSIA = NullIfEmpty(fields[1]);
		mSIB = NullIfEmpty(fields[2]);
		mSIC = NullIfEmpty(fields[3]);
		return end + 1;
	}

	private static boolean IsKnownSC(String sc)
	{
		for (int i = 0; i < kKnownSCs.length; i++)
			if (kKnownSCs[i].equals(sc))
				return true;
		return false;
	}

	private static String NullIfEmpty(String s)
	{
		return (s == null || s.length() == 0) ? null : s;
	}
}
