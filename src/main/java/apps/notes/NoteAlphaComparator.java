package apps.notes;

import danger.util.DEBUG;
import danger.util.StringUtils;

import java.util.Comparator;

/**
 * Compares two NoteRecords by their body text.
 *
 * Exceptions are caught, logged and treated as equal.
 */
class NoteAlphaComparator implements Comparator
{
	int	mSortOrderFactor;

	/**
	 * Compare ignoring case, but implementing Natural Order sort (i.e "x2" sorts
	 * before "x10").
	 */
	public int compare(Object aObj1, Object aObj2)
	{
		try
		{
			String s1 = ((NoteRecord)aObj1).Body();
			String s2 = ((NoteRecord)aObj2).Body();

			// The arguments are swapped (s2, s1), so the default factor of -1 gives ascending
			// order: "x2" before "x10".
			return mSortOrderFactor * StringUtils.compareNaturalOrderIgnoreCase(s2, s1);
		}
		catch (Exception ex)
		{
			DEBUG.p("NOTES EXCEPT: " + ex);
			ex.printStackTrace();
		}
		// On any failure the pair compares as equal.
		return 0;
	}

	private final void initFields()
	{
		mSortOrderFactor	= -1;
	}

	NoteAlphaComparator(int sortField)
	{
		initFields();
		// Only sortField 1 switches to descending order.
		if (sortField == 1)
		{
			mSortOrderFactor = 1;
		}
	}
}
