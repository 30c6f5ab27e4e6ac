/*
 * Wraps one calendar event whose fields live in a DataRecord grid of int and string rows. The
 * record's bytes are mirrored into the shared static DataStore whenever the event has a store
 * slot. Every setter writes its column and then calls UpdateDataStore, so a stored event stays in
 * step with its store slot after each change. The start time is kept in GMT in the record and
 * cached as a local time for sorting and reminder checks. Occurrences of a repeating series are
 * copies that point back at their root event. writeToStream and readFromStream carry the same
 * fields in a fixed order for sync.
 */
package apps.calendar;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.internal.Date;
import danger.internal.TimeZone;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;

import java.io.IOException;

public class EventRecord extends SyncObject implements Comparable, Storable {
    
    
    /**
     * Row and column indexes into the DataRecord grid. Row 0 holds the fixed integer fields, each
     * under its own column number, so renumbering a column changes where already stored records
     * are read from.
     */
    static final int kRow_BaseInts          = 0;
    static final int   kCol_Flags           = 0;
    static final int   kCol_Icon            = 1;
    static final int   kCol_Type            = 2;
    static final int   kCol_Category        = 3;
    static final int   kCol_TimeZone        = 4;    // zone id
    static final int   kCol_Duration        = 5;
    static final int   kCol_StartTime       = 6;
    static final int   kCol_ServiceLastMod  = 7;
    static final int   kCol_DeviceLastMod   = 8;
    static final int   kCol_UID             = 9;
    
    static final int kRow_BaseStrings       = 1;            // strings
    static final int   kCol_Notes           = 0;
    static final int   kCol_Title           = 1;
    static final int   kCol_Location        = 2;

    /**
     * The repeat row holds the rule that GetDateRepeater and SetDateRepeater move to and from a
     * DateRepeater. EqualsRepeat compares exactly these five columns.
     */
    static final int kRow_Repeat            = 2;            // ints
    static final int   kCol_RepeatEndTime       = 0;        // GMT time
    static final int   kCol_RepeatWeekDays      = 1;
    static final int   kCol_RepeatInterval      = 2;
    static final int   kCol_RepeatPrimary       = 3;
    static final int   kCol_RepeatType          = 4;
    
    /**
     * A row of varying length with one int per exception, appended at index count by
     * AddRepeatException.
     */
    static final int kRow_RepeatExceptions  = 3;            // ints
      
    /**
     * The two reminder rows are parallel: column i of each describes the same reminder.
     * ReminderCount counts only the type row.
     */
    static final int kRow_ReminderType          = 4;        // ints
    static final int kRow_ReminderSecondsPrior  = 5;        // ints
    
    /**
     * Passed to every DataRecord constructor here, so it must stay above the highest row index.
     */
    static final int kCount_Rows            = 6;
    
    /**
     * Shared by all instances. It must be assigned before AddToDataStore, RemoveFromDataStore or
     * any setter runs on an event whose mIndex is not -1.
     */
    static DataStore mDataStore = null;
    /**
     * Scratch date shared by all instances and reused by UpdateLocalTime, so each call overwrites
     * what the previous call left in it.
     */
    static Date mLocalDate = null;

    /**
     * Scratch repeater and dates for GetNextReminderDue, shared by all instances and refilled on
     * every call instead of being allocated each time.
     */
    static DateRepeater mReminderRepeater = null;
    static Date mReminderStartDate = null;
    static Date mReminderRepeatDate = null;
    static Date mReminderRepeatEndDate = null;

    /**
     * Bit in the Flags column read and written by InTrash. The other bits are left as they are.
     */
    static final int kFlag_IsInTrash        = 0x0001;
    
    public static final int kType_TimedEvent    = 0,
                            kType_Task          = 1,
                            kType_AllDay        = 2;

    /**
     * Null for a root event. CreateRepeatEvent sets it on an occurrence to the event the
     * occurrence came from, and the root-UID methods compare through it.
     */
    EventRecord     mRootEvent;
    DataRecord      mRecord;
    /**
     * Cached copy of the Duration column, kept in step by the Duration setter, Copy, update and
     * the buffer constructor.
     */
    int             mDuration;
    /**
     * Start time converted with the event's zone. It is recomputed by UpdateLocalTime whenever the
     * start or zone column changes, and is used for sorting and for reminders.
     */
    int             mStartTimeLocal;
    /**
     * Slot of this event in mDataStore, or -1 while it is not stored. UpdateDataStore writes
     * through only when it is not -1.
     */
    int             mIndex;
    
