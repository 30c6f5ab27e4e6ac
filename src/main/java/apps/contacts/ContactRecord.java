/*
 * Holds one contact: scalar fields for names, company, birth date, flags and modification times,
 * plus five arrays of sub-records for street addresses, email, IM, phone and URL entries. A record
 * can be serialized two ways. One is a sequential stream through readFromStream and WriteToStream.
 * The other is a row and column DataRecord through WriteDataRecord and ReadDataRecord, laid out by
 * the kRow_ and kCol_ constants. The Add and Remove methods swap each list for a new array one
 * longer or shorter, and an empty list is kept as null. Phone, email, IM and URL items draw IDs
 * from one shared pool in GetNextItemID, while street addresses number their own IDs from 1 to
 * kAddressCountMax.
 */
package apps.contacts;

import danger.app.DataRecord;
import danger.audio.RingToneObject;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.StringSearcher;

import java.io.IOException;

public class ContactRecord implements Storable
{
   /**
    * Written into column kCol_Version of the base-int row by WriteDataRecord; ReadDataRecord does
    * not read it back.
    */
   static final int   kVersion_DataRecordFormat = 1;   // version of DataRecord storage format
   static final String  kStr_DataRecordFormat = "i*i*i*i*i*ii*"; // string DataFormat type
   
    // base integer values
   static final int   kRow_BaseInts = 0;

   /**
    * Columns of row kRow_BaseInts, one int each. WriteDataRecord and ReadDataRecord both index
    * this row only through these constants, so renumbering one moves the field in both directions
    * at once.
    */
   static final int   kCol_Version = 0;
   static final int   kCol_UID = 1;
   static final int  kCol_CategoryID = 2;
   static final int  kCol_Icon = 3;
   static final int  kCol_BirthYear = 4;
   static final int  kCol_BirthMonth = 5;
   static final int  kCol_BirthDate = 6;
   static final int  kCol_DangerID = 7;
   static final int   kCol_Flags = 8;
   static final int   kCol_CardLastMod = 9;
   static final int   kCol_ServiceLastMod = 10;
   static final int   kCol_DeviceLastMod = 11;

    // base string values
   static final int   kRow_BaseStrings = 1;

   /**
    * Columns of row kRow_BaseStrings, one string each, indexed the same way as the base ints.
    */
   static final int   kCol_FirstName = 0;
   static final int   kCol_LastName = 1;
   static final int   kCol_MiddleName = 2;
   static final int   kCol_NickName = 3;
   static final int   kCol_Company = 4;
   static final int   kCol_Title = 5;
   static final int   kCol_DangerName = 6;
   static final int   kCol_DangerDomain = 7;
   static final int   kCol_CallingCardNotes = 8;
   static final int   kCol_CallingCardTagLine = 9;
   static final int   kCol_Note = 10;

    // email UIDs
   static final int   kRow_EmailUID = 2;
   /**
    * In each UID row (email, IM, URL, phone, address), item i keeps its mUID at column i, one
    * column per item.
    */
   static final int   kCol_UIDSub = 0;

    // email strings
   static final int   kRow_Email = 3;
   /**
    * Each email item uses kCount_EmailFields consecutive columns in kRow_Email, so item i's field
    * is at i * 2 + column; for item 3 the label is at 3 * 2 + 1 = 7. The IM, URL, phone and
    * street-address rows reuse kCol_Address and kCol_Label for their first two fields.
    */
   static final int    kCol_Address = 0;
   static final int    kCol_Label = 1;
   static final int   kCount_EmailFields = 2;

   // im uids
   static final int   kRow_IMUID = 4;
   /**
    * IM, URL and phone string rows follow the email pattern of two columns per item, label at i *
    * 2 + kCol_Label and value at i * 2 + kCol_Address.
    */
   static final int   kRow_IM = 5;
   static final int   kCount_IMFields = 2;

   // url uids
   static final int   kRow_URLUID = 6;
   static final int   kRow_URL = 7;
   static final int   kCount_URLFields = 2;
   
   // phone uids
   static final int   kRow_PhoneUID = 8;
   static final int   kRow_Phone = 9;
   static final int   kCount_PhoneFields = 2;
   
   // phone ring tones
   static final int   kRow_PhoneRingTone = 10;
   /**
    * Ring-tone data takes four columns per phone in kRow_PhoneRingTone; for phone index 2 the SMS
    * tone ID sits at 2 * 4 + 2 = 10.
    */
   static final int   kCol_RingToneID = 0;
   static final int   kCol_RingToneFlags = 1;
   static final int   kCol_SMSRingToneID = 2;
   static final int   kCol_SMSRingToneFlags = 3;
   static final int   kCount_RingToneFields = 4;
   
   // street address uids
   static final int   kRow_AddressUID = 11;
   /**
    * Street addresses take six columns per item in kRow_StreetAddress: street at 0 and label at 1
    * (the shared kCol_Address and kCol_Label), then city, state, country and zip at 2 through 5.
    * For address 1 the city is at 1 * 6 + 2 = 8.
    */
   static final int   kRow_StreetAddress = 12;
    // address strings
   static final int    kCol_City = 2;
   static final int    kCol_State = 3;
   static final int    kCol_Country = 4;
   static final int    kCol_Zip = 5;
   static final int   kCount_AddressFields = 6;
   
   /**
    * Row count handed to the DataRecord constructors; it covers rows 0 through 12 above.
    */
   static final int   kCount_Rows = 13; 
   
   
   /**
    * Shared by every ContactRecord. InitUID adds it to the current date value and then increments
    * it, so two records created within the same date value still receive different temporary UIDs.
    */
   static int mBaseUID = 0;
   
