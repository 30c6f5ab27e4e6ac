/*
 * Wraps one to-do item in a DataRecord grid: integer fields in row 0, title and notes in row 1,
 * repeat settings in row 2, and reminders in the parallel rows 3 and 4. It mirrors that grid into
 * the shared static mDataStore. Most setters write their cell and then call UpdateDataStore, which
 * pushes the whole byte array to slot mIndex. While mIndex is -1, before AddToDataStore or after
 * RemoveFromDataStore, writes stay local. As a SyncObject it also writes and reads itself in a
 * fixed field order, and keeps mUID, mDeviceLastMod and mServiceLastMod equal to their cells.
 * Trash, done and repeated state are bits in the flags cell, while an in-memory needs-update bit
 * lives in mAppFlags for the list view.
 */
package apps.todo;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;

import java.io.IOException;

public class TodoRecord extends SyncObject implements Storable, Resources
{
    //  instance data
    //  ======================================================================
    DataRecord  mRecord;

                                        //  this is the index in the appropriate
                                        //  datastore.
    int         mIndex;
    /**
     * Held only in memory; it is never written into mRecord or the sync stream.
     */
    short       mAppFlags;

    //  main data fields
    //  ======================================================================
    static final int kRow_BaseInts      = 0;

        /**
         * This cell holds the bit mask built from the kFlag values below.
         */
        static final int kCol_Flags             = 0;

                    /**
                     * The bits are combined in one cell; for example, a record that is both in the
                     * trash and done has flags 1 | 2 = 3.
                     */
                    protected static final int kFlag_InTrash          = (1<<0);
                    protected static final int kFlag_IsDone           = (1<<1);
                    protected static final int kFlag_WasEverRepeated  = (1<<2);

        static final int kCol_Icon              = 1;
        static final int kCol_Category          = 3;
        static final int kCol_TimeZone          = 4;    // not currently used
        static final int kCol_DueDate           = 6;
        static final int kCol_ServiceLastMod    = 7;
        static final int kCol_DeviceLastMod     = 8;
        static final int kCol_UID               = 9;
        static final int kCol_Priority          = 10;
        
    /**
     * Row 1 holds the two strings, notes in column 0 and title in column 1.
     */
    static final int kRow_BaseStrings   = 1;

        static final int kCol_Notes             = 0;
        static final int kCol_Title             = 1;

    static final int kRow_Repeat        = 2;

        static final int kCol_RepeatEndTime     = 0;
        static final int kCol_RepeatWeekDays    = 1;
        static final int kCol_RepeatInterval    = 2;
        static final int kCol_RepeatPrimary     = 3;
        static final int kCol_RepeatType        = 4;
        
    /**
     * Reminders are stored column-wise: column i of this row and column i of the next row together
     * form reminder i.
     */
    static final int kRow_ReminderType          = 3;
    static final int kRow_ReminderSecondsPrior  = 4;

    //  number of rows in the data record
    static final int kCount_Rows                = 5;

    /**
     * This bit lives in mAppFlags, not in the record, so setting it never touches the store.
     */
    protected static final int kAppFlag_NeedsUpdate   = (1<<0);

    //  ======================================================================
    //  Misc member fns
    //  ======================================================================

    public final void Copy (TodoRecord todo)
    {
        // Only the timestamp fields are set here; their cells arrive with the byte copy below.
        mDeviceLastMod = todo.mDeviceLastMod;
        mServiceLastMod = todo.mServiceLastMod;

        byte[] dataToCopy = todo.mRecord.mData;
        
        // A fresh array is used so that later edits to either record do not change the other one's
        // bytes.
        mRecord.mData = new byte[dataToCopy.length];
        System.arraycopy (dataToCopy, 0, mRecord.mData, 0, dataToCopy.length);

        // The byte copy brought over the source's UID cell, so this line rewrites it with this
        // object's own mUID and keeps its identity.
        UID (mUID);

        UpdateDataStore ();
    }

    public void update (SyncObject so)
    {
        try
        {
            super.update (so);
            TodoRecord  tr = (TodoRecord)so;
            // Unlike Copy, this shares the other record's DataRecord object rather than copying
            // its bytes.
            this.mRecord = tr.mRecord;
            UpdateDataStore ();
        }
        catch (Exception e) {}
    }

    public void updateUID (int uid)
    {
        UID (uid);
    }

