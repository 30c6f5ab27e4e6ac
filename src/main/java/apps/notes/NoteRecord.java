package apps.notes;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;

import java.io.IOException;

/**
 * NoteRecord
 * The class that represents the code on top of the GMF data records.
 */
public class NoteRecord extends SyncObject implements Storable
{
	/**
	 * Array formats.
	 */
	static final int kRow_BaseInts	= 0;
	/**
	 * Columns of row kRow_BaseInts, each holding one int.
	 */
	static final int kCol_Flags		= 0;
	static final int kCol_Category	= 1;
	static final int kCol_UserLastMod		= 2;
	static final int kCol_ServiceLastMod	= 3;
	static final int kCol_DeviceLastMod		= 4;
	static final int kCol_UID				= 5;

	static final int kRow_Body	= 1;
	static final int kCol_Body	= 0;

	/**
	 * This must cover every kRow_ index; adding a row means raising it.
	 */
	static final int kCount_Rows = 2;

	/**
	 * The single GMF data store that contains all records.
	 */
	static DataStore mDataStore;

	/**
	 * Persistent flag bit, stored in the DataRecord's Flags column and written to the stream.
	 */
	static final int kFlag_IsInTrash	= 1;

	/**
	 * Runtime-only bits kept in mAppFlags; they are never stored or streamed.
	 */
	static final int kAppFlag_IsOpen		= 1;
	static final int kAppFlag_NeedsUpdate	= 2;
	static final int kAppFlag_PendingSave	= 4;

	/**
	 * The index of this record within the DataStore, or -1 if it is not added.
	 */
	int mIndex;

	/**
	 * The internal GMF representation of this record.
	 */
	DataRecord mRecord;
	
	/**
	 * Flags that define the runtime state - open, needs update, pending save.
	 */
	int mAppFlags;

	/**
	 * The note view that is managing the GUI for this note if one is open.
	 */
	NoteView mNoteView;

// SyncObject update

	/**
	 * Update the receiver with the contents of anObject, which must be of the same type.
	 * Always "succeeds". Updates receiver and the internal DataRecord.
	 */
	public void update(SyncObject anObject)
	{
		try
		{
			super.update(anObject);
			// Takes the other record's DataRecord by reference, writes it to the store if this
			// record is added, then flags NeedsUpdate.
			mRecord = ((NoteRecord)anObject).mRecord;
			UpdateDataStore();
			NeedsUpdate(true);
		}
		catch (Exception ex)
		{
		}
	}

	/**
	 * Update the UID of the receiver and its DataRecord.
	 */
	public void updateUID(int newUID)
	{
		UID(newUID);
	}

	/**
	 * Update the ServiceLastMod of the receiver and its DataRecord.
	 */
	public void updateServiceLastMod(int newServiceMod)
	{
		ServiceLastMod(newServiceMod);
	}

// Storable 

	public int getClassID()
	{
		return 33;
	}

	public int getClassVersion()
	{
		return Notes.mProtocolVersion;
	}

	/**
	 * 1. super.writeToStream
	 * 2. Body
	 * 3. UserLastMod
	 * 4. Category
	 * 5. Flags
	 */
	public void writeToStream(ObjectOutputStream oos) throws IOException
	{
		int classVersion = Notes.mProtocolVersion;

		// The field order must match readFromStream exactly: Body, UserLastMod, Category, Flags.
		super.writeToStream(oos);
		
		// private stuff
		oos.writeString(Body());
		oos.writeInt(UserLastMod());
		oos.writeInt(Category());
		oos.writeInt(Flags());
	}

	/**
	 * 1. super.readFromStream
	 * 2. Body
	 * 3. UserLastMod
	 * 4. Category
	 * 5. Flags
	 */
	public void readFromStream(ObjectInputStream ois, int classVersion) throws IOException, ObjectFormatException
	{
		int protocolVersion = Notes.mProtocolVersion;

		super.readFromStream(ois, classVersion);

		// Copy the values read by SyncObject into the DataRecord.
		UID(mUID);
		DeviceLastMod(mDeviceLastMod);
		ServiceLastMod(mServiceLastMod);

		// private stuff
		Body(ois.readString());
		UserLastMod(ois.readInt());
		Category(ois.readInt());
		Flags(ois.readInt());
	}

// Internal