  /**
   * Upper limits checked by readFromStream against each list's stored count. kAddressCountMax also
   * bounds the ID range searched by AddStreetAddress.
   */
  static final int   kPhoneCountMax = 10;
  static final int   kEmailCountMax = 10;
  static final int   kIMCountMax = 10;
  static final int   kURLCountMax = 10;
  static final int   kAddressCountMax = 10;

  /**
   * Separate bits within mFlags, so a record can be a calling card, marked as mine and in the
   * trash all at once.
   */
  static final int   kFlag_IsCallingCard = 1;
  static final int   kFlag_IsMe = 2;
  static final int   kFlag_IsInTrash = 4;


   int mUID; // unique identifier in storage
   int mCategoryID; // for internal use
   int mIcon; // the user's picked icon index
   int mBirthYear;
   int mBirthMonth;
   int mBirthDate;
   int mDangerID;
   int mFlags; // kFlag_* bits
   int mCardLastMod; // last mod time of this item on a calling card
   int mServiceLastMod; // last mod time of this item on a service
   int mDeviceLastMod; // last mod time of this item on a device
   String mFirstName;
   String mLastName;
   String mMiddleName;
   String mNickName;
   String mCompany;
   String mTitle;
   String mDangerName;
   String mDangerDomain;
   String mCallingCardNotes;
   String mCallingCardTagLine;
   String mNote;
   /**
    * Not serialized by either format and not copied by Copy; both constructors reset it to zero.
    */
   int mTouchCount;   // number of Touch() calls
   
   /**
    * Each array is either null or holds at least one element. Copy, readFromStream, ReadDataRecord
    * and the Remove methods all store null rather than an empty array, and the Get...Count methods
    * report null as 0.
    */
   ContactAddressRecord[] mStreetAddresses;
   ContactEmailRecord[] mEmailAddresses;
   ContactIMRecord[] mIMAccounts;
   ContactPhoneRecord[] mPhoneNumbers;
   ContactURLRecord[] mURLs;

   
   /**
    * Produces a negative UID from the current date value plus the static counter. With a date
    * value of 1000 and mBaseUID at 0 the result is -1000; a second call within the same date value
    * gives -1001.
    */
   final void InitUID()
    {
        mUID = -( Hardware.getDate() + mBaseUID++);
    }

    /**
     * Copies every field except mUID and mTouchCount, so a record built by the copy constructor
     * keeps the fresh UID given by InitUID. Strings are shared, but each sub-record is rebuilt
     * through its copy constructor, so later edits to the copy's items do not reach src. A null or
     * zero-length source list becomes null here.
     */
    final void Copy(ContactRecord src)
    {
        mCategoryID       = src.mCategoryID;
        mIcon             = src.mIcon;
        mFirstName        = src.mFirstName;
        mLastName         = src.mLastName;
        mMiddleName       = src.mMiddleName;
        mNickName         = src.mNickName;
        mCompany          = src.mCompany;
        mTitle            = src.mTitle;
        mBirthYear        = src.mBirthYear;
        mBirthMonth       = src.mBirthMonth;
        mBirthDate        = src.mBirthDate;
        mNote             = src.mNote;
        mDangerID         = src.mDangerID;
        mDangerName       = src.mDangerName;
        mDangerDomain     = src.mDangerDomain;
        mFlags            = src.mFlags;
        mCallingCardNotes = src.mCallingCardNotes;
        mCallingCardTagLine = src.mCallingCardTagLine;
        mCardLastMod      = src.mCardLastMod;
        mServiceLastMod  = src.mServiceLastMod;
        mDeviceLastMod   = src.mDeviceLastMod;
        int newLength;
        
        ContactAddressRecord[] srcAddrRecords = src.mStreetAddresses;
        newLength = srcAddrRecords != null ? srcAddrRecords.length : 0;
        if (newLength > 0)
        {
            ContactAddressRecord[] destAddrRecords = mStreetAddresses = new ContactAddressRecord[newLength];
            for (int i = 0; i < newLength; i++)
                destAddrRecords[i] = new ContactAddressRecord(srcAddrRecords[i]);
        }
        else
        {
            mStreetAddresses = null;
        }

        ContactEmailRecord[] srcEmailRecords = src.mEmailAddresses;
        newLength = srcEmailRecords != null ? srcEmailRecords.length : 0;
        if (newLength > 0)
        {
            ContactEmailRecord[] destEmailRecords = mEmailAddresses = new ContactEmailRecord[newLength];
            for (int i = 0; i < newLength; i++)
                destEmailRecords[i] = new ContactEmailRecord(srcEmailRecords[i]);
        }
        else
        {
            mEmailAddresses = null;
        }

        ContactIMRecord[] srcIMRecords = src.mIMAccounts;
        newLength = srcIMRecords != null ? srcIMRecords.length : 0;
        if (newLength > 0)
        {
            ContactIMRecord[] destIMRecords = mIMAccounts = new ContactIMRecord[newLength];
            for (int i = 0; i < newLength; i++)
                destIMRecords[i] = new ContactIMRecord(srcIMRecords[i]);
        }
        else
        {
            mIMAccounts = null;
        }

        ContactPhoneRecord[] srcPhoneRecords = src.mPhoneNumbers;
        newLength = srcPhoneRecords != null ? srcPhoneRecords.length : 0;
        if (newLength > 0)
        {
            ContactPhoneRecord[] destPhoneRecords = mPhoneNumbers = new ContactPhoneRecord[newLength];
            for (int i = 0; i < newLength; i++)
                destPhoneRecords[i] = new ContactPhoneRecord(srcPhoneRecords[i]);
        }
        else
        {
            mPhoneNumbers = null;
        }
        
        ContactURLRecord[] srcURLRecords = src.mURLs;
        newLength = srcURLRecords != null ? srcURLRecords.length : 0;

        if (newLength > 0)
        {
            ContactURLRecord[] destURLRecords = mURLs = new ContactURLRecord[newLength];
            for (int i = 0; i < newLength; i++)
                destURLRecords[i] = new ContactURLRecord(srcURLRecords[i]);
        }
        else
        {
            mURLs = null;
        }

    }

   
   

