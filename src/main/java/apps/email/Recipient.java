/*
 * Holds a recipient's name and address, each stored as an empty string rather than null, and
 * caches the display string that every setter rebuilds so ToString and compareTo read it without
 * recomputing.
 */
package apps.email;

import danger.util.StringUtils;

/**
* A class for holding a recipient name and email address.
**/
public class Recipient {

    private String mName;

	private String mAddress;

	private String mDisplayString;

	public final void Clone(Recipient rec) {
		mName = rec.mName;
		mAddress = rec.mAddress;
		mDisplayString = rec.mDisplayString;
		return;
	}

	public final String ToString() {
		return mDisplayString;
	}

	/**
	 * Example: name "Ann" and address "a@b" give "Ann <a@b>", while an empty name gives just
	 * "a@b".
	 */
	private final void BuildDisplayString() {
		if (StringUtils.isEmpty(mName)) {
			mDisplayString = this.GetAddress();
			return;
		}

		mDisplayString = mName;
		mDisplayString += " <";
		mDisplayString += this.GetAddress();
		mDisplayString += '>';
		
		return;
	}

	public final String GetName() {
		return mName;
	}

	public final void SetName(String name) {
		if (name == null)
			mName = "";
		else
			mName = name;

		BuildDisplayString();
		
		return;
	}

	public final String GetAddress() {
		return mAddress;
	}

	public final void SetAddress(String name) {
		if (name == null)
			mAddress = "";
		else
			mAddress = name;

		BuildDisplayString();

		return;
	}

	/**
	 * Compares this Recipient to the stated Recipient.
	 */
	public final int compareTo(Recipient other) {
	    // Orders by the cached display string, so a named recipient sorts by name and an unnamed
	    // one by address.
	    return mDisplayString.compareTo(other.mDisplayString);
	}

	private final void init() {
		mName = "";
		mAddress = "";
	}

	public Recipient() {init();}
}