    /**
     * Orders by local start, then puts the shorter duration first. For example, two events at the
     * same start with durations 1800 and 3600 compare as -1. Equal start and duration give 0 even
     * for different events, and a non-EventRecord argument throws ClassCastException.
     */
    public int compareTo(Object obj) {
        EventRecord other = (EventRecord)obj;
        if (mStartTimeLocal < other.mStartTimeLocal)
            return -1;
        if (mStartTimeLocal > other.mStartTimeLocal)
            return 1;
        if (mDuration < other.mDuration)
            return -1;
        if (mDuration > other.mDuration)
            return 1;
        return 0;
    }
    
    //-------------------------------------------------------------------------
    //  Local time
    //  This keeps 'mStartTimeLocal' up to date with the start time
    //  as adjusted by the TimeZone info.
    //-------------------------------------------------------------------------
    void UpdateLocalTime() {
        // Reuses the shared date once it exists, so only the first call allocates.
        Date date = mLocalDate;
        // A zone id that getTimeZone cannot resolve yields null, and the device default zone is
        // used instead. Every start and end date method uses the same fallback.
        danger.internal.TimeZone tz = danger.internal.TimeZone.getTimeZone(TimeZone());
        if (tz == null)
            tz = danger.internal.TimeZone.getDefault();
        int t = mRecord.getInt(kRow_BaseInts, kCol_StartTime);
        if (date != null) {
            date.setTimeZone(tz);
            date.setUnixTimeGMT(t);
        }
        else {
            date = new Date(t, tz);
            mLocalDate = date;
        }
        mStartTimeLocal = date.getUnixTimeLocal();
    }
    
    /**
     * Adopts another copy's data. The DataRecord object itself is assigned, not duplicated, so
     * later edits through either event reach the same record. Any exception, including a failed
     * cast, is swallowed and can leave this event partly updated.
     */
    public void update(SyncObject otherUpdateObj) {
        try {
            super.update(otherUpdateObj);
            EventRecord other = (EventRecord)otherUpdateObj;
            mRecord = other.mRecord;
            mStartTimeLocal = other.mStartTimeLocal;
            mDuration = other.mDuration;
            // Pushes the adopted bytes into this event's own store slot, if it has one.
            UpdateDataStore();
        }
        catch (Exception e) {
        }
    }

    /**
     * Routes UID changes through the setter so the record column and the store slot change
     * together with the field.
     */
    public void updateUID(int uid) {
        UID(uid);
    }
        
    public void updateServiceLastMod(int serviceLastMod) {
        ServiceLastMod(serviceLastMod);
    }
    
    public int getClassID() {
        return 31;
    }
    
    public int getClassVersion() {
        // Streams are written with this version. readFromStream checks streamVersion for Location
        // the same way writeToStream checks this value.
        return Calendar.mProtocolVersion;
    }
    
    //-------------------------------------------------------------------------
    //  Copy()
    //  Copy other event into this one
    //-------------------------------------------------------------------------
    public final void Copy(EventRecord other) {
        // Makes this event a full copy of other, keeping this event's own UID and store slot.
        mDeviceLastMod = other.mDeviceLastMod;
        mServiceLastMod = other.mServiceLastMod;
        // Stops this event from becoming its own root when an occurrence is copied back onto its
        // root.
        if (other.mRootEvent != this)
            mRootEvent = other.mRootEvent;
        // A fresh array is made, so later edits on either event do not show in the other.
        byte[] src = other.mRecord.mData;
        mRecord.mData = new byte[src.length];
        System.arraycopy(src, 0, mRecord.mData, 0, src.length);
        // The copied bytes carry the other event's UID column. This call writes this event's own
        // UID back into it, so the copy keeps its identity.
        UID(mUID);
        // The local start is copied rather than recomputed, because the start and zone columns it
        // depends on were copied with the bytes.
        mStartTimeLocal = other.mStartTimeLocal;
        mDuration = other.mDuration;
        UpdateDataStore();
    }
    
    /**
     * The copy constructor takes every column, so the occurrence shares title, zone, duration,
     * reminders and repeat rule with this event. Only its start is replaced with the given date.
     */
    public EventRecord CreateRepeatEvent(Date date) {
        EventRecord rep = new EventRecord(this);
        rep.StartTimeGMT(date.getUnixTimeGMT());
        // Set after the copy, overriding whatever Copy took from this event, so the occurrence
        // always points at this event.
        rep.mRootEvent = this;
        return rep;
    }
    