   /**
    * Reads fields in the same order WriteToStream writes them, beginning with mDeviceLastMod;
    * mUID, which WriteToStream writes first, is not read by this method. The parameter v is
    * ignored, and each sub-record is read with Contacts.mProtocolVersion instead.
    */
   public void readFromStream(ObjectInputStream s, int v)
         throws IOException, ObjectFormatException
   {
      int protocol = Contacts.mProtocolVersion;
       mDeviceLastMod   = s.readInt();
       mServiceLastMod = s.readInt();
      mCategoryID      = s.readInt();
      mFirstName       = s.readString();
      mLastName        = s.readString();
      mMiddleName      = s.readString();
      mNickName        = s.readString();
      mCompany         = s.readString();
      mTitle           = s.readString();
      mBirthYear       = s.readInt();
      mBirthMonth      = s.readInt();
      mBirthDate       = s.readInt();
      mNote            = s.readString();
      mDangerID        = s.readInt();
      mDangerName      = s.readString();
      mDangerDomain    = s.readString();
      mFlags           = s.readInt();
      mCallingCardNotes = s.readString();
      mCallingCardTagLine = s.readString();
      mCardLastMod = s.readInt();
      
      
      mIcon = s.readInt();

      // Each list is stored as a count followed by that many items. A count above its maximum
      // aborts the read with ObjectFormatException. A zero or negative count leaves the list null
      // and reads no items. The error text contains mUID as this object already holds it, because
      // this method does not assign it.
      int count = s.readInt();
      if (count > kAddressCountMax)   // sanity check
         throw new ObjectFormatException("uid=" + mUID + ": too many address records " + count);
      if (count > 0)
      {
         mStreetAddresses = new ContactAddressRecord[count];
         for (int i = 0; i < count; i++)
         {
            mStreetAddresses[i] = new ContactAddressRecord();
            mStreetAddresses[i].ReadFromStream(s, protocol);
         }
      }
      else
         mStreetAddresses = null;

      // Email list, decoded the same way and in the same position relative to the address list as
      // WriteToStream writes it; swapping the order of these blocks on one side only would misread
      // every later field.
      count = s.readInt();
      if (count > kEmailCountMax)   // sanity check
         throw new ObjectFormatException("uid=" + mUID + ": too many email records " + count);
      if (count > 0)
      {
         mEmailAddresses = new ContactEmailRecord[count];
         for (int i = 0; i < count; i++)
         {
            mEmailAddresses[i] = new ContactEmailRecord();
            mEmailAddresses[i].ReadFromStream(s, protocol);
         }
      }
      else
         mEmailAddresses = null;

      count = s.readInt();
      if (count > kIMCountMax)   // sanity check
         throw new ObjectFormatException("uid=" + mUID + ": too many IM records " + count);
      if (count > 0)
      {
         mIMAccounts = new ContactIMRecord[count];
         for (int i = 0; i < count; i++)
         {
            mIMAccounts[i] = new ContactIMRecord();
            mIMAccounts[i].ReadFromStream(s, protocol);
         }
      }
      else
         mIMAccounts = null;

      count = s.readInt();
      if (count > kPhoneCountMax)   // sanity check
         throw new ObjectFormatException("uid=" + mUID + ": too many phone records " + count);
      if (count > 0)
      {
         mPhoneNumbers = new ContactPhoneRecord[count];
         for (int i = 0; i < count; i++)
         {
            mPhoneNumbers[i] = new ContactPhoneRecord();
            mPhoneNumbers[i].ReadFromStream(s, protocol);
         }
      }
      else
         mPhoneNumbers = null;

      count = s.readInt();
      if (count > kURLCountMax)   // sanity check
         throw new ObjectFormatException("uid=" + mUID + ": too many URL records " + count);
      if (count > 0)
      {
         mURLs = new ContactURLRecord[count];
         for (int i = 0; i < count; i++)
         {
            mURLs[i] = new ContactURLRecord();
            mURLs[i].ReadFromStream(s, protocol);
         }
      }
      else
         mURLs = null;
   }

   /**
    * Storable entry point that always writes with the current protocol version from Contacts;
    * getClassVersion reports that same number.
    */
   public void writeToStream(ObjectOutputStream s)
         throws IOException
   {
      WriteToStream(s, Contacts.mProtocolVersion);
   }

   /**
    * Writes the scalar fields, then each list as a count followed by its items, in the order
    * addresses, email, IM, phones, URLs. readFromStream expects exactly this layout after the
    * leading mUID.
    */
   final void WriteToStream(ObjectOutputStream s, int protocolVersion)
         throws IOException
   { 
      s.writeInt(mUID);
      s.writeInt(mDeviceLastMod);
      s.writeInt(mServiceLastMod);
      s.writeInt(mCategoryID);
      s.writeString(mFirstName);
      s.writeString(mLastName);
      s.writeString(mMiddleName);
      s.writeString(mNickName);
      s.writeString(mCompany);
      s.writeString(mTitle);
      s.writeInt(mBirthYear);
      s.writeInt(mBirthMonth);
      s.writeInt(mBirthDate);
      s.writeString(mNote);
      s.writeInt(mDangerID);
      s.writeString(mDangerName);
      s.writeString(mDangerDomain);
      s.writeInt(mFlags);
      s.writeString(mCallingCardNotes);
      s.writeString(mCallingCardTagLine);
      s.writeInt(mCardLastMod);
      s.writeInt(mIcon);
      
      int length = mStreetAddresses != null ? mStreetAddresses.length : 0;
      s.writeInt(length);
      for (int i = 0; i < length; i++)
         mStreetAddresses[i].WriteToStream(s, protocolVersion);

      length = mEmailAddresses != null ? mEmailAddresses.length : 0;
      s.writeInt(length);
      for (int i = 0; i < length; i++)
         mEmailAddresses[i].WriteToStream(s, protocolVersion);

      length = mIMAccounts != null ? mIMAccounts.length : 0;
      s.writeInt(length);
      for (int i = 0; i < length; i++)
         mIMAccounts[i].WriteToStream(s, protocolVersion);

      length = mPhoneNumbers != null ? mPhoneNumbers.length : 0;
      s.writeInt(length);
      for (int i = 0; i < length; i++)
         mPhoneNumbers[i].WriteToStream(s, protocolVersion);

      length = mURLs != null ? mURLs.length : 0;
      s.writeInt(length);
      for (int i = 0; i < length; i++)
         mURLs[i].WriteToStream(s, protocolVersion);
   }