    public void updateServiceLastMod (int lastMod)
    {
        ServiceLastMod (lastMod);
    }

    public int getClassID ()
    {
        return 35;
    }

    public int getClassVersion ()
    {
        return Todo.mProtocolVersion;
    }

    public TodoRecord CreateRepeatTodo ()
    {
        return null;
    }

    //  Storable routines
    //  ======================================================================
    public void writeToStream (ObjectOutputStream stream) throws IOException  
    {
        short                   intVal;
        int                     protocolVersion;

        // The version decides below whether the priority field is written.
        protocolVersion = Todo.mProtocolVersion;

        // Base fields go first because readFromStream calls super.readFromStream first; the two
        // methods must keep the same field order.
        super.writeToStream (stream);

        //  It is important that this next field be empty
        //  ==================================================
        intVal = 0;
        // This placeholder short is read back by readFromStream into reminderCount and then
        // overwritten.
        stream.writeShort (intVal);

        // Cells are ints but are written as shorts, so any value outside the short range loses its
        // upper bits.
        intVal = (short)Flags ();
        stream.writeShort (intVal);

        stream.writeInt (DueDate ());

        intVal = (short)Category ();
        stream.writeShort (intVal);

        stream.writeString (Title ());
        stream.writeString (Notes ());

        intVal = (short)RepeatType ();
        stream.writeShort (intVal);

        intVal = (short)RepeatPrimary ();
        stream.writeShort (intVal);

        intVal = (short)RepeatInterval ();
        stream.writeShort (intVal);

        intVal = (short)RepeatWeekDays ();
        stream.writeShort (intVal);

        stream.writeInt (RepeatEndTime ());

        // Priority is present only above version 1; readFromStream tests its own protocolVersion
        // argument, so both sides must agree for the fields after this to line up.
        if (protocolVersion > 1)
        {
            intVal = (short)GetPriority ();
            stream.writeShort (intVal);
        }

        intVal = 0;

        // The reminder count is always written as zero, so a reader of this output runs no
        // reminder loop.
        stream.writeShort (intVal);

        //  series of reminders
        //  ======================================================================
        //  Currently not handled at all.
    }

    public void readFromStream (ObjectInputStream stream, int protocolVersion) throws IOException, ObjectFormatException 
    {
        short           reminderCount;
        Date            dueDate;

        super.readFromStream (stream, protocolVersion);  // this sets the UID etc.
        // These calls copy the base-class fields that super just read back into their cells, so
        // the fields and the record agree.
        UID (mUID);
        DeviceLastMod (mDeviceLastMod);
        ServiceLastMod (mServiceLastMod);

        // Consumes the leading zero short written by writeToStream.
        reminderCount = stream.readShort ();    // unused leading field

        // Each setter calls UpdateDataStore, so a stored record is rewritten once for every field
        // read.
        Flags (stream.readShort ());
        DueDate (stream.readInt ());
        Category (stream.readShort ());

        Title (stream.readString ());          //  Title
        Notes (stream.readString ());          //  Notes

        RepeatType (stream.readShort ());
        RepeatPrimary (stream.readShort ());
        RepeatInterval (stream.readShort ());
        RepeatWeekDays (stream.readShort ());

        RepeatEndTime (stream.readInt ());

        if (protocolVersion > 1)
        {
            SetPriority (stream.readShort ());
        }

        //  if any reminders, add them
        //  ======================================================================
        reminderCount = stream.readShort ();

        // Each reminder is a short type followed by an int of seconds; a zero or negative count
        // reads nothing more.
        if (reminderCount > 0)
        {
            int     reminderType;
            int     prior;

            for (int i = 0 ; i < reminderCount ; i++)
            {
                reminderType = stream.readShort ();
                prior = stream.readInt ();

                // AddReminder appends at the next free column, so reminders keep their stream
                // order.
                AddReminder (reminderType, prior);
            }
        }

        //  a due date whose time is exactly zero is moved back by one second
        dueDate = GetDueDate ();
        if (dueDate != null && dueDate.getTime () == 0)
        {
            DueDate (DueDate () - 1);
        }

        //  redraw the todo window
        Todo.mMe.mTodoWindow.invalidate();
    }

    //  SyncObject implementation
    //  ======================================================================
    void UID (int uid)
    {
        mUID = uid;         // keep in sync
        mRecord.putInt (kRow_BaseInts, kCol_UID, uid);

        UpdateDataStore ();
    }