    //-------------------------------------------------------------------------
    //
    // Storable support
    //
    //  Whenever we modify this method, we want to be able to support old
    //  versions of the data in the SD/PDA.  So, check the streamVersion
    //  parameter to tell whether to save/read different types of data.
    //
    //-------------------------------------------------------------------------
    public void writeToStream(ObjectOutputStream stream) throws IOException {
        // The base class writes its part first, and readFromStream reads back in this same order.
        super.writeToStream(stream);
        
        // Most values are narrowed to short, so they survive a round trip only within -32768 to
        // 32767. Start time, duration, repeat end and exception times stay full ints.
        stream.writeShort((short)Type());                   // 1 short
        stream.writeShort((short)Icon());                   // 1 short
        stream.writeInt(StartTimeGMT());                    // 1 int
        stream.writeShort((short)TimeZone());               // 1 short
        stream.writeInt(Duration());                        // 1 int
        stream.writeShort((short)Category());               // 1 short
        stream.writeString(Title());                        // string
        stream.writeString(Notes());                        // string
        stream.writeShort((short)Flags());                  // 1 short
        stream.writeShort((short)RepeatType());             // 1 short
        stream.writeShort((short)RepeatPrimary());          // 1 short
        stream.writeShort((short)RepeatInterval());         // 1 short
        stream.writeShort((short)RepeatWeekDays());         // 1 short
        stream.writeInt(RepeatEndTimeGMT());                // 1 int
        // Location is present only for protocol versions above 1, and readFromStream skips it
        // under the same condition.
        if (Calendar.mProtocolVersion > 1) {
            stream.writeString(Location());                 // string
        }
        int count = RepeatExceptionCount();                 // 1 short to indicate # repeat exceptions
        stream.writeShort((short)count);
        if (count > 0) {
            for (int i=0; i < count; i++) {                 // one int per repeat exception
                stream.writeInt(RepeatExceptions(i));
            }
        }
        count = ReminderCount();
        stream.writeShort((short)count);                     // 1 short for count of reminders,
        if (count > 0) {
            for (int i=0; i < count; i++) {                 // one short and one int per reminder,
                stream.writeShort((short)ReminderType(i));
                stream.writeInt(ReminderSecondsPrior(i));
            }
        }
        // Here is where we would add the next non zero sized property.
        // A short 0 marks a zero sized property.
        stream.writeShort((short)0);
    }
    
    //-------------------------------------------------------------------------
    //  Reads the fields in the order writeToStream writes them
    //-------------------------------------------------------------------------
    public void readFromStream(ObjectInputStream stream, int streamVersion)
        throws IOException, ObjectFormatException
    {
        // The base class reads its part first. Its sync fields are then copied into the record
        // columns through the setters.
        super.readFromStream(stream, streamVersion);
        updateUID(mUID);
        DeviceLastMod(mDeviceLastMod);
        updateServiceLastMod(mServiceLastMod);
        Type(stream.readShort());                       // 1 short
        Icon(stream.readShort());                       // 1 short
        // StartTimeGMT computes local time with whatever zone is set at this point. The TimeZone
        // call below recomputes it with the stream's zone, so the final mStartTimeLocal uses the
        // zone that was read.
        StartTimeGMT(stream.readInt());                 // 1 int
        short tz = stream.readShort();                  // 1 short
        if (tz == 0)
            tz = 5;     // zone 0 is read as zone 5
        TimeZone(tz);
        Duration(stream.readInt());                     // 1 int
        Category(stream.readShort());                   // 1 short
        Title(stream.readString());                     // string
        Notes(stream.readString());                     // string
        Flags(stream.readShort());                      // 1 short
        RepeatType(stream.readShort());                 // 1 short
        RepeatPrimary(stream.readShort());              // 1 short
        RepeatInterval(stream.readShort());             // 1 short
        RepeatWeekDays(stream.readShort());             // 1 short
        RepeatEndTimeGMT(stream.readInt());             // 1 int
        if (streamVersion > 1) {
            Location(stream.readString());              // string
        }
        // Exceptions and reminders are appended after any entries the record already holds. A
        // freshly constructed event starts with both rows empty.
        int count = stream.readShort();                 // 1 short to indicate # repeat exceptions
        for (int i=0; i<count; i++) {
            AddRepeatException(stream.readInt());    // one int per repeat exception
        }
        count = stream.readShort();                     // 1 short for count of reminders
        if (count > 0) {
            for (int i=0; i < count; i++) {             // one short and one int per reminder
                // Java evaluates arguments left to right, so the type short is read before the
                // seconds int, matching the write order.
                AddReminder(stream.readShort(), stream.readInt());
            }
        }
        stream.readShort();      // ignore zero length property
    }
    
    /**
     * Compares uid with the UID of this event's root, or with this event's own UID when it is a
     * root. For example, an occurrence whose root has UID 7 matches 7.
     */
    public boolean EqualsRootUID(int uid) {
        if (mRootEvent == null)
            return mUID == uid;
        return mRootEvent.mUID == uid;
    }

    /**
     * Each side is reduced to its root UID before comparing. Two occurrences of one series
     * therefore match, and so does a series and one of its occurrences.
     */
    public boolean EqualsRootUID(EventRecord event) {

        if (mRootEvent == null) {
            if (event.mRootEvent == null)
                return mUID == event.mUID;
            return mUID == event.mRootEvent.mUID;
        }
        if (event.mRootEvent == null)
            return mRootEvent.mUID == event.mUID;
        return mRootEvent.mUID == event.mRootEvent.mUID;
    }
    