    /**
     * Copies the first srcCount elements; dest must be at least that long. The Add methods use it
     * to move old items into an array one slot larger.
     */
    final void CopyArray(Object[] src, Object[] dest, int srcCount) {
        for (int i = 0; i < srcCount; i++)
            dest[i] = src[i];
    }

    /**
     * dest must be one element shorter than src. Slots before excludeIndex are copied in place,
     * and later slots take src[i + 1], which drops the excluded element. For src [a, b, c] and
     * excludeIndex 1, dest becomes [a, c]. An excludeIndex of dest.length or more simply drops the
     * last element.
     */
    final void CopyArrayExcept(Object[] src, Object[] dest, int excludeIndex) {
        for (int i = 0, e = dest.length; i < e; i++) {
            if (i < excludeIndex)
                dest[i] = src[i];
            else
                dest[i] = src[i + 1];
        }
    }

    /**
     * Gives addr the smallest address ID from 1 to kAddressCountMax that no existing address uses,
     * then appends it to a new, longer array. With existing IDs 1 and 3, the search picks 2. If
     * all ten IDs are taken, it logs a message and returns without adding addr or changing its
     * mUID.
     */
    final void AddStreetAddress(ContactAddressRecord addr) {
        ContactAddressRecord[] oldRecords = mStreetAddresses;
        int oldCount = oldRecords != null ? oldRecords.length : 0;

        // find UID not in use
        int i, j;

        // For each candidate ID, the inner loop stops early on a match. Only when j runs to
        // oldCount without a match is the ID known to be free.
        for (i = 1; i <= kAddressCountMax; i++) {
            for (j = 0; j < oldCount && mStreetAddresses[j].mUID != i; j++)
                ;
            if (j == oldCount) {
                // we searched all of them and didn't find this one, so it must be free!
                addr.mUID = i;
                break;
            }
        }
        if (i > kAddressCountMax) {
            DEBUG.p("ContactRecord.AddStreetAddress: no more IDs available");
            return;
        }

        // grow the array
        ContactAddressRecord[] newRecords;
        if (oldRecords != null) {
            newRecords = new ContactAddressRecord[oldCount + 1];
            CopyArray(oldRecords, newRecords, oldCount);
            newRecords[oldCount] = addr;
        } else {
            // start new array
            newRecords = new ContactAddressRecord[1];
            newRecords[0] = addr;
        }
        // The field now refers to a new array, so any caller still holding the old array does not
        // see the added item.
        mStreetAddresses = newRecords;
    }

    /**
     * Takes its ID from the pool shared with phones, IM and URLs. When GetNextItemID returns -1,
     * the email is not added and its mUID stays as it was.
     */
    final void AddEmailAddress(ContactEmailRecord email) {
        ContactEmailRecord[] oldRecords = mEmailAddresses;
        int oldCount = oldRecords != null ? oldRecords.length : 0;

        // find UID not in use
        int id = GetNextItemID();
        if (id == -1)
            return;
        email.mUID = id;

        // grow the array
        ContactEmailRecord[] newRecords;

        if (oldRecords != null) {
            newRecords = new ContactEmailRecord[oldCount + 1];
            CopyArray(oldRecords, newRecords, oldCount);
            newRecords[oldCount] = email;
        } else {
            newRecords = new ContactEmailRecord[1];
            newRecords[0] = email;
        }
        mEmailAddresses = newRecords;
    }

    /**
     * Same pattern as AddEmailAddress: a shared-pool ID, then a new array one slot longer. A
     * failed ID lookup leaves the list unchanged.
     */
    final void AddIMAccount(ContactIMRecord imAccount) {
        ContactIMRecord[] oldRecords = mIMAccounts;
        int oldCount = oldRecords != null ? oldRecords.length : 0;

        // find UID not in use
        int id = GetNextItemID();
        if (id == -1)
            return;

        imAccount.mUID = id;

        // grow the array
        ContactIMRecord[] newRecords;

        if (oldRecords != null) {
            newRecords = new ContactIMRecord[oldCount + 1];
            CopyArray(oldRecords, newRecords, oldCount);
            newRecords[oldCount] = imAccount;
        } else {
            // start new array
            newRecords = new ContactIMRecord[1];
            newRecords[0] = imAccount;
        }
        mIMAccounts = newRecords;
    }

    /**
     * Same pattern as AddEmailAddress, with the phone list.
     */
    final void AddPhoneNumber(ContactPhoneRecord phoneNumber) {
        ContactPhoneRecord[] oldRecords = mPhoneNumbers;
        int oldCount = oldRecords != null ? oldRecords.length : 0;

        int id = GetNextItemID();
        if (id == -1)
            return;

        phoneNumber.mUID = id;

        // grow the array
        ContactPhoneRecord[] newRecords;

        if (oldRecords != null) {
            newRecords = new ContactPhoneRecord[oldCount + 1];
            CopyArray(oldRecords, newRecords, oldCount);
            newRecords[oldCount] = phoneNumber;
        } else {
            // start new array
            newRecords = new ContactPhoneRecord[1];
            newRecords[0] = phoneNumber;
        }
        mPhoneNumbers = newRecords;
    }

