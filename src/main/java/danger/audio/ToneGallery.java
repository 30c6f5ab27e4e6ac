package danger.audio;

import danger.system.Preferences;

/**
 * The device's ring tones, and which of them rings for calls and for voice mail by default. The
 * defaults are kept in Preferences (CALLRINGTONE, VOICEMAILRINGTONE: tone ids, 0 for none).
 */
public class ToneGallery
{
  static final String kCallKey = "CALLRINGTONE";
  static final String kVoicemailKey = "VOICEMAILRINGTONE";
  /** The built-in tones that ring for calls and voice mail until the user picks others. */
  static final int kBuiltInCallTone = 1;
  static final int kBuiltInVoicemailTone = 2;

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

  /** Tones added to the gallery: {Integer type, byte[] data, String name}. */
  static java.util.Vector sAdded = new java.util.Vector();

  /**
   * Adds a tone that came in a message: type 0 a sound file (with its name), 1 a ring tone sent
   * by SMS. The simulator is silent, so the gallery only keeps the tone's data; the other
   * arguments (what else the tone carries, how many, whether to tell the user) change nothing
   * here.
   */
  public static void add(int type, byte[] data, String name, Object a, Object b, Object c,
      int count, boolean notify)
  {
    sAdded.addElement(new Object[] { Integer.valueOf(type), data, name });
  }

  /** Tones that applications registered, by the class of tones they make up. */
  static java.util.Hashtable sRegistered = new java.util.Hashtable();

  /** Lists an application's own tones (the array ends at its first null) under metaClass. */
  public static void register(Tone[] tones, int metaClass)
  {
    sRegistered.put(Integer.valueOf(metaClass), tones);
  }
}
