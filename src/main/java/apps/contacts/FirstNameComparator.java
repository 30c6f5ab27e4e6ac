/*
 * Orders ContactCacheItems by display first name, ignoring case. The result is multiplied by a
 * sign from the constructor: sort order 0 gives ascending order and anything else gives
 * descending. A null first name throws.
 */
package apps.contacts;

import java.util.Comparator;

/** @internal */
public class FirstNameComparator implements Comparator {

	// ---------------------[ objects ]---------------------------------------

	int mSortOrderFactor;

	public int compare(Object object1, Object object2)
	{
		ContactCacheItem item1 = (ContactCacheItem)object1;
		ContactCacheItem item2 = (ContactCacheItem)object2;

		// --- extract the first names to be compared ---
		String firstName1 = item1.mDisplayFirstString;
		String firstName2 = item2.mDisplayFirstString;

		return ((firstName1.compareToIgnoreCase(firstName2)) * mSortOrderFactor);
	}

	// ---------------------[ constructor ]-----------------------------------

	public FirstNameComparator(int sortOrder) {
        // 0 == SORT_FIRST
		mSortOrderFactor = (sortOrder == 0) ? 1 : -1;
	}
}