    /**
     * Same pattern as AddEmailAddress, with the URL list.
     */
    final void AddURL(ContactURLRecord url) {
        ContactURLRecord[] oldRecords = mURLs;
        int oldCount = oldRecords != null ? oldRecords.length : 0;

        int id = GetNextItemID();
        if (id == -1)
            return;

        url.mUID = id;

        // grow the array
        ContactURLRecord[] newRecords;

        if (oldRecords != null) {
            newRecords = new ContactURLRecord[oldCount + 1];
            CopyArray(oldRecords, newRecords, oldCount);
            newRecords[oldCount] = url;
        } else {
            // start new array
            newRecords = new ContactURLRecord[1];
            newRecords[0] = url;
        }

        mURLs = newRecords;
    }

    /**
     * Returns the smallest ID from 1 to 41 that appears in none of the phone, email, IM or URL
     * lists, or -1 if all are taken. Street addresses are not checked, since they use their own
     * range. For example, with phones 1 and 2 and email 3: ID 1 and ID 2 are found among the
     * phones, ID 3 clears the phones but is found in email, and ID 4 clears all four lists and is
     * returned.
     */
    final int GetNextItemID() {
        int i, j;

        // find smallest UID not in use; phone, email, IM and URL items share one ID range
        int phoneCount = GetPhoneNumberCount();
        int emailCount = GetEmailAddressCount();
        int IMCount = GetIMAccountCount();
        int URLCount = GetURLCount();

        for (i = 1; i <= 41; i++) {
            // Each nested scan runs only if the previous list lacked ID i. Reaching the innermost
            // break means all four scans ran to their full counts.
            for (j = 0; j < phoneCount
                    && mPhoneNumbers[j].mUID != i; j++)
                ;
            if (j == phoneCount) {
                for (j = 0; j < emailCount
                        && mEmailAddresses[j].mUID != i; j++)
                    ;
                if (j == emailCount) {
                    for (j = 0; j < IMCount
                            && mIMAccounts[j].mUID != i; j++)
                        ;
                    if (j == IMCount) {
                        for (j = 0; j < URLCount
                                && mURLs[j].mUID != i; j++)
                            ;
                        if (j == URLCount) {
                            // we searched all of them and didn't find this one,
                            // so it must be free!
                            break;
                        }
                    }
                }
            }
        }
        if (i > 41) {
            DEBUG.p("ContactRecord.GetNextItemID couldn't find a free item ID");
            i = -1;
        }

        return i;
    }
    
    /**
     * Removes the item at index by copying the rest into an array one shorter. When the list holds
     * a single item, the result is null whatever index is given. A null list is left unchanged.
     */
    final void RemoveStreetAddress(int index) {
        ContactAddressRecord[] oldRecords = mStreetAddresses;
        if (oldRecords != null) {
            int oldCount = oldRecords.length;
            ContactAddressRecord[] newRecords;
            if (oldCount > 1) {
                newRecords = new ContactAddressRecord[oldCount - 1];
                CopyArrayExcept(oldRecords, newRecords, index);
            } else
                newRecords = null;
            mStreetAddresses = newRecords;
        }
    }

    /**
     * Same removal scheme as RemoveStreetAddress, with the email list.
     */
    final void RemoveEmailAddress(int index) {
        ContactEmailRecord[] oldRecords = mEmailAddresses;
        if (oldRecords != null) {
            int oldCount = oldRecords.length;
            ContactEmailRecord[] newRecords;
            if (oldCount > 1) {
                newRecords = new ContactEmailRecord[oldCount - 1];
                CopyArrayExcept(oldRecords, newRecords, index);
            } else
                newRecords = null;
            mEmailAddresses = newRecords;
        }
    }

    /**
     * Same removal scheme as RemoveStreetAddress, with the IM list.
     */
    final void RemoveIMAccount(int index) {
        ContactIMRecord[] oldRecords = mIMAccounts;
        if (oldRecords != null) {
            int oldCount = oldRecords.length;
            ContactIMRecord[] newRecords;
            if (oldCount > 1) {
                newRecords = new ContactIMRecord[oldCount - 1];
                CopyArrayExcept(oldRecords, newRecords, index);
            } else
                newRecords = null;
            mIMAccounts = newRecords;
        }
    }

    /**
     * Same removal scheme as RemoveStreetAddress, with the phone list.
     */
    final void RemovePhoneNumber(int index) {
        ContactPhoneRecord[] oldRecords = mPhoneNumbers;
        if (oldRecords != null) {
            int oldCount = oldRecords.length;
            ContactPhoneRecord[] newRecords;
            if (oldCount > 1) {
                newRecords = new ContactPhoneRecord[oldCount - 1];
                CopyArrayExcept(oldRecords, newRecords, index);
            } else
                newRecords = null;
            mPhoneNumbers = newRecords;
        }
    }

    /**
     * Same removal scheme as RemoveStreetAddress, with the URL list.
     */
    final void RemoveURL(int index) {
        ContactURLRecord[] oldRecords = mURLs;
        if (oldRecords != null) {
            int oldCount = oldRecords.length;
            ContactURLRecord[] newRecords;
            if (oldCount > 1) {
                newRecords = new ContactURLRecord[oldCount - 1];
                CopyArrayExcept(oldRecords, newRecords, index);
            } else
                newRecords = null;
            mURLs = newRecords;
        }
    }

    /**
     * The count methods treat a null list as empty. GetNextItemID depends on them so that its
     * scans never index into a null array.
     */
    final int GetStreetAddressCount() {
        return mStreetAddresses != null ? mStreetAddresses.length : 0;
    }

