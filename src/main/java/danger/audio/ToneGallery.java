package danger.audio;

import danger.app.DataStore;
import danger.system.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The device's ring tones, and which of them rings for calls and for voice mail by default. The
 * defaults are kept in Preferences (CALLRINGTONE, VOICEMAILRINGTONE: tone ids, 0 for none). The
 * tones added from messages are kept in the DataStore "ToneGallery", so they are there after a
 * restart. Each tone carries the filter flags of its kind, as the pickers' group filters ask for
 * them: 1 rings for calls, 2 for voice mail, 8 added by the user, 256 an alert, and an
 * application's own tones the class they were registered under.
 */
public class ToneGallery
{
  static final String kCallKey = "CALLRINGTONE";
  static final String kVoicemailKey = "VOICEMAILRINGTONE";
  /** The built-in tones that ring for calls and voice mail until the user picks others. */
  static final int kBuiltInCallTone = 1879048392;
  static final int kBuiltInVoicemailTone = 1879048393;
  /** The alerts Calendar (reminders) and SMS (new messages) ring by default. */
  static final int kReminderTone = 1879048394;
  static final int kNewMessageTone = 1879048402;
  static final String kAddedStore = "ToneGallery";
  /** An added tone's id is this plus its record's UID in the store. */
  static final int kFirstAddedTone = 0x20000000;

  public static RingToneObject getDefaultCallRingTone()
  {
    return new RingToneObject(Preferences.getIntValue(kCallKey, kBuiltInCallTone));
  }

  public static void setDefaultCallRingTone(RingToneObject tone)
  {
    Preferences.setIntValue(kCallKey, tone == null ? 0 : tone.getID());
  }

  public static RingToneObject getDefaultVoicemailRingTone()
  {
    return new RingToneObject(Preferences.getIntValue(kVoicemailKey, kBuiltInVoicemailTone));
  }

  public static void setDefaultVoicemailRingTone(RingToneObject tone)
  {
    Preferences.setIntValue(kVoicemailKey, tone == null ? 0 : tone.getID());
  }

  /**
   * Adds a tone that came in a message: type 0 a sound file (with its name), 1 a ring tone sent
   * by SMS. The simulator is silent, so the gallery only keeps the tone's type, name and data;
   * the other arguments (what else the tone carries, how many, whether to tell the user) change
   * nothing here.
   */
  public static synchronized void add(int type, byte[] data, String name, Object a, Object b, Object c,
      int count, boolean notify)
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeInt(type);
      out.writeUTF(name == null ? "" : name);
      out.write(data);
    } catch (IOException e) {
      return;
    }
    DataStore.createDataStore(kAddedStore).addRecord(bytes.toByteArray());
  }

  /** Tones that applications registered, by the class of tones they make up. */
  static java.util.Hashtable sRegistered = new java.util.Hashtable();

  /** Lists an application's own tones (the array ends at its first null) under metaClass. */
  public static void register(Tone[] tones, int metaClass)
  {
    sRegistered.put(Integer.valueOf(metaClass), tones);
  }

  /** Every tone of the gallery, with its filter flags: built-in, registered, then added ones. */
  public static synchronized Vector getRingTones()
  {
    Vector tones = new Vector();
    tones.addElement(new RingToneObject(kBuiltInCallTone, 1));
    tones.addElement(new RingToneObject(kBuiltInVoicemailTone, 2));
    tones.addElement(new RingToneObject(kReminderTone, 256));
    tones.addElement(new RingToneObject(kNewMessageTone, 256));
    for (Enumeration e = sRegistered.keys(); e.hasMoreElements(); ) {
      Integer metaClass = (Integer) e.nextElement();
      Tone[] pool = (Tone[]) sRegistered.get(metaClass);
      for (int i = 0; i < pool.length && pool[i] != null; i++) {
        tones.addElement(new RingToneObject(pool[i].mID, metaClass.intValue()));
      }
    }
    DataStore added = DataStore.findDataStore(kAddedStore);
    for (int i = 0; added != null && i < added.getRecordCount(); i++) {
      tones.addElement(new RingToneObject(kFirstAddedTone + added.getRecordUID(i), 8));
    }
    return tones;
  }

  /** The name of a tone an application registered or a message added, or null. */
  public static synchronized String getName(int id)
  {
    for (Enumeration e = sRegistered.elements(); e.hasMoreElements(); ) {
      Tone[] pool = (Tone[]) e.nextElement();
      for (int i = 0; i < pool.length && pool[i] != null; i++) {
        if (pool[i].mID == id) {
          return pool[i].mName;
        }
      }
    }
    DataStore added = DataStore.findDataStore(kAddedStore);
    byte[] data = added == null ? null : added.getRecordDataByUID(id - kFirstAddedTone);
    if (data == null) {
      return null;
    }
    try {
      DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(data));
      in.readInt();
      String name = in.readUTF();
      return name.length() > 0 ? name : "Ring tone " + (id - kFirstAddedTone);
    } catch (IOException e) {
      return null;
    }
  }
}
