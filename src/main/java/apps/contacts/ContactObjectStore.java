/*
 * Extends the generic sync store with the contact-specific parts of the wire format and checksum.
 * A full network update first reads categories, labels and IM services, then hands the rest of the
 * stream to the base class. The object-list reply and the whole-store checksum both add the
 * category list (on Contacts.mMe) and the static Contacts.mLabels list to the object data. Both
 * lists must be filled before either method runs.
 */
package apps.contacts;

import danger.app.Listener;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SyncObject;
import danger.io.SyncObjectStore;
import danger.io.SyncObjectTransaction;
import danger.util.Adler32;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/** @internal */
public class ContactObjectStore
    extends SyncObjectStore
{
  protected void handleNetworkUpdateAll(ObjectInputStream s, int svrID) throws IOException
  {
    // read in categories and labels here (order is imporatant).
    Contacts.mMe.HandleNetworkUpdateCategories(s, svrID);
    Contacts.mMe.HandleNetworkUpdateLabels(s, svrID);
    // also do IM service
    Contacts.mMe.HandleNetworkUpdateIMServices(s, svrID);
    // The stream is read in order, so super must run last to pick up the object data that follows
    // the three lists.
    super.handleNetworkUpdateAll(s, svrID);
  }

  protected void handleNetworkObjectList(int svrID) throws IOException
  {
    int count = mObjects.size();
    SyncObjectTransaction t = newTransaction();
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    ObjectOutputStream s = new ObjectOutputStream(bs);

    // send back all the object UIDs for deletion purposes
    t.mCommand = -1008;
    // The command code is written into the payload body as well as set on the transaction.
    s.writeInt(t.mCommand);
    // Payload layout: object count, then a (UID, device last-mod, service last-mod) triple per
    // object; then a category count and (id, string) pairs; then a label count and (id, string)
    // pairs.
    s.writeInt(count);
    for(int i=0; i<count; i++)
    {
      SyncObject obj = (SyncObject)mObjects.elementAt(i);
      s.writeInt(obj.mUID);
      s.writeInt(obj.mDeviceLastMod);
      s.writeInt(obj.mServiceLastMod);
    }

    // send back the defined categories.
    Contacts self = Contacts.mMe;
    Vector vec = self.mCategories;
    count = vec.size();
    s.writeInt(count);
    for(int i=0; i<count; i++)
    {
      IDString is = (IDString)vec.elementAt(i);
      s.writeInt(is.mID);
      s.writeString(is.mString);
    }

    // how about publicly available labels?
    vec = Contacts.mLabels;
    count = vec.size();
    s.writeInt(count);
    for(int i=0; i<count; i++)
    {
      IDString is = (IDString)vec.elementAt(i);
      s.writeInt(is.mID);
      s.writeString(is.mString);
    }

    t.mBytes = bs.toByteArray();
    // The variable is reused, so count now holds the number of labels, not objects.
    dp("sending EVENT_SYNCOBJECT_OBJECT_LIST count=" + count);
    Service.send(t);
  }

  /**
   * Builds one buffer of sorted categories, sorted labels, then each item's checksum data, and
   * returns the Adler-32 of that buffer.
   */
  protected int checksumAll()
  {
    Contacts self = Contacts.mMe;
    Adler32 ck32 = new Adler32();
    ByteArrayOutputStream bs = new ByteArrayOutputStream();
    ObjectOutputStream ds = new ObjectOutputStream(bs);
    try {
      // The clone is sorted so the live category list keeps its order; sorting by ID makes the
      // checksum independent of list order.
      Vector vec = (Vector)self.mCategories.clone();
      Collections.sort(vec);
      int count = vec.size();
      for(int i=0; i<count; i++)
      {
        IDString is = (IDString)vec.elementAt(i);
        ds.writeInt(is.mID);
        ds.writeString(is.mString);
      }
      // The cloned vector is reused as scratch space for the labels, so Contacts.mLabels is not
      // reordered either.
      vec.removeAllElements();
      VectorUtils.addAll(vec, Contacts.mLabels);
      Collections.sort(vec);
      count = vec.size();
      for(int i=0; i<count; i++)
      {
        IDString is = (IDString)vec.elementAt(i);
        ds.writeInt(is.mID);
        ds.writeString(is.mString);
      }
      count = mObjects.size();
      for(int i=0; i<count; i++)
      {
        // Objects are not sorted, so their order in mObjects changes the checksum.
        ContactCacheItem item = (ContactCacheItem)mObjects.elementAt(i);
        item.writeChecksumData(ds);
      }
      ck32.update(bs.toByteArray());
    }
    catch(Throwable e)
    {
      // The buffer is only fed to the checksum at the end of the try block, so any exception
      // returns the value of a checksum that was never updated.
      System.err.println("Contacts.ChecksumAll caught exception: " + e);
      e.printStackTrace();
    }
    return ck32.getValue();
  }

  public ContactObjectStore(int id, Listener listener, SyncObjectTransaction transaction)
  {
    super(id, listener, transaction);
  }
}