    final int GetEmailAddressCount() {
        return mEmailAddresses != null ? mEmailAddresses.length : 0;
    }

    final int GetIMAccountCount() {
        return mIMAccounts != null ? mIMAccounts.length : 0;
    }

    final int GetPhoneNumberCount() {
        return mPhoneNumbers != null ? mPhoneNumbers.length : 0;
    }

    final int GetURLCount() {
        return mURLs != null ? mURLs.length : 0;
    }

    /**
     * Fixed class identifier returned through the Storable interface.
     */
    public int getClassID() {
        return 21;
    }

    public int getClassVersion() {
        return Contacts.mProtocolVersion;
    }

    /**
     * Matches when the searcher finds the text in any of these seven fields; the note,
     * calling-card text and sub-records are not searched. Because && binds tighter than ||, each
     * field is null-checked before it is searched, and the first hit ends the test.
     */
    public boolean Contains(StringSearcher s) {
        return mFirstName != null && -1 != s.searchIn(mFirstName)
                || mLastName != null && -1 != s.searchIn(mLastName)
                || mNickName != null && -1 != s.searchIn(mNickName)
                || mMiddleName != null && -1 != s.searchIn(mMiddleName)
                || mCompany != null && -1 != s.searchIn(mCompany)
                || mTitle != null && -1 != s.searchIn(mTitle)
                || mDangerName != null && -1 != s.searchIn(mDangerName);
    }

    /**
     * These accessors return an empty string in place of null, so callers can use the result
     * without a null check.
     */
    final String FirstName() {
        return mFirstName != null ? mFirstName : "";
    }

    final String LastName() {
        return mLastName != null ? mLastName : "";
    }

    final String MiddleName() {
        return mMiddleName != null ? mMiddleName : "";
    }

    final String NickName() {
        return mNickName != null ? mNickName : "";
    }

    final String Company() {
        return mCompany != null ? mCompany : "";
    }

    final String Title() {
        return mTitle != null ? mTitle : "";
    }

    final String Note() {
        return mNote != null ? mNote : "";
    }

    final String DangerName() {
        return mDangerName != null ? mDangerName : "";
    }

    final String DangerDomain() {
        return mDangerDomain != null ? mDangerDomain : "";
    }
    
    final String CallingCardNotes() {
        return mCallingCardNotes != null ? mCallingCardNotes : "";
    }
    
    final String CallingCardTagLine() {
        return mCallingCardTagLine != null ? mCallingCardTagLine : "";
    }

    /**
     * A year of zero or below means no birth date is stored; BirthDate uses the same test.
     */
    final boolean HasBirthDate() {
        return mBirthYear > 0;
    }

    /**
     * When no year is stored, a fixed date is returned instead of null. Callers that need to tell
     * the two cases apart must check HasBirthDate first.
     */
    final Date BirthDate() {
        if (mBirthYear > 0)
            return new Date(mBirthYear, mBirthMonth, mBirthDate);
        else
            return new Date(2000, 1, 1);
    }

    final boolean IsCallingCard() {
        return (mFlags & kFlag_IsCallingCard) != 0;
    }

    /**
     * Sets or clears only the calling-card bit, leaving the other flag bits as they are. The
     * InTrash and IsMine setters below work the same way on their own bits.
     */
    final void IsCallingCard(boolean isCallingCard) {
        if (isCallingCard)
            mFlags |= kFlag_IsCallingCard;
        else
            mFlags &= ~kFlag_IsCallingCard;
    }

    final boolean InTrash() {
        return (mFlags & kFlag_IsInTrash) != 0;
    }

    final void InTrash(boolean isInTrash) {
        if (isInTrash)
            mFlags |= kFlag_IsInTrash;
        else
            mFlags &= ~kFlag_IsInTrash;
    }

    final boolean IsMine() {
        return (mFlags & kFlag_IsMe) != 0;
    }

    final void IsMine(boolean isMine) {
        if (isMine)
            mFlags |= kFlag_IsMe;
        else
            mFlags &= ~kFlag_IsMe;
    }

    /**
     * Counts calls in memory only. The count is neither persisted nor carried over by Copy.
     */
    final void Touch()
    {
        mTouchCount++;
    }
    final int GetTouchCount()
    {
        return mTouchCount;
    }
    
