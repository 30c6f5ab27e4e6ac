package apps.email;

/**
* Keeps the strings for the most recently used mail bodies, most recent
* first, holding up to kNumMessages entries
*
**/
class StringList {

	static final int kNumMessages = 20;

	/** The mail bodies involved */
	MailBody[] mMailBodies;

	/** The string kept for each mail body */
	String[] mStrings;

	public void Clear () {
		for (int i = 0; i < kNumMessages; i++) {
			mMailBodies[i] = null;
			mStrings[i] = null;
		}
		return;
	}

	/**
	 * On a hit, the entry moves to the front and earlier entries shift down one. A miss returns
	 * null, which is indistinguishable from a stored null.
	 */
	public String Find(MailBody mail) {
	  String result = null;
	  int i;

		for (i = 0; i < kNumMessages; i++) {
		  if (mMailBodies[i] == mail)
		  	break;
		}
	  if (i < kNumMessages) {
	  	result = mStrings[i];
	  	System.arraycopy(mMailBodies, 0, mMailBodies, 1, i);
	  	System.arraycopy(mStrings, 0, mStrings, 1, i);
	  	mMailBodies[0] = mail;
	  	mStrings[0] = result;
	  }

	  return result;
	}

	/**
	 * Every entry shifts down, dropping the twentieth. Duplicates are not checked, so an older
	 * entry for the same mail can remain further down.
	 */
	public void Add(MailBody mail, String v) {
		System.arraycopy(mMailBodies, 0, mMailBodies, 1, kNumMessages-1);
		System.arraycopy(mStrings, 0, mStrings, 1, kNumMessages-1);
		mMailBodies[0] = mail;
		mStrings[0] = v;
		
		return;
	}

	private final void init() {
		mMailBodies = new MailBody[kNumMessages];
		mStrings = new String[kNumMessages];
	}

	StringList() {
		init();
	}

}