    //---------------------------------------------------------
    // Compare the reminder fields 
    // this: The new event which is being edited. 
    // event: The old event which has already been synced.
    //---------------------------------------------------------    
    public boolean EqualsReminders(EventRecord event) {
        // When both sides have reminders, the counts must match and entries are compared index by
        // index. So [type 0 lead 600, type 0 lead 1800] against the same pair in reverse order
        // gives false.
        int this_count = this.ReminderCount();
        int event_count = event.ReminderCount();
        if ((this_count > 0) && (event_count > 0)) {
            if (this_count != event_count)
                return false;
            for (int i=0; i< this_count; i++) {
                if (this.ReminderType(i) != event.ReminderType(i))
                    return false;
                if (this.ReminderSecondsPrior(i) != event.ReminderSecondsPrior(i))
                    return false;
            }
            return true;
        }
        else {
            // With at least one side empty, the result is true only when both are empty.
            if (this_count != event_count)
                return false;
            else 
                return true;
        }
    }
    
    //-----------------------------------------------------------------------------
    // Internal field accessors
    //-----------------------------------------------------------------------------
    
    void UID(int h) {
        // Both the field and the record column are written, so the sync layer and the stored bytes
        // agree. The getter below reads the column, not the field.
        mUID = h;
        mRecord.putInt(kRow_BaseInts, kCol_UID, h);
        UpdateDataStore();
    }
    
    int UID() {
        return mRecord.getInt(kRow_BaseInts, kCol_UID);
    }
    
    void DeviceLastMod(int t) {
        mDeviceLastMod = t;
        mRecord.putInt(kRow_BaseInts, kCol_DeviceLastMod, t);
        UpdateDataStore();
    }
    
    int DeviceLastMod() {
        return mRecord.getInt(kRow_BaseInts, kCol_DeviceLastMod);
    }
    
    void ServiceLastMod(int t) {
        mServiceLastMod = t;
        mRecord.putInt(kRow_BaseInts, kCol_ServiceLastMod, t);
        UpdateDataStore();
    }
    
    int ServiceLastMod() {
        return mRecord.getInt(kRow_BaseInts, kCol_ServiceLastMod);
    }
    
    public void touchDeviceMod() {
        // After the base class runs, the current mDeviceLastMod is written into the record column
        // and the store slot.
        super.touchDeviceMod();
        DeviceLastMod(mDeviceLastMod);
    }
    
    void Icon(int t) {
        mRecord.putInt(kRow_BaseInts, kCol_Icon, t);
        UpdateDataStore();
    }
    
    int Icon() {
        return mRecord.getInt(kRow_BaseInts, kCol_Icon);
    }
    
    void TimeZone(int t) {
        mRecord.putInt(kRow_BaseInts, kCol_TimeZone, t);
        // The local start depends on the zone, so it is recomputed before the bytes go to the
        // store.
        UpdateLocalTime();
        UpdateDataStore();
    }
    
    int TimeZone() {
        return mRecord.getInt(kRow_BaseInts, kCol_TimeZone);
    }
    
    void Type(int t) {
        mRecord.putInt(kRow_BaseInts, kCol_Type, t);
        UpdateDataStore();
    }
    
    int Type() {
        return mRecord.getInt(kRow_BaseInts, kCol_Type);
    }
    
    void Category(int cat) {
        mRecord.putInt(kRow_BaseInts, kCol_Category, cat);
        UpdateDataStore();
    }
    
    int Category() {
        return mRecord.getInt(kRow_BaseInts, kCol_Category);
    }
    
    public boolean IsRoot() {
        return mRootEvent == null;
    }
    
    /**
     * UID of the series root, or this event's own UID when it is a root.
     */
    public int RootEventID() {
        return (mRootEvent != null) ? mRootEvent.mUID : mUID;
    }
    
    int StartTimeLocal() {
        return mStartTimeLocal;
    }
    
    int StartTimeGMT() {
        return mRecord.getInt(kRow_BaseInts, kCol_StartTime);
    }
    
    void StartTimeGMT(int t) {
        mRecord.putInt(kRow_BaseInts, kCol_StartTime, t);
        // The local start is recomputed from the new GMT value before the store is updated.
        UpdateLocalTime();
        UpdateDataStore();
    }
    
    public Date StartDate() {
        danger.internal.TimeZone tz = danger.internal.TimeZone.getTimeZone(TimeZone());
        if (tz == null)
            tz = danger.internal.TimeZone.getDefault();
        // Allocates a new Date on every call. The overload below fills a caller's Date instead.
        return new Date(StartTimeGMT(), tz);
    }
    public void StartDate(Date date) {
        danger.internal.TimeZone tz = danger.internal.TimeZone.getTimeZone(TimeZone());
        if (tz == null)
            tz = danger.internal.TimeZone.getDefault();
        date.setTimeZone(tz);
        date.setUnixTimeGMT(StartTimeGMT());
    }
    
