package apps.contacts;

import java.util.Comparator;

/** Orders contacts by their "Last, First" display string, A to Z or Z to A. */
public class LastNameComparator implements Comparator {

	// ---------------------[ objects ]---------------------------------------

	int mSortOrderFactor;

	public int compare(Object object1, Object object2)
	{
		ContactCacheItem item1 = (ContactCacheItem)object1;
		ContactCacheItem item2 = (ContactCacheItem)object2;

		// --- extract the last names to be compared ---
		String lastName1 = item1.mDisplayLastString;
		String lastName2 = item2.mDisplayLastString;

		return ((lastName1.compareToIgnoreCase(lastName2)) * mSortOrderFactor);
	}

	// ---------------------[ constructor ]-----------------------------------

	public LastNameComparator(int sortOrder) {
		mSortOrderFactor = (sortOrder == 0) ? 1 : -1;
	}
}
