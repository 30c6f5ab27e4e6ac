/*
 * Keeps the calendar's user settings in one two-row record held in static fields and mirrored into
 * record 0 of a data store named by kStr_CalendarSettingsDataStoreName. Init must run first: it
 * either loads that record from the existing store or creates the store filled with defaults. The
 * Set methods change only the in-memory record and the Get methods read it back. Nothing reaches
 * the store until SendUpdate, which also serializes the values into a transaction sent through
 * Service, or readFromStream, which applies values read in that same layout.
 */
package apps.calendar;

import danger.app.DataRecord;
import danger.app.DataStore;
import danger.audio.RingToneObject;
import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.ui.ScreenWindow;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class Settings extends ScreenWindow implements CalendarEvents, Resources {
    /**
     * Command code placed on the transaction built by SendUpdate.
     */
    public static final int NETWORK_EVENT_UPDATE_SETTINGS = 2000;
    /**
     * The only two values SetEventLengthSpecifier accepts.
     */
    public static final int kSettings_Duration = 0;
    public static final int kSettings_EndTime = 1;
    /**
     * Shared by all static methods and null until Init runs, so any setter or getter other than
     * GetReminderRingTone called earlier fails on it.
     */
    static DataRecord mRecord;
    static DataStore mDataStore;
    static RingToneObject mReminderRingTone;
    static final String kStr_CalendarSettingsDataStoreName = "Settings";
    /**
     * The methods below use the literals 0 to 3 that match these row and column indices, so
     * changing a value here moves no data.
     */
    static final int kRow_RingTone = 0;
    static final int kCol_RingToneID = 0;
    static final int kCol_RingToneFilter = 1;
    static final int kRow_TimeSettings = 1;
    static final int kCol_EventLengthSpecifier = 0;
    static final int kCol_DefaultDuration = 1;
    static final int kCol_DefaultReminder = 2;
    static final int kCol_CoreHours = 3;
    static final int kCount_Rows = 2;

    public static void Init() {
        // Two rows, matching kCount_Rows: row 0 holds the ring tone ID and filter flags, and row 1
        // holds the four time settings.
        mRecord = new DataRecord(2);
        DataStore ds = DataStore.findDataStore(kStr_CalendarSettingsDataStoreName);
        if (ds == null) {
            System.err.println("Calendar: no Settings datastore");
            ds = DataStore.createDataStore(kStr_CalendarSettingsDataStoreName, false, false);
            // default reminder ring tone
            mReminderRingTone = new RingToneObject(1879048394);
            mRecord.putInt(0, 0, mReminderRingTone.getID());
            mRecord.putInt(0, 1, mReminderRingTone.getFilterFlags());
            // Defaults: specifier 0 (kSettings_Duration), duration 3600, reminder 15 * 60 = 900,
            // core hours 9.
            mRecord.putInt(kRow_TimeSettings, 0, 0);
            mRecord.putInt(kRow_TimeSettings, 1, 3600);
            mRecord.putInt(kRow_TimeSettings, 2, 15 * 60);
            mRecord.putInt(kRow_TimeSettings, 3, 9);
            // The one record added here is the one every later read and write in this class
            // reaches through index 0.
            ds.addRecord(mRecord.mData);
        } else {
            mRecord.mData = ds.getRecordData(0);
            // The ring tone object is rebuilt from the stored ID and filter flags rather than kept
            // as an object.
            mReminderRingTone = new RingToneObject(mRecord.getInt(0, 0), mRecord.getInt(0, 1));
        }
        mDataStore = ds;
    }

    public static void SetReminderRingTone(RingToneObject ringTone) {
        mReminderRingTone = ringTone;
        // A null ring tone leaves mReminderRingTone null but records the same fixed ID as Init's
        // default, with filter flags 0.
        mRecord.putInt(0, 0, ringTone != null ? ringTone.getID() : 1879048394);
        mRecord.putInt(0, 1, ringTone != null ? ringTone.getFilterFlags() : 0);
    }

    public static void SetEventLengthSpecifier(int specifier) {
        // Example: 1 is stored in row 1 column 0, while 2 is only logged and the previous value
        // stays.
        switch (specifier) {
            case 0:
            case 1:
                mRecord.putInt(kRow_TimeSettings, 0, specifier);
                return;
            default:
                System.err.println(new StringBuffer().append("SetEventLengthSpecifier: invalid value=").append(specifier).toString());
                return;
        }
    }

    public static void SetDefaultDuration(int duration) {
        mRecord.putInt(kRow_TimeSettings, 1, duration);
    }

    public static void SetDefaultReminder(int reminder) {
        mRecord.putInt(kRow_TimeSettings, 2, reminder);
    }

    public static void SetCoreHours(int coreHours) {
        mRecord.putInt(kRow_TimeSettings, 3, coreHours);
    }

    public static RingToneObject GetReminderRingTone() {
        return mReminderRingTone;
    }

    public static int GetEventLengthSpecifier() {
        return mRecord.getInt(kRow_TimeSettings, 0);
    }

    public static int GetDefaultDuration() {
        return mRecord.getInt(kRow_TimeSettings, 1);
    }

    public static int GetDefaultReminder() {
        return mRecord.getInt(kRow_TimeSettings, 2);
    }

    public static int GetCoreHours() {
        return mRecord.getInt(kRow_TimeSettings, 3);
    }

    public static void SendUpdate() {
        try {
            CalendarTransaction settings = new CalendarTransaction();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(bytes);
            // Field order and widths here must match readFromStream exactly: object, short, int,
            // int, short. The two short casts keep only the low 16 bits, so a value above 32767
            // arrives changed.
            stream.writeObject(mReminderRingTone);
            stream.writeShort((short) GetEventLengthSpecifier());
            stream.writeInt(GetDefaultDuration());
            stream.writeInt(GetDefaultReminder());
            stream.writeShort((short) GetCoreHours());
            // The record is persisted only after every write succeeded; any exception is printed
            // and swallowed, so the caller cannot tell the send failed.
            mDataStore.setRecordData(0, mRecord.mData);
            settings.mCommand = NETWORK_EVENT_UPDATE_SETTINGS;
            settings.mBytes = bytes.toByteArray();
            System.out.println("Calender: sending NETWORK_EVENT_UPDATE_SETTINGS");
            Service.send(settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void readFromStream(ObjectInputStream stream, int version) throws IOException, ObjectFormatException {
        // Goes through the setters, so an out-of-range specifier is logged and ignored while the
        // other fields still apply, and a null ring tone falls back to the default ID.
        SetReminderRingTone((RingToneObject) stream.readObject());
        SetEventLengthSpecifier(stream.readShort());
        SetDefaultDuration(stream.readInt());
        SetDefaultReminder(stream.readInt());
        SetCoreHours(stream.readShort());
        // Unlike the setters alone, this persists record 0 at once.
        mDataStore.setRecordData(0, mRecord.mData);
    }
}