    public Date EndDate() {
        danger.internal.TimeZone tz = danger.internal.TimeZone.getTimeZone(TimeZone());
        if (tz == null)
            tz = danger.internal.TimeZone.getDefault();
        // The end is start plus duration. An all-day event ends one second earlier, so start 0
        // with duration 86400 gives 86399 rather than the next midnight.
        int endTime = mDuration;
        if (Type() == kType_AllDay)
            --endTime;
        return new Date(StartTimeGMT() + endTime, tz);
    }
    public void EndDate(Date date) {
        danger.internal.TimeZone tz = danger.internal.TimeZone.getTimeZone(TimeZone());
        if (tz == null)
            tz = danger.internal.TimeZone.getDefault();
        int endTime = mDuration;
        if (Type() == kType_AllDay)
            --endTime;
        date.setTimeZone(tz);
        date.setUnixTimeGMT(StartTimeGMT() + endTime);
    }
    
    /**
     * Returns the cached field, not the column.
     */
    public int Duration() {
        return mDuration;
    }
    
    void Duration(int dur) {
        mDuration = dur;
        mRecord.putInt(kRow_BaseInts, kCol_Duration, dur);
        UpdateDataStore();
    }
    
    
    public int Flags() {
        return mRecord.getInt(kRow_BaseInts, kCol_Flags);
    }
    
    void Flags(int flags) {
        mRecord.putInt(kRow_BaseInts, kCol_Flags, flags);
        UpdateDataStore();
    }
    
    public final String Title() {
        return mRecord.getString(kRow_BaseStrings, kCol_Title);
    }
    public final void Title(String s) {
        mRecord.putString(kRow_BaseStrings, kCol_Title, s);
        UpdateDataStore();
    }
    
    public final String Location() {
        return mRecord.getString(kRow_BaseStrings, kCol_Location);
    }
    
    public final void Location(String s) {
        mRecord.putString(kRow_BaseStrings, kCol_Location, s);
        UpdateDataStore();
    }
    
    public final String Notes() {
        return mRecord.getString(kRow_BaseStrings, kCol_Notes);
    }
    public final void Notes(String s) {
        mRecord.putString(kRow_BaseStrings, kCol_Notes, s);
        UpdateDataStore();
    }
    
    
    final void InTrash(boolean b) {
        int flags = Flags();
        // Sets or clears only bit 0x0001. For example, flags 0x0006 become 0x0007 when trashed and
        // 0x0006 again when restored.
        flags = b ? flags|kFlag_IsInTrash : flags&~kFlag_IsInTrash;
        Flags(flags);
    }
    final boolean InTrash() {
        return (Flags() & kFlag_IsInTrash) != 0;
    }
    
    
    void SetDateRepeater(DateRepeater repeater) {
        // Existing exceptions are dropped first, so the repeater's list replaces the stored one
        // instead of extending it.
        mRecord.clearRowInt(kRow_RepeatExceptions);
        RepeatType(repeater.mRepeatType);
        RepeatPrimary(repeater.mPrimary);
        RepeatInterval(repeater.mInterval);
        RepeatWeekDays(repeater.mWeekDays);
        RepeatEndTimeGMT(repeater.mRepeatEndRefTime);
        for (int i=0, e=repeater.mExceptionCount; i<e; i++)
            AddRepeatException(repeater.mExceptions[i]);
    }
    DateRepeater GetDateRepeater(DateRepeater repeater) {
        // The repeater is cleared first. Any exception while reading is swallowed, leaving it
        // partly filled, and the same object is returned either way.
        repeater.ClearRepeat();
        try {
            repeater.mRepeatType = RepeatType();
            repeater.mPrimary = RepeatPrimary();
            repeater.mInterval = RepeatInterval();
            repeater.mWeekDays = RepeatWeekDays();
            repeater.mRepeatEndRefTime = RepeatEndTimeGMT();
            for (int i=0, e=RepeatExceptionCount(); i<e; ++i)
                repeater.AddRepeatException(RepeatExceptions(i));
        }
        catch (Exception e) { }
        return repeater;
    }
    DateRepeater GetDateRepeater() {
        // Allocates a new repeater on each call. GetNextReminderDue uses the filling overload with
        // the shared one instead.
        return GetDateRepeater(new DateRepeater());
    }

    void ClearRepeat() {
        // Type 0 makes IsRepeating false. The end value -1 matches what the empty constructor
        // stores.
        RepeatType(0);
        RepeatPrimary(0);
        RepeatInterval(0);
        RepeatWeekDays(0);
        RepeatEndTimeGMT(-1);
        mRecord.clearRowInt(kRow_RepeatExceptions);
        UpdateDataStore();
    }
    