    /**
     * Builds a DataRecord with kCount_Rows rows and writes every base int, including the format
     * version. It writes all base strings, and each list item's UID and strings at the column
     * positions given by the per-item field counts. Within each row, columns are written from the
     * highest index down, for the base rows and for the list items alike.
     */
    DataRecord WriteDataRecord()
    {
        DataRecord record = new DataRecord(kCount_Rows);
                
        // columns are written from the highest index down
        record.putInt(kRow_BaseInts, kCol_DeviceLastMod, mDeviceLastMod);
        record.putInt(kRow_BaseInts, kCol_ServiceLastMod, mServiceLastMod);
        record.putInt(kRow_BaseInts, kCol_CardLastMod, mCardLastMod);
        record.putInt(kRow_BaseInts, kCol_Flags, mFlags);
        record.putInt(kRow_BaseInts, kCol_DangerID, mDangerID);
        record.putInt(kRow_BaseInts, kCol_BirthDate, mBirthDate);
        record.putInt(kRow_BaseInts, kCol_BirthMonth, mBirthMonth);
        record.putInt(kRow_BaseInts, kCol_BirthYear, mBirthYear);
        record.putInt(kRow_BaseInts, kCol_Icon, mIcon);
        record.putInt(kRow_BaseInts, kCol_CategoryID, mCategoryID);
        record.putInt(kRow_BaseInts, kCol_UID, mUID);
        record.putInt(kRow_BaseInts, kCol_Version, kVersion_DataRecordFormat);
        
        record.putString(kRow_BaseStrings, kCol_Note, mNote);
        record.putString(kRow_BaseStrings, kCol_CallingCardTagLine, mCallingCardTagLine);
        record.putString(kRow_BaseStrings, kCol_CallingCardNotes, mCallingCardNotes);
        record.putString(kRow_BaseStrings, kCol_DangerDomain, mDangerDomain);
        record.putString(kRow_BaseStrings, kCol_DangerName, mDangerName);
        record.putString(kRow_BaseStrings, kCol_Title, mTitle);
        record.putString(kRow_BaseStrings, kCol_Company, mCompany);
        record.putString(kRow_BaseStrings, kCol_NickName, mNickName);
        record.putString(kRow_BaseStrings, kCol_MiddleName, mMiddleName);
        record.putString(kRow_BaseStrings, kCol_LastName, mLastName);
        record.putString(kRow_BaseStrings, kCol_FirstName, mFirstName);

        int count=0;
        int i;

        if (mEmailAddresses != null)
            count = mEmailAddresses.length;

        // Walks items from the last index down to 0, so the highest columns in each row are
        // written first. With three emails, index 2's label goes to column 5 before anything lands
        // in columns 0 to 4.
        i=count;
        while (--i >= 0)
        {
            ContactEmailRecord email = mEmailAddresses[i];
            record.putInt(kRow_EmailUID, i, email.mUID);
            record.putString(kRow_Email, i * kCount_EmailFields + kCol_Label, email.GetLabel());
            record.putString(kRow_Email, i * kCount_EmailFields + kCol_Address, email.mAddress);
        }

        
        count = 0;
        if (mPhoneNumbers != null)
            count = mPhoneNumbers.length;

        i=count;
        while (--i >= 0)
        {
            ContactPhoneRecord phone = mPhoneNumbers[i];
            // A phone with no ring tone is stored as ID 0 and flags 0. ReadDataRecord treats an ID
            // of 0 as no tone, so a missing tone stays null after a round trip.
            int smsID = 0;
            int smsFlags = 0;
            int ringToneID = 0;
            int ringToneFlags = 0;
            record.putInt(kRow_PhoneUID, i, phone.mUID);
            record.putString(kRow_Phone, i * kCount_PhoneFields + kCol_Label, phone.GetLabel());
            record.putString(kRow_Phone, i * kCount_PhoneFields + kCol_Address, phone.mPhoneNumber);
            if (phone.mSMSRingTone != null)
            {
                smsID = phone.mSMSRingTone.getID();
                smsFlags = phone.mSMSRingTone.getFilterFlags();
            }
            record.putInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_SMSRingToneFlags, smsFlags);
            record.putInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_SMSRingToneID, smsID);
            if (phone.mPhoneRingTone != null)
            {
                ringToneID = phone.mPhoneRingTone.getID();
                ringToneFlags = phone.mPhoneRingTone.getFilterFlags();
            }
            record.putInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_RingToneFlags, ringToneFlags);
            record.putInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_RingToneID, ringToneID);
        }

        
        count = 0;
        if (mIMAccounts != null)
            count = mIMAccounts.length;

        i=count;
        while (--i >= 0)
        {
            ContactIMRecord im = mIMAccounts[i];
            record.putInt(kRow_IMUID, i, im.mUID);
            record.putString(kRow_IM, i * kCount_IMFields + kCol_Label, im.GetLabel());
            record.putString(kRow_IM, i * kCount_IMFields + kCol_Address, im.mIMAccount);
        }
        
        
        count = 0;
        if (mURLs != null)
            count = mURLs.length;

        i=count;
        while (--i >= 0)
        {
            ContactURLRecord url = mURLs[i];
            record.putInt(kRow_URLUID, i, url.mUID);
            record.putString(kRow_URL, i * kCount_URLFields + kCol_Label, url.GetLabel());
            record.putString(kRow_URL, i * kCount_URLFields + kCol_Address, url.mURL);
        }
        

        count = 0;
        if (mStreetAddresses != null)
            count = mStreetAddresses.length;
        
        i=count;
        while (--i >= 0)
        {
            ContactAddressRecord addr = mStreetAddresses[i];
            record.putInt(kRow_AddressUID, i, addr.mUID);
            record.putString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Zip, addr.mZip);
            record.putString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Country, addr.mCountry);
            record.putString(kRow_StreetAddress, i * kCount_AddressFields + kCol_State, addr.mState);
            record.putString(kRow_StreetAddress, i * kCount_AddressFields + kCol_City, addr.mCity);
            record.putString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Label, addr.GetLabel());
            record.putString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Address, addr.mStreet);
        }
        
        return record;
    }

    
    /**
     * Restores fields from the given DataRecord and returns that same object. Only the base
     * strings listed here are read back, and the version column is not checked. Each list's length
     * comes from the number of columns in its UID row, and a list with none becomes null.
     */
    DataRecord ReadDataRecord(DataRecord record)
    {
        mDeviceLastMod   = record.getInt(kRow_BaseInts, kCol_DeviceLastMod);
        mServiceLastMod = record.getInt(kRow_BaseInts, kCol_ServiceLastMod);
        mCardLastMod = record.getInt(kRow_BaseInts, kCol_CardLastMod);
        mFlags = record.getInt(kRow_BaseInts, kCol_Flags);
        mDangerID = record.getInt(kRow_BaseInts, kCol_DangerID);
        mBirthDate = record.getInt(kRow_BaseInts, kCol_BirthDate);
        mBirthMonth = record.getInt(kRow_BaseInts, kCol_BirthMonth);
        mBirthYear = record.getInt(kRow_BaseInts, kCol_BirthYear);
        mIcon = record.getInt(kRow_BaseInts, kCol_Icon);
        mCategoryID = record.getInt(kRow_BaseInts, kCol_CategoryID);
        mUID = record.getInt(kRow_BaseInts, kCol_UID);

        mNote = record.getString(kRow_BaseStrings, kCol_Note);
        mDangerName = record.getString(kRow_BaseStrings, kCol_DangerName);
        mTitle = record.getString(kRow_BaseStrings, kCol_Title);
        mCompany = record.getString(kRow_BaseStrings, kCol_Company);
        mNickName = record.getString(kRow_BaseStrings, kCol_NickName);
        mMiddleName = record.getString(kRow_BaseStrings, kCol_MiddleName);
        mLastName = record.getString(kRow_BaseStrings, kCol_LastName);
        mFirstName = record.getString(kRow_BaseStrings, kCol_FirstName);

        // EMAIL

        int count = record.countColumns(kRow_EmailUID);
        // An item's strings are found by the same i * field-count + column formula that
        // WriteDataRecord used, so both methods must keep the same constants.
        mEmailAddresses = count > 0 ? new ContactEmailRecord[count] : null;

        for (int i = 0; i < count; i++)
        {
            ContactEmailRecord email = new ContactEmailRecord();
            email.mUID = record.getInt(kRow_EmailUID, i);
            email.SetLabel(record.getString(kRow_Email, i * kCount_EmailFields + kCol_Label));
            email.mAddress = record.getString(kRow_Email, i * kCount_EmailFields + kCol_Address);
           
            mEmailAddresses[i] = email;
        }

        // PHONE

        count = record.countColumns(kRow_PhoneUID);
        mPhoneNumbers = count > 0 ? new ContactPhoneRecord[count] : null;

        for (int i = 0; i < count; i++)
        {
            ContactPhoneRecord phone = new ContactPhoneRecord();
            int smsID = 0;
            int ringToneID = 0;
            int rtFlags = 0;
            phone.mUID = record.getInt(kRow_PhoneUID, i);
            phone.SetLabel(record.getString(kRow_Phone, i * kCount_PhoneFields + kCol_Label));
            phone.mPhoneNumber = record.getString(kRow_Phone, i * kCount_PhoneFields + kCol_Address);
            smsID = record.getInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_SMSRingToneID);
            // A ring tone object, and its flags, are created only for a nonzero ID; otherwise the
            // field is left as the new ContactPhoneRecord set it.
            if (smsID != 0)
            {
                phone.mSMSRingTone = new RingToneObject(smsID);
                rtFlags = record.getInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_SMSRingToneFlags);
                phone.mSMSRingTone.setFilterFlags(rtFlags);
            }
            ringToneID = record.getInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_RingToneID);
            if (ringToneID != 0)
            {
                phone.mPhoneRingTone = new RingToneObject(ringToneID);
                rtFlags = record.getInt(kRow_PhoneRingTone, i * kCount_RingToneFields + kCol_RingToneFlags);
                phone.mPhoneRingTone.setFilterFlags(rtFlags);
            }
            mPhoneNumbers[i] = phone;
        }

        
        
      // IM
        
      count = record.countColumns(kRow_IMUID);
      mIMAccounts = count > 0 ? new ContactIMRecord[count] : null;

      for (int i = 0; i < count; i++)
      {
         ContactIMRecord im = new ContactIMRecord();
         im.mUID = record.getInt(kRow_IMUID, i);
         im.SetLabel(record.getString(kRow_IM, i * kCount_IMFields + kCol_Label));
         im.mIMAccount = record.getString(kRow_IM, i * kCount_IMFields + kCol_Address);
         
         mIMAccounts[i] = im;
      }
      
      
        // URL
        count = record.countColumns(kRow_URLUID);
        mURLs = count > 0 ? new ContactURLRecord[count] : null;
        
        for (int i = 0; i < count; i++)
        {
            ContactURLRecord url = new ContactURLRecord();
            url.mUID = record.getInt(kRow_URLUID, i);
            url.SetLabel(record.getString(kRow_URL, i * kCount_URLFields + kCol_Label));
            url.mURL = record.getString(kRow_URL, i * kCount_URLFields + kCol_Address);
        
            mURLs[i] = url;
        }

        
        // ADDRESS
        count = record.countColumns(kRow_AddressUID);
        mStreetAddresses = count > 0 ? new ContactAddressRecord[count] : null;
        for (int i = 0; i < count; i++)
        {
            ContactAddressRecord addr = new ContactAddressRecord();
            addr.mUID = record.getInt(kRow_AddressUID, i);
            addr.mZip = record.getString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Zip);
            addr.mCountry = record.getString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Country);
            addr.mState = record.getString(kRow_StreetAddress, i * kCount_AddressFields + kCol_State);
            addr.mCity = record.getString(kRow_StreetAddress, i * kCount_AddressFields + kCol_City);
            addr.SetLabel(record.getString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Label));           
            addr.mStreet = record.getString(kRow_StreetAddress, i * kCount_AddressFields + kCol_Address);
            mStreetAddresses[i] = addr;
        }
        
        return record;
    }

    /**
     * Wraps the raw bytes in a DataRecord with kCount_Rows rows, then decodes it through the
     * overload above.
     */
    DataRecord ReadDataRecord(byte[] data)
    {
        DataRecord record = new DataRecord(data, kCount_Rows);
        return ReadDataRecord(record);
    }
    
    private final void initTouchCount(){ mTouchCount = 0;} 

   /**
    * New records start with empty first and last names, null for the other strings and lists, and
    * a negative temporary UID from InitUID.
    */
   public ContactRecord()
   {
      initTouchCount();
      mFirstName = "";
      mLastName = "";
      InitUID();
   }

   /**
    * InitUID runs before Copy. Since Copy leaves mUID alone, the new record keeps its own fresh
    * UID and does not share the UID of src.
    */
   public ContactRecord(ContactRecord src)
   {
      initTouchCount();
      InitUID();
      Copy(src);
   }
}
