/*
 * Holds one labeled phone number of a contact, with optional voice-call and SMS ring tones. Copy
 * and the copy constructor rebuild each tone as a new RingToneObject with the same ID and filter
 * flags, so the two records do not share tone objects. ReadFromStream and WriteToStream must agree
 * on a layout that depends on the version: UID, label and number come first. Each tone then
 * follows, as a prefixed string from version 2 on or as a raw int in version 1. Its filter flags
 * follow only when a tone is present.
 */
package apps.contacts;

import danger.audio.RingToneObject;
import danger.internal.Random;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.util.StringUtils;

import java.io.IOException;

/** @internal */
public class ContactPhoneRecord
    extends LabelObject
{
  // **************************************************************************
  // XXX incompatible changes to contact phone record
  //
  // version 2: customizable ring tones now include a ":" spearator between
  // type (prefix) and and id.
  //
  // **************************************************************************

  String mPhoneNumber;      // phone number
  /**
   * A null tone means no custom tone; it is stored as an empty string (version 2+) or as 0
   * (version 1).
   */
  RingToneObject mPhoneRingTone;  // phone (voice call) ring-tone
  RingToneObject mSMSRingTone;    // SMS ring-tone

  private final void initFields()
  {
    mPhoneNumber = "";
  }

  void Copy(ContactPhoneRecord p)
  {
    mLabelIndex = p.mLabelIndex;
    mUID = p.mUID;
    mPhoneNumber = p.mPhoneNumber;
    if (p.mPhoneRingTone != null) {
      mPhoneRingTone = new RingToneObject(p.mPhoneRingTone.getID());
      mPhoneRingTone.setFilterFlags(p.mPhoneRingTone.getFilterFlags());
    } else
      mPhoneRingTone = null;
    if (p.mSMSRingTone != null) {
      mSMSRingTone = new RingToneObject(p.mSMSRingTone.getID());
      mSMSRingTone.setFilterFlags(p.mSMSRingTone.getFilterFlags());
    } else
      mSMSRingTone = null;
  }

  boolean Equals(ContactPhoneRecord phone)
  {
    if(mLabelIndex != phone.mLabelIndex)
    {
      return false;
    }

    // Both numbers must be non-null; initFields sets "" for new records.
    if(mPhoneNumber.compareTo(phone.mPhoneNumber) != 0)
    {
      return false;
    }

    // Tones match when both are present and equal, or when both are null; one present and one null
    // is a mismatch.
    if (mPhoneRingTone != null
        && phone.mPhoneRingTone != null) {
      if (!mPhoneRingTone.equals(phone.mPhoneRingTone)) {
        return false;
      }
    } else if (mPhoneRingTone != phone.mPhoneRingTone) {
      return false;
    }
    if (mSMSRingTone != null
        && phone.mSMSRingTone != null) {
      if (!mSMSRingTone.equals(phone.mSMSRingTone)) {
        return false;
      }
    } else if (mSMSRingTone != phone.mSMSRingTone) {
      return false;
    }
    return true;
  }

  /**
   * Written in front of the tone ID from version 2 on; when reading, its length is passed to
   * StringUtils.toInt as the offset where the ID starts.
   */
  static String kRingToneIDPrefix = "au:";
  static Random mRandom = new Random();

  public void ReadFromStream(ObjectInputStream s, int version)
      throws IOException
  {
    mUID = s.readInt();
    SetLabel(s.readString());
    mPhoneNumber = s.readString();
    // ring tones
    int ringToneID = 0;
    // From version 2 on, a null or empty string stands for no tone and becomes ID 0.
    if (version > 1) {
      String tmp = s.readString();

      if((tmp == null) || StringUtils.isEmpty(tmp))
        ringToneID = 0;
      else
        ringToneID = StringUtils.toInt(tmp, kRingToneIDPrefix.length());
    } else
      ringToneID = s.readInt();
    // An ID of 0 means no tone, so no flags are read; this matches WriteToStream, which writes
    // flags only for a present tone.
    if (ringToneID != 0) {
      mPhoneRingTone = new RingToneObject(ringToneID);
      mPhoneRingTone.setFilterFlags(s.readInt());
    } else
      mPhoneRingTone = null;
    if (version > 1) {
      String tmp = s.readString();
      if((tmp == null) || StringUtils.isEmpty(tmp))
        ringToneID = 0;
      else
        ringToneID = StringUtils.toInt(tmp, kRingToneIDPrefix.length());
    } else
      ringToneID = s.readInt();
    if (ringToneID != 0) {
      mSMSRingTone = new RingToneObject(ringToneID);
      mSMSRingTone.setFilterFlags(s.readInt());
    } else
      mSMSRingTone = null;
  }

  /**
   * Mirrors ReadFromStream: a missing tone is written as "" for version 2+ or as 0 for version 1,
   * with no flags after it.
   */
  public void WriteToStream(ObjectOutputStream s, int version)
      throws IOException
  {
    s.writeInt(mUID);
    s.writeString(GetLabel());
    s.writeString(mPhoneNumber);
    // write ring tones;
    if (mPhoneRingTone != null) {
      if (version > 1) {
        s.writeString(kRingToneIDPrefix + mPhoneRingTone.getID());
      } else
        s.writeInt(mPhoneRingTone.getID());
      s.writeInt(mPhoneRingTone.getFilterFlags());
    } else if (version > 1) {
      s.writeString("");
    } else
      s.writeInt(0);
    if (mSMSRingTone != null) {
      if (version > 1) {
        s.writeString(kRingToneIDPrefix + mSMSRingTone.getID());
      } else
        s.writeInt(mSMSRingTone.getID());
      s.writeInt(mSMSRingTone.getFilterFlags());
    } else if (version > 1) {
      s.writeString("");
    } else
      s.writeInt(0);
  }

  /**
   * Starts with an empty label and number, no tones and UID 0.
   */
  public ContactPhoneRecord()
  {
    super("");
    initFields();
  }

  public ContactPhoneRecord(String phone, String label)
  {
    super(label);
    initFields();
    mPhoneNumber = phone;
  }

  public ContactPhoneRecord(ContactPhoneRecord phone)
  {
    super(phone.GetLabel());
    initFields();
    Copy(phone);
  }

  /**
   * Written first in each serialized record and carried across by Copy.
   */
  int mUID;
}