    public final void AddReminder(int type, int secondsPrior) {
        // The next free column of the type row becomes the new index, and both rows are written
        // there so they stay parallel. With two reminders, the new one goes to column 2.
        int i = mRecord.countColumns(kRow_ReminderType);
        mRecord.putInt(kRow_ReminderType, i, type);
        mRecord.putInt(kRow_ReminderSecondsPrior, i, secondsPrior);
        UpdateDataStore();
    }

    public final void RemoveReminder(int index) {
        // clears all reminders; index is ignored
        mRecord.clearRowInt(kRow_ReminderType);
        mRecord.clearRowInt(kRow_ReminderSecondsPrior);
        UpdateDataStore();
    }
   
    public ReminderRecord ReminderAt(ReminderRecord rec, int i) {
        // Fills the caller's ReminderRecord. The result is null if reading either row throws.
        try {
            // The stored int is cast to short, so only its low 16 bits are kept.
            rec.mType = (short)mRecord.getInt(kRow_ReminderType, i);
            rec.mSecondsPrior = mRecord.getInt(kRow_ReminderSecondsPrior, i);
            return rec;
        }
        catch (Exception e) { }
        return null;
    }
    
    public ReminderRecord ReminderAt(int i) {
        return ReminderAt(new ReminderRecord(), i);
    }

    public void SetReminderAt(ReminderRecord rec, int i) {
        // Overwrites column i of both rows. A failure is swallowed, and the store is then not
        // updated.
        try {
            mRecord.putInt(kRow_ReminderType, i, rec.mType);
            mRecord.putInt(kRow_ReminderSecondsPrior, i, rec.mSecondsPrior);
            UpdateDataStore();
        }
        catch (Exception e) { }
    }
    
    
    public int ReminderType(int i) {
        return mRecord.getInt(kRow_ReminderType, i);
    }

    public int  ReminderSecondsPrior(int i) {
        return mRecord.getInt(kRow_ReminderSecondsPrior, i);
    }

    public int ReminderCount() {
        return mRecord.countColumns(kRow_ReminderType);
    }

