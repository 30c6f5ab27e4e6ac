/*
 * Orders MailBody list entries by subject, correspondent, size or date, breaking ties by date and
 * then by current index, and can first group entries by folder name. A static method separately
 * ranks data records for uncaching by weighted age. Callers set the field with SetSortField and
 * the direction with setAscending or setDescending before sorting. The direction starts as
 * ascending.
 */
package apps.email;

import java.util.Comparator;

public class MailRecordComparator
	implements Comparator, EmailResources, EmailStrings
	{
	// This is just a convenience structure
	public static final String kIgnorePrefixes[] =
		{
		"re:",
		"fw:",
		// 2 variants of the same thing...
		"fwd:",
		"re>",
		};
		
 	private boolean mAscending;
	int mSortField;
	
	public void setAscending()
		{
		mAscending = true;
		}

	public void setDescending()
		{
		mAscending = false;
		}

	public final void SetSortField(int field)
		{
		mSortField = field;
		}
		
	/**
	 * Null entries sort first. Entries in different folders are ordered by folder name whatever
	 * the direction, and only entries in the same folder reach compare.
	 */
	public int CompareBetweenFolders(Object o1, Object o2)
		{
		if (o1 == null)
			{
			if (o2 == null)
				return 0;
			else
				return -1;
			}
		else if (o2 == null)
			{
			return 1;
			}
			
		MailBody b1 = (MailBody)o1;
		MailBody b2 = (MailBody)o2;
		
		if (b1.mData.FolderNameCompareIgnoreCase(b2.mData) != 0)
			return MailFolderComparator.FolderNameCompare(b1.mData, b2.mData);
		else
			return compare(o1, o2);
		}

	/**
	 * Keys are taken from b2 before b1, which reverses the natural order, and the final negation
	 * for ascending restores it. Sizes of 10 for b1 and 20 for b2 give key1 20, key2 10 and
	 * multiplier 1, so ascending returns -1 and the smaller entry comes first.
	 */
	public int compare(Object o1, Object o2)
		{
		int skey1, key1 = 0, key2 = 0, multiplier;
		boolean ascending = this.mAscending;
		MailBody b1 = (MailBody)o1;
		MailBody b2 = (MailBody)o2;
		
		skey1 = 0;
		switch (mSortField)
			{
			case 1:
				skey1 = b2.mData.SubjectCompareIgnoreCase(b2.mSubjectPrefix, b1.mData, b1.mSubjectPrefix);
				break;
			
			case 2:
				// Sent and Drafts folders sort by recipient instead of sender
				String folderTitle = b1.mFolder.getTitle();
				if (folderTitle.equals("Sent") || folderTitle.equals("Drafts"))
					skey1 = b2.mData.ToCompareIgnoreCase(b1.mData);
				else				
					skey1 = b2.mData.FromCompareIgnoreCase(b1.mData);
				break;
				
			case 3:
				key1 = b2.mData.GetSize();
				key2 = b1.mData.GetSize();
				break;

			default:
				break;
			}
			
		// Field 0 and unlisted fields always reach this step. For the subject and sender fields a
		// tie flips the direction, so equal subjects in an ascending sort list the newest date
		// first.
		if (skey1 == 0 && key1 == key2)
			{
			key1 = b2.mData.GetDate();
			key2 = b1.mData.GetDate();
			
			if (key1 == key2)
				{
				key1 = b2.mData.GetCurrentIndex();
				key2 = b1.mData.GetCurrentIndex();
				}
				
			if (mSortField == 1 || mSortField == 2)
				{
				ascending = !ascending;
				}
			}
			
		if (key1 > key2)
			multiplier = 1;
		else if (key1 < key2)
			multiplier = -1;
		else
			multiplier = skey1;
						
		return (ascending ? -multiplier : multiplier);
		}

	/**
	 * Returns the sign of the weighted age difference, so less aged records come first. Age counts
	 * from the later of the record date and the last access. Flag bit 1 and the Trash folder each
	 * double the age, so an age of 10 with both becomes 40.
	 */
	public static final int	CompareForUncaching(MailDataRecord r1, MailDataRecord r2, int currentdate)
		{
		int date1, date2, access1, access2, flags1, flags2, age1, age2;
				
		// Get the date of the last important activity on this record
		date1 = r1.GetDate();
		access1 = r1.GetLastAccess();
		date2 = r2.GetDate();
		access2 = r2.GetLastAccess();
		// If we've been accessed since the date, then use that time as the 'last' date
		if (access1 > date1) date1 = access1;
		if (access2 > date2) date2 = access2;
		// Figure out the age of the two records
		age1 = currentdate - date1;
		age2 = currentdate - date2;
		
		flags1 = r1.GetFlags();
		flags2 = r2.GetFlags();
		
		if ((flags1 & 1) != 0)
			age1 *= 2;
		if ((flags2 & 1) != 0)
			age2 *= 2;
			
		if (r1.FolderNameCompareIgnoreCase("Trash") == 0)
			age1 *= 2;
		
		if (r2.FolderNameCompareIgnoreCase("Trash") == 0)
			age2 *= 2;
		
		if (age1 < age2)
			return -1;
		if (age1 > age2)
			return 1;
		return 0;
		}

	private final void		initDefaults()
		{
		mAscending = true;
		}
		
	public 					MailRecordComparator()
		{
		initDefaults();
		}
	}
