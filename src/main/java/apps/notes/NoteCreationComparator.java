package apps.notes;

import java.util.Comparator;

/**
 * Compares two NoteRecords by their UID.
 */
class NoteCreationComparator implements Comparator
{
	int	mSortOrderFactor;

	public int compare(Object aObj1, Object aObj2)
	{
		// The objects are read in reverse order, so the default factor of -1 sorts ascending.
		int iA = ((NoteRecord)aObj2).mUID;
		int iB = ((NoteRecord)aObj1).mUID;

		// Negative UIDs are compared by their absolute value.
		if (iA < 0) iA = -iA;
		if (iB < 0) iB = -iB;

		if (iA < iB)
			return -1 * mSortOrderFactor;
		else if (iA > iB)
			return 1 * mSortOrderFactor;
		else
			return 0;
	}

	private final void initFields()
	{
		mSortOrderFactor	= -1;
	}

	NoteCreationComparator(int sortField)
	{
		initFields();
		// Only sortField 0 sorts descending.
		if (sortField == 0)
		{
			mSortOrderFactor = 1;
		}
	}
}