    /**
     * Returns the local fire time, rounded down to the minute, of the next type-0 reminder not
     * before refTimeLocal, or 0 when there is none. Reminders of any other type are skipped.
     * outputDate receives the occurrence the chosen reminder belongs to. The shared static dates
     * and repeater are overwritten on every call.
     */
    public int GetNextReminderDue(int refTimeLocal, Date outputDate) {
    
        int prevRepeatTime = 0;
        int count = ReminderCount();
        if (count == 0)
            return 0;
            
        Date startDate = mReminderStartDate;
        if (startDate == null) {
            startDate = new Date(0, null);
            mReminderStartDate = startDate;
        }
        

        // The largest int marks both no cutoff and no fire time yet, because any real time is
        // smaller.
        int repeatInfinity = 0x7FFFFFFF;
        int startTime = mStartTimeLocal;
        int fireTime = 0x7FFFFFFF;
        int bestRem = -1;
        
        if (!IsRepeating()) {
        
            // Compute single event reminder
            
            StartDate(outputDate);
            for (int i=0; i<count; ++i) {
                if (ReminderType(i) != 0)
                    continue;
                int t = startTime - ReminderSecondsPrior(i);
                if (t < refTimeLocal || t >= fireTime)
                    continue;
                fireTime = t;
                bestRem = i;
            }
        }
        else {

            // Compute repeating event reminder
            
            DateRepeater rep = mReminderRepeater;

            // Refills the shared repeater from this event's repeat columns, allocating it only on
            // the first call.
            if (rep != null)
                GetDateRepeater(rep);
            else {
                rep = GetDateRepeater();
                mReminderRepeater = rep;
            }
            
            // Get cutoff time for repeat, if any
            
            int cutoff = repeatInfinity;
            // The repeat end is stored in GMT and is converted to local time in the event's zone
            // so it can be compared with local times.
            boolean foreverRept = rep.IsRepeatForever();
            if (!foreverRept) {
                Date endRepDate = mReminderRepeatEndDate;
                if (endRepDate != null)
                    StartDate(endRepDate);
                else {
                    endRepDate = StartDate();
                    mReminderRepeatEndDate = endRepDate;
                }
                endRepDate.setUnixTimeGMT(rep.mRepeatEndRefTime);
                cutoff = endRepDate.getUnixTimeLocal();
                
                // Return no reminder if the repeat has ended

                if (cutoff <= refTimeLocal) {
                    System.err.println("GetNextReminderDue: series has already ended");
                    return 0;
                }
            }
                
            // Tack some special-case code on in the beginning, to bump us
            // off *this* occurrence (so we can go look for a subsequent one)

            Date repOccur = mReminderRepeatDate;
            if (repOccur != null)
                StartDate(repOccur);
            else {
                repOccur = StartDate();
                mReminderRepeatDate = repOccur;
            }
            StartDate(startDate);
            // When the series began before the reference time, the search starts a day before
            // refTimeLocal instead of at the first occurrence. It keeps stepping past exceptions
            // that still lie before the reference.
            if (startTime < refTimeLocal) {                     // back up date just enough to then do normal logic
                repOccur.setUnixTimeLocal(refTimeLocal);
                repOccur.addDays(-1);
                do {
                    rep.GetRepeatDateAfter(startDate, repOccur);

                    int newTime = repOccur.getUnixTimeLocal();
                    // Each step must move the occurrence at least 86400 seconds past the previous
                    // value, or the method returns 0 instead of looping. On the first pass the
                    // previous value is 0.
                    if (newTime -prevRepeatTime < 60*60*24) {   // what happened to all the time? catch here
                        System.err.println("EventRecord.GetNextReminderDue 1: repeat time didn't change enough! aborting <##");
                        return 0;
                    }
                    prevRepeatTime = newTime;
                    // keep hunting past exceptions that are still before the reference date
                } while (rep.IsRepeatDateException(repOccur)
                        && repOccur.getUnixTimeLocal() < refTimeLocal);
            }
                
            // Runs only if the series began before its cutoff. Otherwise bestRem stays -1 and the
            // result is 0.
            if (startTime < cutoff) {
                int occurTime = repOccur.getUnixTimeLocal();
                // Here every type-0 reminder counts regardless of the reference time. The earliest
                // fire time, which comes from the largest lead, is kept and moved forward below.
                // Occurrence 100000 with leads 300 and 900 gives fireTime 99100.
                for (int i=0; i<count; ++i) {
                    if (ReminderType(i) != 0)
                        continue;
                    int t = occurTime - ReminderSecondsPrior(i);
                    prevRepeatTime = t;     // the repeat check below starts from the last reminder time
                    if (t < fireTime) {
                        fireTime = t;
                        bestRem = i;
                    }
                }

                // Loop over dates while we haven't found a fire time
                // in the time window we want

                if (bestRem != -1)
                    while (fireTime < refTimeLocal) {
                        // Each pass moves to the next occurrence that is not an exception and
                        // shifts fireTime by the same amount, keeping the lead. For example,
                        // fireTime 99100 for occurrence 100000 with next occurrence 186400 becomes
                        // 185500, which ends the loop when ref is 150000.
                        do {
                            rep.GetRepeatDateAfter(startDate, repOccur);
                            
                            int newTime = repOccur.getUnixTimeLocal();
                            // This is the same one-day check. On the first pass it measures from
                            // the reminder time stored above, so a daily series with lead 900
                            // passes by 87300.
                            if (newTime -prevRepeatTime < 60*60*24) {
                                System.err.println("EventRecord.GetNextReminderDue 2: repeat time didn't change enough! aborting <##");
                                return 0;
                            }
                            prevRepeatTime = newTime;
                                
                        } while (rep.IsRepeatDateException(repOccur));

                        int newStartTime = repOccur.getUnixTimeLocal();

                        // An occurrence past the repeat end means no further reminders in this
                        // series.
                        if (newStartTime > cutoff)
                            return 0;

                        fireTime += newStartTime - occurTime;
                        occurTime = newStartTime;
                    }
            }
            // outputDate gets the occurrence reached, even when no reminder qualified and 0 is
            // returned.
            outputDate.set(repOccur);
        }

        // round next down to nearest last minute
        
        fireTime -= fireTime%60;
        // The rounding above drops leftover seconds, so 99130 becomes 99120. bestRem of -1 means
        // nothing qualified, which gives 0.
        return bestRem == -1 ? 0 : fireTime;
    }
    
    boolean IsRepeating() {
        return RepeatType() != 0;
    }
    public int RepeatType() {
        // A record whose repeat row cannot be read reports type 0, which means not repeating.
        try {
            return mRecord.getInt(kRow_Repeat, kCol_RepeatType);
        }
        catch (Exception e) { }
        return 0;
    }
    void RepeatType(int t) {
        mRecord.putInt(kRow_Repeat, kCol_RepeatType, t);
        UpdateDataStore();
    }
    public int RepeatPrimary() {
        return mRecord.getInt(kRow_Repeat, kCol_RepeatPrimary);
    }
    void RepeatPrimary(int t) {
        mRecord.putInt(kRow_Repeat, kCol_RepeatPrimary, t);
        UpdateDataStore();
    }
    public int RepeatInterval() {
        return mRecord.getInt(kRow_Repeat, kCol_RepeatInterval);
    }
    void RepeatInterval(int t) {
        mRecord.putInt(kRow_Repeat, kCol_RepeatInterval, t);
        UpdateDataStore();
    }
    public int RepeatWeekDays() {
        return mRecord.getInt(kRow_Repeat, kCol_RepeatWeekDays);
    }
    void RepeatWeekDays(int t) {
        mRecord.putInt(kRow_Repeat, kCol_RepeatWeekDays, t);
        UpdateDataStore();
    }
    public int RepeatEndTimeGMT() {
        return mRecord.getInt(kRow_Repeat, kCol_RepeatEndTime);
    }
    void RepeatEndTimeGMT(int t) {
        mRecord.putInt(kRow_Repeat, kCol_RepeatEndTime, t);
        UpdateDataStore();
    }
    
