/*
 * Orders NoteRecords by user modification date: a sortField of 0 puts the newest first, and any
 * other value puts the oldest first.
 */
package apps.notes;

import java.util.Comparator;

/**
 * Compares two NoteRecords by their user modification date.
 */
class NoteModDateComparator implements Comparator
{
	int	mSortOrderFactor;

	public int compare(Object aObj1, Object aObj2)
	{
		// The operands are swapped, so with factor 1 the dates 200 against 100 give -1.
		int iA = ((NoteRecord)aObj2).UserLastMod();
		int iB = ((NoteRecord)aObj1).UserLastMod();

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

	NoteModDateComparator(int sortField)
	{
		initFields();
		if (sortField == 0)
		{
			mSortOrderFactor = 1;
		}
	}
}
