/*
 * Holds one labeled URL of a contact. Copy copies the label index, UID and URL, while Equals
 * compares only the label index and URL. The stream methods write and read the UID, label and URL
 * in that order, whatever the version.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;

import java.io.IOException;

/** @internal */
public class ContactURLRecord
    extends LabelObject
{
  String mURL;          // url
  private final void initFields()
  {
    mURL = "";
  }

  void Copy(ContactURLRecord p)
  {
    mLabelIndex = p.mLabelIndex;
    mUID = p.mUID;
    mURL = p.mURL;
  }

  boolean Equals(ContactURLRecord url)
  {
    if(mLabelIndex != url.mLabelIndex)
    {
      return false;
    }

    // Both URLs must be non-null; initFields sets "" for new records.
    if(mURL.compareTo(url.mURL) != 0)
    {
      return false;
    }

    return true;
  }
  public void ReadFromStream(ObjectInputStream s, int version)
      throws IOException
  {
    mUID = s.readInt();
    SetLabel(s.readString());
    mURL = s.readString();
  }

  public void WriteToStream(ObjectOutputStream s, int version)
      throws IOException
  {
    s.writeInt(mUID);
    s.writeString(GetLabel());
    s.writeString(mURL);
  }

  public ContactURLRecord()
  {
    super("");
    initFields();
  }

  public ContactURLRecord(ContactURLRecord url)
  {
    super(url.GetLabel());
    initFields();
    Copy(url);
  }

  int mUID;
}