	/**
	 * Set the ID for this record in the GMF DataStore.
	 */
	void UID(int aID)
	{
		// The field and the record column are both set to keep them equal; UID() reads only the
		// record.
		mUID = aID;
		mRecord.putInt(kRow_BaseInts, kCol_UID, aID);
		UpdateDataStore();
	}

	/**
	 * Return the ID for this record in the GMF DataStore.
	 */
	int UID()
	{
		return mRecord.getInt(kRow_BaseInts, kCol_UID);
	}

	/**
	 * Set the most recent modification time (in seconds since 1970) for the device.
	 */
	void DeviceLastMod(int aDate)
	{
		mDeviceLastMod = aDate;
		mRecord.putInt (kRow_BaseInts, kCol_DeviceLastMod, aDate);
		UpdateDataStore();
	}

	/**
	 * Return the most recent modification time (in seconds since 1970) for the device.
	 */
	int DeviceLastMod()
	{
		return mRecord.getInt(kRow_BaseInts, kCol_DeviceLastMod);
	}

	/**
	 * Set the most recent modification time (in seconds since 1970) for the server.
	 */
	void ServiceLastMod(int aDate)
	{
		mServiceLastMod = aDate;
		mRecord.putInt (kRow_BaseInts, kCol_ServiceLastMod, aDate);
		UpdateDataStore();
	}

	/**
	 * Return the most recent modification time (in seconds since 1970) for the server.
	 */
	int ServiceLastMod()
	{
		return mRecord.getInt(kRow_BaseInts, kCol_ServiceLastMod);
	}

	/**
	 * Set the most recent modification time (in seconds since 1970) for the user.
	 */
	void UserLastMod(int aDate)
	{
		// UserLastMod has no SyncObject field and lives only in the DataRecord.
		mRecord.putInt(kRow_BaseInts, kCol_UserLastMod, aDate);
		UpdateDataStore();
	}

	/**
	 * Return the most recent modification time (in seconds since 1970) for the user.
	 */
	int UserLastMod()
	{
		return mRecord.getInt(kRow_BaseInts, kCol_UserLastMod);
	}

	/**
	 * Set the category for this note.
	 */
	void Category(int aID)
	{
		mRecord.putInt(kRow_BaseInts, kCol_Category, aID);
		UpdateDataStore();
	}

	/**
	 * Return the category for this note.
	 */
	int Category()
	{
		return mRecord.getInt(kRow_BaseInts, kCol_Category);
	}

	/**
	 * Set the flags for this note (see kFlag_IsInTrash).
	 */
	void Flags(int someFlags)
	{
		mRecord.putInt(kRow_BaseInts, kCol_Flags, someFlags);
		UpdateDataStore();
	}

	/**
	 * Return the flags for this note (see kFlag_IsInTrash).
	 */
	int Flags()
	{
		return mRecord.getInt(kRow_BaseInts, kCol_Flags);
	}

	/**
	 * Set the body/string for this note.
	 */
	void Body(String aStr)
	{
		mRecord.putString(kRow_Body, kCol_Body, aStr);
		UpdateDataStore();
	}

	/**
	 * Return the body/string for this note.
	 */
	String Body()
	{
		String theValue = mRecord.getString(kRow_Body, kCol_Body);
		// A missing body reads as "", so sorting and streaming never see null.
		return (theValue == null ? "" : theValue);
	}

// SyncObject modifications

	/*
	 * Touch the device modification date and copy it into the DataRecord.
 	 */
	public void touchDeviceMod()
	{
		super.touchDeviceMod();
		// super updates mDeviceLastMod; this copies the new value into the DataRecord.
		DeviceLastMod(mDeviceLastMod);
	}