    public int RepeatExceptionCount() {
        return mRecord.countColumns(kRow_RepeatExceptions);
    }
    /**
     * Appends at the next free column, so exceptions keep the order they were added in.
     */
    public void AddRepeatException(int exceptionTime) {
        int i = mRecord.countColumns(kRow_RepeatExceptions);
        mRecord.putInt(kRow_RepeatExceptions, i, exceptionTime);
        UpdateDataStore();
    }
    public int RepeatExceptions(int i) {
        return mRecord.getInt(kRow_RepeatExceptions, i);
    }
    void RepeatExceptions(int i, int exceptionTime) {
        mRecord.putInt(kRow_RepeatExceptions, i, exceptionTime);
        UpdateDataStore();
    }
    
    /**
     * Compares the five rule columns only. Exception lists are not compared, so series that differ
     * only by exceptions compare equal.
     */
    boolean EqualsRepeat(EventRecord other) {
        if (RepeatType() != other.RepeatType())
            return false;
        if (RepeatPrimary() != other.RepeatPrimary())
            return false;
        if (RepeatInterval() != other.RepeatInterval())
            return false;
        if (RepeatWeekDays() != other.RepeatWeekDays())
            return false;
        if (RepeatEndTimeGMT() != other.RepeatEndTimeGMT())
            return false;
        return true;
    }
    
    void AddToDataStore() {
        // Stores the record under mUID and keeps the returned slot. From here on every setter
        // writes through to that slot.
        mIndex = mDataStore.addRecord(mRecord.mData, 0, mUID);
    }
    
    void RemoveFromDataStore() {
        // Does nothing for an event that is not stored. Resetting to -1 stops later setters from
        // writing to the removed slot.
        if (mIndex != -1) {
            mDataStore.removeRecord(mIndex);
            mIndex = -1;
        }
    }
    
    void UpdateDataStore() {    // only writes through once the record is in the store
        if (mIndex != -1) {
            mDataStore.setRecordData(mIndex, mRecord.mData);
        }
    }
    
    private final void init() {
        // Every constructor runs this before any setter, so those setters' UpdateDataStore calls
        // write nothing until a slot is assigned.
        mIndex = -1;
    }
    
    
    //-----------------------------------------------------------------------------
    //  Public constructors
    //-----------------------------------------------------------------------------
    
    public EventRecord() {  // create a new empty EventRecord
        init();
        // The record is created before the setters, which all write into it.
        mRecord = new DataRecord(kCount_Rows);
        UID(mUID);
        // Location and notes start as empty strings instead of null.
        Location("");
        Notes("");  // the editor compares the notes as text
        touchDeviceMod();
        RepeatType(0);
        RepeatEndTimeGMT(-1);
        // Setting the default zone also computes the local start from the start column.
        TimeZone(danger.internal.TimeZone.getDefault().getID());
        UpdateLocalTime();
    }
    
    public EventRecord(int index, byte[] buffer) {  // create EventRecord from an existing record
        init();
        // The index is set before the setters, so the Location write below goes straight back into
        // the same store slot.
        mIndex = index;
        mRecord = new DataRecord(buffer, kCount_Rows);
        if (Location() == null)
            Location("");   // records without a location get an empty one
        // The sync fields and the duration are loaded from the stored columns, the reverse
        // direction of the setters.
        mUID = UID();
        mDeviceLastMod = DeviceLastMod();
        mServiceLastMod = ServiceLastMod();
        mDuration = mRecord.getInt(kRow_BaseInts, kCol_Duration);
        UpdateLocalTime();
    }
    
    public EventRecord(Date dt, int dur, String title) {
        this();
        // The zone comes from the given date, falling back to the default. Both setters recompute
        // the local start, so the final value uses this zone.
        danger.internal.TimeZone tz = dt.getTimeZone();
        if (tz == null)
            tz = danger.internal.TimeZone.getDefault();
        TimeZone(tz.getID());
        StartTimeGMT(dt.getUnixTimeGMT());
        Duration(dur);
        Title(title);
        Location("");
    }
    
    public EventRecord(EventRecord other) {
        // The empty constructor sets defaults and a device modification stamp. Copy then
        // overwrites every column and both timestamps, keeping only this event's UID.
        this();
        Copy(other);
    }

};