    /**
     * The value comes from the cell, not from mUID, although UID(int) keeps the two equal.
     */
    int UID ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_UID);
    }
    
    void DeviceLastMod (int deviceLastMod)
    {
        mDeviceLastMod = deviceLastMod;     // keep in sync
        mRecord.putInt (kRow_BaseInts, kCol_DeviceLastMod, deviceLastMod);

        UpdateDataStore ();
    }

    int DeviceLastMod ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_DeviceLastMod);
    }
    
    void ServiceLastMod (int serviceLastMod)
    {
        mServiceLastMod = serviceLastMod;   // keep in sync
        mRecord.putInt (kRow_BaseInts, kCol_ServiceLastMod, serviceLastMod);

        UpdateDataStore ();
    }
    
    int ServiceLastMod ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_ServiceLastMod);
    }
    
    /**
     * After the base class touches the modification time, this copies mDeviceLastMod into its cell
     * and the store.
     */
    public void touchDeviceMod ()
    {
        super.touchDeviceMod ();
        DeviceLastMod (mDeviceLastMod);
    }

    /**
     * A raw seconds value; GetDueDate treats zero or a negative value as no due date.
     */
    public int DueDate ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_DueDate);
        //  returns seconds from epoch
    }
    
    //  This will be second specific, and not day specific.
    void DueDate (int inSeconds)
    {
        mRecord.putInt (kRow_BaseInts, kCol_DueDate, inSeconds);
        UpdateDataStore ();
    }

    public int GetPriority ()
    {
        // Values outside 0..4 read as 2; for example, a stored 7 returns 2. The cell itself is
        // left unchanged.
        int pri = mRecord.getInt (kRow_BaseInts, kCol_Priority);

        if (pri > 4 || pri < 0)
        {
            pri = 2;
        }
        
        return pri;
    }

    void SetPriority (int pri)
    {
        mRecord.putInt (kRow_BaseInts, kCol_Priority, pri);
        UpdateDataStore ();
    }

    void Category (int cat)
    {
        mRecord.putInt (kRow_BaseInts, kCol_Category, cat);
        UpdateDataStore ();
    }

    int Category ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_Category);
    }

    public int Flags ()
    {
        return mRecord.getInt (kRow_BaseInts, kCol_Flags);
    }
    
    void Flags (int flags)
    {
        mRecord.putInt (kRow_BaseInts, kCol_Flags, flags);
        UpdateDataStore ();
    }

    public final String Title ()
    {
        return mRecord.getString (kRow_BaseStrings, kCol_Title);
    }

    public final void Title (String title)
    {
        mRecord.putString (kRow_BaseStrings, kCol_Title, title);
        UpdateDataStore ();
    }

    public final String Notes ()
    {
        return mRecord.getString (kRow_BaseStrings, kCol_Notes);
    }

    public final void Notes (String notes)
    {
        mRecord.putString (kRow_BaseStrings, kCol_Notes, notes);
        UpdateDataStore ();
    }

    final void InTrash (boolean inTrash)
    {
        int flags;

        flags = Flags ();
        // Only bit 0 changes; for example, flags 2 with inTrash true become 3, and with false stay
        // 2.
        flags = (inTrash ? (flags | kFlag_InTrash) : (flags & ~kFlag_InTrash));
        Flags (flags);
    }

    final boolean InTrash ()
    {
        return ((Flags () & kFlag_InTrash) != 0);
    }

    final void IsDone (boolean isDone)
    {
        int flags;

        flags = Flags ();
        flags = (isDone ? (flags | kFlag_IsDone) : (flags & ~kFlag_IsDone));
        Flags (flags);
    }

    final boolean IsDone ()
    {
        return ((Flags () & kFlag_IsDone) != 0);
    }
    
    final void WasEverRepeated (boolean b)
    {
        int flags;

        flags = Flags ();
        flags = (b ? (flags | kFlag_WasEverRepeated) : (flags & ~kFlag_WasEverRepeated));
        Flags (flags);
    }

    final boolean WasEverRepeated ()
    {
        return ((Flags () & kFlag_WasEverRepeated) != 0);
    }

    //  Due Date
    //  ======================================================================
    public void SetDueDate (Date date)
    {
        // Stores getUnixTimeGMT of the date, which is read back by DueDate().
        DueDate (date.getUnixTimeGMT());
    }

    public Date GetDueDate ()
    {
        int due = DueDate ();
        
        // A due value of 0 or below yields null, which callers use as "no due date".
        if (due > 0)
        {
            return new Date (due);
        }
        else
        {
            return null;
        }
    }

    public final String GetDueDateString ()
    {
        String  dueDateString;
        Date    date = this.GetDueDate ();

        if (date != null)
        {
            // A day offset of -1, 0 or 1 becomes a word; any other offset, near or far, shows the
            // short date plus "/" plus the short year.
            int     days = date.getDaysBetween (new Date ());
            
            switch (days)
            {
                case -1:
                    dueDateString = Todo.kStrYesterday;
                    break;
                case 0:
                    dueDateString = Todo.kStrToday;
                    break;
                case 1:
                    dueDateString = Todo.kStrTomorrow;
                    break;
                default:
                    dueDateString = date.getShortestDateString () + "/" + date.getShortYearString ();
                    break;
            }
        }
        else
        {
            dueDateString = "-    ";       // empty space to impel centering
        }
        
        return dueDateString;
    }

    //  Repeat Support
    //  ======================================================================

    boolean IsRepeating ()
    {
        // Type 0 means not repeating; both the default constructor and ClearRepeat store 0.
        return (RepeatType () != 0);
    }

    public int RepeatType ()
    {
        return mRecord.getInt (kRow_Repeat, kCol_RepeatType);
    }

    void RepeatType (int type)
    {
        mRecord.putInt (kRow_Repeat, kCol_RepeatType, type);

        UpdateDataStore ();
    }

    public int RepeatPrimary ()
    {
        return mRecord.getInt (kRow_Repeat, kCol_RepeatPrimary);
    }

    void RepeatPrimary (int val)
    {
        mRecord.putInt (kRow_Repeat, kCol_RepeatPrimary, val);

        UpdateDataStore ();
    }

    public int RepeatInterval ()
    {
        return mRecord.getInt (kRow_Repeat, kCol_RepeatInterval);
    }

    void RepeatInterval (int val)
    {
        mRecord.putInt (kRow_Repeat, kCol_RepeatInterval, val);

        UpdateDataStore ();
    }

    public int RepeatWeekDays ()
    {
        return mRecord.getInt (kRow_Repeat, kCol_RepeatWeekDays);
    }

    void RepeatWeekDays (int val)
    {
        mRecord.putInt (kRow_Repeat, kCol_RepeatWeekDays, val);

        UpdateDataStore ();
    }

    public int RepeatEndTime ()
    {
        return mRecord.getInt (kRow_Repeat, kCol_RepeatEndTime);
    }

    void RepeatEndTime (int val)
    {
        mRecord.putInt (kRow_Repeat, kCol_RepeatEndTime, val);

        UpdateDataStore ();
    }

    public boolean IsRepeatForever ()
    {
        // An end time of -1 marks an endless repeat; the default constructor and ClearRepeat set
        // it.
        return (RepeatEndTime () == -1);
    }

    void ClearRepeat ()
    {
        // Each setter pushes to the store, so clearing performs five separate writes.
        RepeatType (0);
        RepeatPrimary (0);
        RepeatInterval (0);
        RepeatWeekDays (0);

        RepeatEndTime (-1);
    }

    //  Reminder Management
    //  ======================================================================
    public final void AddReminder (int reminderType, int secondsPrior)
    {
        int     col;

        // The column count of the type row is the next free column; with two reminders present,
        // the new one goes into column 2.
        col = mRecord.countColumns (kRow_ReminderType);

        mRecord.putInt (kRow_ReminderType, col, reminderType);
        // Both rows are written at the same column so that the type and seconds pairs stay
        // aligned.
        mRecord.putInt (kRow_ReminderSecondsPrior, col, secondsPrior);

        UpdateDataStore ();
    }

    public final void RemoveReminder (int index)
    {
        mRecord.clearRowInt (kRow_ReminderType);
        mRecord.clearRowInt (kRow_ReminderSecondsPrior);

        UpdateDataStore ();
    }
    
    void ClearReminders ()
    {
        // The stored copy keeps the old reminders until some later call runs UpdateDataStore.
        mRecord.clearRowInt (kRow_ReminderType);
        mRecord.clearRowInt (kRow_ReminderSecondsPrior);

        //  does not call UpdateDataStore ()
    }

    public boolean EqualsReminders (TodoRecord otherOne)
    {
        boolean     equalsReminders = true;

        //  compare the reminders of two records.  They are equal if both
        //  have no reminders, or if they have an equal number that match
        //  each other.
        int         reminders1 = this.ReminderCount ();
        int         reminders2 = otherOne.ReminderCount ();
        
        if (reminders1 > 0 && reminders2 > 0)
        {
            //  They both have reminders. So we compare them.
            if (reminders1 != reminders2)
            {
                //  different number of reminders. Not equal!
                equalsReminders = false;
            }
            else
            {
                // Reminders are compared pairwise by column, so the same reminders in a different
                // order count as unequal.
                for (int i = 0 ; i < reminders1 ; i++)
                {
                    if (this.ReminderType (i) != otherOne.ReminderType (i))
                    {
                        equalsReminders = false;
                        break;
                    }

                    if (this.ReminderSecondsPrior (i) != otherOne.ReminderSecondsPrior (i))
                    {
                        equalsReminders = false;
                        break;
                    }
                }
            }
        }
        else if (reminders1 != reminders2)
        {
            //  one of them has reminders, the other doesn't. Not Equal!
            equalsReminders = false;
        }
        
        return equalsReminders;
    }

    public int ReminderType (int which)
    {
        return mRecord.getInt (kRow_ReminderType, which);
    }

    public int ReminderSecondsPrior (int which)
    {
        return mRecord.getInt (kRow_ReminderSecondsPrior, which);
    }

    public int ReminderCount ()
    {
        // The count is taken from the type row alone; AddReminder keeps the seconds row the same
        // length.
        return mRecord.countColumns (kRow_ReminderType);
    }

    //  Datastore Management
    //  ======================================================================
    final void NeedsUpdate (boolean b)
    {
        // Sets or clears bit 0 of mAppFlags only; nothing is written to the record or the store.
        mAppFlags = (b ? (short)(mAppFlags | kAppFlag_NeedsUpdate) : (short)(mAppFlags & ~kAppFlag_NeedsUpdate));
    }

    final boolean NeedsUpdate ()
    {
        return ((mAppFlags & kAppFlag_NeedsUpdate) != 0);
    }

    void AddToDataStore () 
    { 
        // The store returns the slot index, which is kept so that later setters can overwrite this
        // record in place.
        mIndex = mDataStore.addRecord (mRecord.mData, 0, mUID);
    }

    void RemoveFromDataStore () 
    { 
        // The -1 guard makes a second removal do nothing.
        if (mIndex != -1)
        {
            mDataStore.removeRecord (mIndex);

            mIndex = -1;
        }
    }

    void UpdateDataStore ()
    {
        if (mIndex != -1)
        {
            // The whole byte array is rewritten on each call, not just the changed cell.
            mDataStore.setRecordData (mIndex, mRecord.mData);
        }
    }

    //  Constructors
    //  ======================================================================
    private final void initFields ()
    {
        mIndex = -1;    // illegal
            
    }
    
    public TodoRecord ()
    {
        initFields ();
        // Starts from an empty five-row record; mIndex is still -1, so the writes below stay
        // local.
        mRecord = new DataRecord (kCount_Rows);

        // Copies the base-class mUID into the UID cell.
        UID (mUID);
        touchDeviceMod ();

        // The defaults are not repeating and no end time.
        RepeatType (0);
        RepeatEndTime (-1);     // end time of "forever"
    }

    public TodoRecord (int index, byte[] data)
    {
        initFields ();
        mIndex = index;
        // Wraps bytes already held in the store at index; no setter runs, so the store is not
        // rewritten.
        mRecord = new DataRecord (data, kCount_Rows);

        //  grab ivars that we need
        mUID = UID ();
        // The sync fields are loaded from the cells so that they match the stored bytes.
        mDeviceLastMod = DeviceLastMod ();
        mServiceLastMod = ServiceLastMod ();
    }
    
    public TodoRecord (String title)
    {
        // Default initialization runs first so that the title is written into a fully set-up
        // record.
        this ();
        
        Title (title);
    }
    
    //  copy constructor
    public TodoRecord (TodoRecord todo)
    {
        // Copy then replaces the fresh bytes with the source's bytes while keeping this object's
        // UID.
        this ();
        
        Copy (todo);
    }
    
    //  static class members
    //  ======================================================================
    static DataStore    mDataStore;
}