	/*
	 * Touch the receiver (Device/User counts). Always sets both kinds of dates in the
	 * receiver's fields AND the DataRecord.
 	 */
	public final void Touch()
	{
		touchDeviceMod();
		UserLastMod(new Date().getUnixTimeGMT());
		UpdateDataStore();
	}

	/**
	 * Return the most recent modification time for the user as a Date.
	 */
	public Date GetModDate()
	{
		return new Date(UserLastMod());
	}

// Framework

	final void InTrash(boolean aBool)
	{
		int i = Flags();
		// Only bit kFlag_IsInTrash changes and the other bits are kept. For example, flags 6
		// become 7, and clearing gives 6 again.
		if (aBool) i |= kFlag_IsInTrash;
		else i &= ~kFlag_IsInTrash;
		Flags(i);
	}

	final boolean InTrash()
	{
		return ((Flags() & kFlag_IsInTrash) != 0);
	}

	final void IsOpen(boolean aBool)
	{
		if (aBool) mAppFlags |= kAppFlag_IsOpen;
		else mAppFlags &= ~kAppFlag_IsOpen;
	}

	final boolean IsOpen()
	{
		return ((mAppFlags & kAppFlag_IsOpen) != 0);
	}

	final void NeedsUpdate(boolean aBool)
	{
		if (aBool) mAppFlags |= kAppFlag_NeedsUpdate;
		else mAppFlags &= ~kAppFlag_NeedsUpdate;
	}

	final boolean NeedsUpdate()
	{
		return ((mAppFlags & kAppFlag_NeedsUpdate) != 0);
	}

	final void IsPendingSave(boolean aBool)
	{
		if (aBool) mAppFlags |= kAppFlag_PendingSave;
		else mAppFlags &= ~kAppFlag_PendingSave;
	}

	final boolean IsPendingSave()
	{
		return ((mAppFlags & kAppFlag_PendingSave) != 0);
	}

// GMF Interface

	/**
	 * Add the receiver to the DataStore. Never checks for dups.
	 */
	void AddToDataStore()
	{
		// Once mIndex is set, every setter writes through to this slot via UpdateDataStore.
		mIndex = mDataStore.addRecord(mRecord.mData, 0, mUID);
	}

	/*
	 * Remove the receiver from the DataStore, and mark receiver as not added to the DataStore.
 	 */
	void RemoveFromDataStore()
	{
		// The -1 guard makes a second removal do nothing.
		if (mIndex != -1)
		{
			mDataStore.removeRecord(mIndex);
			mIndex  = -1;
		}
	}

	/*
	 * Write the receiver's data to the DataStore if it has been added.
 	 */
	void UpdateDataStore()
	{
		// Until AddToDataStore runs, setters change only mRecord.
		if (mIndex != -1)
			mDataStore.setRecordData(mIndex, mRecord.mData);
	}

// Initialization

	private final void initFields()
	{
		// Set before the DataRecord exists, so the constructor's setters do not write to the
		// store.
		mIndex = -1;
	} // initFields

// Construction

	/**
	 * Construct and setup a new NoteRecord object. Creates a DataRecord.
	 */
	public NoteRecord()
	{
		initFields();
		// mRecord must exist before UID, Body and Touch, which all write into it.
		mRecord  = new DataRecord(kCount_Rows);
		UID(mUID);
		Body("");
		Touch();
	} // NoteRecord

	/**
	 * Construct a NoteRecord from existing DataStore record data at the given index.
	 */
	public NoteRecord(int anIndex, byte[] aBuf)
	{
		initFields();
		// The caller's index ties this object to an existing store slot, so later setters
		// overwrite that slot.
		mIndex = anIndex;
		mRecord  = new DataRecord(aBuf, kCount_Rows);
		// Load the SyncObject fields from the record so the two copies start out equal.
		mUID = UID();
		mDeviceLastMod = DeviceLastMod();
		mServiceLastMod = ServiceLastMod();
	} // NoteRecord

} // class NoteRecord
