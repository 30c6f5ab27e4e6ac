/*
 * Pairs an ID with a string; instances compare by ID only, so sorting ignores the text.
 */
package apps.contacts;

final class IDString implements Comparable {
	public final int compareTo(Object o) {
	    IDString is = (IDString)o;
	    int mine = mID;
	    int other = is.mID;
	    if(mine < other)
	    	return -1;
	    else if(mine > other)
	    	return 1;
	    return 0;
	}
	int mID;
	String mString;
	IDString(int id, String string) {
		mID = id;
		mString = string;
	}
}
