/*
 * Caches one contact for list display and search: it keeps the contact's database index, UID, a
 * DataRecord loaded on first use and precomputed name and info strings. Set and MakeDisplayString
 * fill the display strings from a ContactRecord. The update methods change the cached DataRecord
 * and write its bytes back to Contacts.mMe.mContactsDB at mIndex. matchAndSetInfoStrings runs a
 * resumable search across name, email and phone fields, keeping its place in mMatchField and
 * mMatchIndex so an incremental call continues after the last hit. As a SyncObject it serializes
 * through ContactRecord and orders itself by UID.
 */
package apps.contacts;

import danger.app.DataFinder;
import danger.app.DataRecord;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.util.ByteArray;
import danger.util.StringUtils;

import java.io.IOException;

public class ContactCacheItem extends SyncObject implements Comparable, Storable
{
	/**
	 * Orders items by UID ascending; equal UIDs compare as 0 whatever the other fields hold.
	 */
	public int compareTo(Object obj)
	{
		ContactCacheItem other = (ContactCacheItem)obj;
		
		if (mUID < other.mUID)
			return -1;
		else if (mUID > other.mUID)
			return 1;
		else
			return 0;
	}
	
	/**
	 * Copies the sync and display state from another item, sharing its DataRecord rather than
	 * copying it, and stores those bytes under this item's own mIndex; mIndex and mUID stay
	 * unchanged. Any failure, including a source of another type, is only logged.
	 */
	public void update(SyncObject source)
	{
		try {
			ContactCacheItem cci = (ContactCacheItem)source;
			
			mDeviceLastMod = cci.mDeviceLastMod;
			mServiceLastMod = cci.mServiceLastMod;
			mCategory = cci.mCategory;
			mFlags = cci.mFlags;
			mDisplayFirstString = cci.mDisplayFirstString;
			mDisplayLastString = cci.mDisplayLastString;
			mDisplayLabel = cci.mDisplayLabel;
			mDisplayInfoString = cci.mDisplayInfoString;
			mRecord = cci.mRecord;
			Contacts.mMe.mContactsDB.setRecordData(mIndex,mRecord.mData);
		} catch (Exception e) {
			System.err.println("ContactCacheItem.Update: exception caught "+e);
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the new UID into record column 0, field 1 and saves it before refreshing the browse
	 * window's selection and the fast-lookup entry, so both see the stored value. Any exception,
	 * such as a missing record when mIndex is -1, is only logged.
	 */
	public void updateUID(int uid)
	{
		try {
			mUID = uid;
			GetRecord().putInt(0, 1, mUID);
			Contacts.mMe.mContactsDB.setRecordData(mIndex,mRecord.mData);
			Contacts.mBrowseWindow.updateSelectedUID();
			Contacts.mMe.UpdateFastLookupItem(mUID);
		} catch (Exception e) {
			System.err.println("ContactCacheItem.UpdateUID: exception caught "+e);
			e.printStackTrace();
		}
	}
	
	public void updateServiceLastMod(int lastMod)
	{
		// The base class is updated first; the same value then goes into record column 0, field 10
		// and is saved, with failures only logged.
		super.updateServiceLastMod(lastMod);
		try {
			GetRecord().putInt(0, 10, lastMod);
			Contacts.mMe.mContactsDB.setRecordData(mIndex,mRecord.mData);
		} catch (Exception e) {
			System.err.println("ContactCacheItem.UpdateServiceLastMod: exception caught "+e);
			e.printStackTrace();
		}
	}
	
	public int getClassID()
	{
		return 21;
	}

	/**
	 * The stream version follows Contacts.mProtocolVersion, and readFromStream hands whatever
	 * version the stream carries on to ContactRecord.
	 */
	public int getClassVersion()
	{
		return Contacts.mProtocolVersion;
	}
	
	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		try {
			// Serializes by round-tripping the stored record through ContactRecord. A failure is
			// logged and passed to the caller as an IOException.
			DataRecord record = GetRecord();
			ContactRecord cr = new ContactRecord();
			cr.ReadDataRecord(record);
			cr.writeToStream(out);
		} catch (Exception e) {
			System.err.println("ContactCacheItem.WriteToStream caught exception: "+e);
			e.printStackTrace();
			throw new IOException("ContactCacheItem.WriteToStream: " + e);
		}
	}
	
	public void readFromStream(ObjectInputStream in, int streamClassVersion) throws IOException, ObjectFormatException
	{
		// The current UID is seeded into a fresh ContactRecord before reading. The result becomes
		// the cached DataRecord, and Set refreshes the identity, timestamps, display strings and
		// ring-tone bit; nothing is written to the database here.
		ContactRecord c = new ContactRecord();
		
		c.mUID = mUID;
		c.readFromStream(in, streamClassVersion);
		mRecord = c.WriteDataRecord();
		Set(c);
	}
	
	/**
	 * Takes identity, category and modification times from the record and rebuilds the display
	 * strings. The ring-tone bit is cleared first so a stale bit does not survive; mRecord is left
	 * untouched.
	 */
	final void Set(ContactRecord pr)
	{
		mUID = pr.mUID;
		mCategory = pr.mCategoryID;
		mServiceLastMod = pr.mServiceLastMod;
		mDeviceLastMod = pr.mDeviceLastMod;
		MakeDisplayString(pr);
		mFlags &= ~kFlag_HasCustomRingTone;
		
		// mFlags tracks whether any phone number has a custom ring tone
		int count = pr.GetPhoneNumberCount();
		
		// Stops at the first number with a ring tone: with three numbers where only the second has
		// one, the loop ends at x = 1.
		for (int x = 0; x < count; x++)
		{
			if (pr.mPhoneNumbers[x].mPhoneRingTone != null)
			{
				mFlags |= kFlag_HasCustomRingTone;
				break;
			}
		}
	}
	
	// Loads the record from the database lazily, on first use
	DataRecord GetRecord()
	{
		// With no database index (mIndex == -1) and no record already set, null is returned.
		if ((mRecord == null) && (mIndex != -1))
		{
			mRecord = new DataRecord(Contacts.mMe.mContactsDB.getRecordData(mIndex), 13);
		}
		
		return mRecord;
	}

	int GetFlags()
	{
		DataRecord record = GetRecord();
		// Record flags live in column 0, field 8, separate from the in-memory mFlags bits; a
		// missing record reads as no flags.
		return (record == null) ? 0 : record.getInt(0, 8);
	}
	
	boolean IsMine()
	{
		// Tests bit 2 of the record flags, while InTrash uses bit 4.
		return ((GetFlags() & 2) != 0) ? true : false;
	}

	boolean InTrash()
	{
		return ((GetFlags() & 4) != 0) ? true : false;
	}

	void InTrash(boolean val)
	{
		// GetFlags loads mRecord first, so the putInt below has a record whenever the item has a
		// database index; the change is saved at once.
		int flags = GetFlags();
		
		if (val == true)
			flags |= 4;
		else
			flags &= ~4;
		
		mRecord.putInt(0, 8, flags);
		Contacts.mMe.mContactsDB.setRecordData(mIndex,mRecord.mData);
	}
	
	boolean HasCustomRingTone()
	{
		// Reads the cached bit computed by Set, not the record.
		return ((mFlags & kFlag_HasCustomRingTone) != 0) ? true : false;
	}


	/**
	 * Builds two name forms: first name Ann and last name Lee give "Ann Lee" and "Lee, Ann". An
	 * empty first name falls back to the nickname. With no name at all, the company and then the
	 * first email stand in, and mNameDisplayField records which one did (0 for a real name).
	 */
	void MakeDisplayString(ContactRecord pr)
	{
		if (pr == null)
			return;
		
		String string = null;
		mNameDisplayField = 0;

		// A last name alone fills both forms, e.g. just Lee gives "Lee" in each.
		if (pr.mLastName.length() > 0) {
			mDisplayLastString = mDisplayFirstString = (string = pr.mLastName);
		}
		if ((pr.mFirstName.length() > 0) ||
		    ((pr.mNickName != null) && pr.mNickName.length() > 0)) 
		{
			if (string != null) {
				if ((string = pr.mFirstName) == null ||
				    (string.length() == 0)) {
					mNameDisplayField = kField_Nickname;
					string = pr.mNickName;
				}
				
				mDisplayFirstString = string + ' ' + mDisplayFirstString;
				mDisplayLastString += ", " + string;
			} else {
				if ((string = pr.mFirstName) == null ||
				    (string.length() == 0)) {
					mNameDisplayField = kField_Nickname;
					string = pr.mNickName;
				}
				
				mDisplayLastString = mDisplayFirstString = string;
			}
		}
		
		// Reached when no usable name was found; the email is used only if the array and its first
		// slot are non-null.
		if (string == null || string.length() == 0)
		{
			if (!StringUtils.isEmpty(pr.mCompany)) {
				mNameDisplayField = kField_Company;
				mDisplayLastString = mDisplayFirstString = (string = pr.mCompany);
			} else if (pr.mEmailAddresses != null &&
			           pr.mEmailAddresses[0] != null) {
				mNameDisplayField = kField_Email;
				mDisplayLastString = mDisplayFirstString = (string = pr.mEmailAddresses[0].mAddress);
			}
		}
		
		// Keeps both name strings non-null for the prefix tests in matchAndSetInfoStrings.
		if (string == null) {
			mDisplayLastString = mDisplayFirstString = "";
		}

		mDisplayLabel = mDisplayInfoString = null;
		
		// First try phone number
		string = (pr.mPhoneNumbers != null) ? (pr.mPhoneNumbers[0]).mPhoneNumber : null;
		// The info line comes from the first entry of the first non-empty kind: phone, email
		// (skipped when the email already serves as the name), URL, then street address. Only a
		// phone sets kFlag_DisplayInfoTruncAtFront.
		mFlags &= ~kFlag_DisplayInfoTruncAtFront;
		if (!StringUtils.isEmpty(string)) {
			mDisplayLabel = pr.mPhoneNumbers[0].GetLabel();
			mFlags |= kFlag_DisplayInfoTruncAtFront;
		} else {
		// Then try email address
			if (mNameDisplayField != kField_Email && pr.mEmailAddresses != null) {
				string = (pr.mEmailAddresses[0]).mAddress;
			}
			if (StringUtils.isEmpty(string)) {
		// URL
				if (pr.mURLs != null) {
					string = (pr.mURLs[0]).mURL;
					if (string.startsWith("http://")) {
						string = string.substring(7);
					}
				}
				if (StringUtils.isEmpty(string)) {
		// then address
					if (pr.mStreetAddresses != null) {
						string = (pr.mStreetAddresses[0]).mStreet;
						if (!StringUtils.isEmpty(string)) {
							mDisplayLabel = pr.mStreetAddresses[0].GetLabel();
						}
					}
				} else {
					mDisplayLabel = pr.mURLs[0].GetLabel();
				}
			} else {
				mDisplayLabel = pr.mEmailAddresses[0].GetLabel();
			}
		}
		
		// The last candidate tried is kept even when empty, so this may be null or "".
		// mDisplayLabel is set only for a non-empty candidate.
		mDisplayInfoString = string;
	}
	
	/**
	 * Recomputes the info line straight from the DataRecord, without a ContactRecord. Each kind is
	 * counted in one column and stored in the next, with the value at an even field and its label
	 * at the following odd one. The first entry of phones (8/9), emails (2/3) and then columns 6/7
	 * and 11/12 is tried in turn, stopping at the first non-empty value.
	 */
	void makeDefaultInfoStrings()
	{
		DataRecord	record;
		String			string;
		
		mMatchField = 0;
		mDisplayInfoString = null;
		mDisplayLabel = null;
		string = null;
		record = GetRecord();
		
		// phone numbers first
		if (record.countColumns(8) > 0) {
			mDisplayLabel = record.getString(9, 1);
			mDisplayInfoString = record.getString(9, 0);
			if (!StringUtils.isEmpty(mDisplayInfoString)) return;
		}
		
		// Then try email address
		if (mNameDisplayField != kField_Email &&
			record.countColumns(2) > 0) {
			mDisplayLabel = record.getString(3, 1);
			mDisplayInfoString = record.getString(3, 0);
			if (!StringUtils.isEmpty(mDisplayInfoString)) return;
		}
		
		if (record.countColumns(6) > 0) {
			mDisplayLabel = record.getString(7, 1);
			mDisplayInfoString = record.getString(7, 0);
			if (!StringUtils.isEmpty(mDisplayInfoString)) return;
		}

		if (record.countColumns(11) > 0) {
			mDisplayLabel = record.getString(12, 1);
			mDisplayInfoString = record.getString(12, 0);
		}
	}
	
	/**
	 * Tests the contact against searchString and, on a hit, points the info line at the matching
	 * field. A non-incremental call starts from the first name; an incremental call resumes at
	 * mMatchField. Display names match by prefix, record name fields go through finder, and emails
	 * and phones match anywhere. A miss returns false and resets the match state.
	 */
	public boolean matchAndSetInfoStrings(DataFinder		finder,
										  byte[]			searchString,
										  boolean			incremental)
	{
		int				i;
		DataRecord		record;
		int				f;
		String			string;
		int				numFields;
		int				field;
		
		f = mMatchField;
		record = GetRecord();

		if (incremental == false) {
			f = 0;
		}
		
		// Keeps the previous hit when the shown text still matches, e.g. after one more typed
		// letter. Name-like fields need a prefix match and email or phone a substring match.
		if (mDisplayInfoString != null) {
			switch (f) {
				case kField_Nickname:
				case kField_MiddleName:
				case kField_Company:
					if (ByteArray.startsWithIgnoreCase(mDisplayInfoString.getBytes(),0,mDisplayInfoString.length(),searchString)) {
						return true;
					}
					break;
				
				case kField_Email:
				case kField_Phone:
					if (ByteArray.containsIgnoreCase(mDisplayInfoString.getBytes(),0,mDisplayInfoString.length(),searchString)) {
						return true;
					}
					break;
			}
		}
		
		// The cases fall through: each label names the field matched last time, and its body tests
		// the next one. The order is first, last, nickname, middle name, company, emails, then
		// phones.
		switch (f) {
			default:
				if (ByteArray.startsWithIgnoreCase(mDisplayFirstString.getBytes(),0,mDisplayFirstString.length(),searchString)) {
					mMatchField = kField_FirstName;
					if (incremental == false) {
						// A fresh name match replaces any info line left over from an earlier
						// field match.
						makeDefaultInfoStrings();
					}
					return true;
				}
				
			case kField_LastName:
				if (ByteArray.startsWithIgnoreCase(mDisplayLastString.getBytes(),0,mDisplayLastString.length(),searchString)) {
					mMatchField = kField_LastName;
					if (incremental == false) {
						makeDefaultInfoStrings();
					}
					return true;
				}
				
				// Skipped when the nickname already stands in as the display name, where the
				// prefix tests above cover it.
				if (mNameDisplayField != kField_Nickname &&
					record.findString(finder,searchString,
									  1,
									  3,
									  32770) != false) {
					mDisplayInfoString = record.getString(1,3);
					mDisplayLabel = Contacts.GetAppString(47);
					mMatchField = kField_Nickname;
					return true;
				}
				
			case kField_Nickname:
				if (mNameDisplayField != kField_MiddleName &&
					record.findString(finder,searchString,
									  1,
									  2,
									  32770) != false) {
					mDisplayInfoString = record.getString(1,2);
					mDisplayLabel = Contacts.GetAppString(45);
					mMatchField = kField_MiddleName;
					return true;
				}
				
			case kField_MiddleName:
				if (mNameDisplayField != kField_Company &&
					record.findString(finder,searchString,
									  1,
									  4,
									  32770) != false) {
					mDisplayInfoString = record.getString(1,4);
					mDisplayLabel = Contacts.GetAppString(48);
					mMatchField = kField_Company;
					return true;
				}
				
			case kField_Company:
				// Starting at -1 makes the email scan begin with the first address.
				mMatchIndex = -1;
				
			case kField_Email:
				// Now check the emails
				numFields = record.countColumns(2);
				
				// field tracks 2*i, the value slot of entry i. From mMatchIndex = -1 the first
				// pass reads field 0; resuming after a hit at i = 1, it starts at i = 2, field 4.
				field = mMatchIndex * 2;
				
				for (i = mMatchIndex + 1; i < numFields; i++)
				{
					field += 2;
					string = record.getString(3, field);
					
					if (ByteArray.containsIgnoreCase(string.getBytes(),0,string.length(),searchString)) {
						// When the name already shows the first email, a hit on it keeps the
						// current info line instead of repeating the address.
						if (mNameDisplayField != kField_Email || i > 0) {
							mFlags &= ~kFlag_DisplayInfoTruncAtFront;
							mDisplayInfoString = string;
							mDisplayLabel = record.getString(3, i*2 + 1);
						}
						mMatchField = kField_Email;
						mMatchIndex = i;
						return true;
					}
				}

				// Emails exhausted: reset so the phone scan starts at the first number.
				mMatchIndex = -1;
				break;
			
			// Resuming after a phone hit keeps mMatchIndex, so the scan continues with the next
			// number.
			case kField_Phone:
				break;
		}
		
		// Now check the phone numbers
		numFields = record.countColumns(8);
		
		field = mMatchIndex * 2;
		
		for (i = mMatchIndex + 1; i < numFields; i++)
		{
			field += 2;
			string = record.getString(9, field);
			
			if (ByteArray.containsIgnoreCase(string.getBytes(),0,string.length(),searchString)) {
				mFlags &= ~kFlag_DisplayInfoTruncAtFront;
				mDisplayInfoString = string;
				mDisplayLabel = record.getString(9, i*2 + 1);
				mMatchField = kField_Phone;
				mMatchIndex = i;
				return true;
			}
		}
		
		// Nothing matched: clear the state so the next call starts over from the first name.
		mMatchField = 0;
		mMatchIndex = -1;
		
		return false;
	}

	//=========================================================================================
	
	int mIndex;
	int mCategory;
	/**
	 * Cache-only kFlag_ bits that are not stored in the record; Set and MakeDisplayString
	 * recompute them.
	 */
	int mFlags;
	/**
	 * Loaded through GetRecord, and may be shared with another item after update.
	 */
	DataRecord mRecord;
	
	String mDisplayFirstString;
	String mDisplayLastString;
	String mDisplayInfoString;
	String mDisplayLabel;
	/**
	 * Which kField_ value stands in for the name, or 0 when a first or last name is shown.
	 */
	int mNameDisplayField;
	/**
	 * These values also serve as mMatchField states in matchAndSetInfoStrings.
	 */
	static final int kField_FirstName = 1;
	static final int kField_LastName = 2;
	static final int kField_Nickname = 3;
	static final int kField_MiddleName = 4;
	static final int kField_Company = 5;
	static final int kField_Email = 6;
	static final int kField_Phone = 7;

	static final int kFlag_DisplayInfoTruncAtFront = 0x01;
	static final int kFlag_HasCustomRingTone = 0x02;
	
	/**
	 * Initial state shared by every constructor: no match in progress.
	 */
	private final void this_()
	{
		mMatchField = 0;
		mNameDisplayField = 0;
		mMatchIndex = -1;
	}
	/**
	 * No database index: GetRecord returns null until mRecord is set, as readFromStream does.
	 */
	public ContactCacheItem()
	{
		super();
		this_();
		mIndex = -1;
	}
	
	public ContactCacheItem(int index)
	{
		super();
		this_();
		mIndex = index;
	}
	
	/**
	 * Display state is built at once, but the DataRecord is still loaded from the database on
	 * first use.
	 */
	public ContactCacheItem(int index,ContactRecord record)
	{
		this(index);
		Set(record);
	}
	
	// For continuable find operations
	int mMatchField;
	int mMatchIndex; // used when matching more than one thing, like multiple emails or phone numbers
}
