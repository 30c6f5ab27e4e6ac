/*
 * Handles contact-specific sync transactions: it writes the label and category list commands
 * itself and passes every other command to the base class. It also acts as the factory for new
 * transactions and ContactCacheItem objects. The type of mArgument depends on mCommand (IDString
 * array, Vector of IDString, or int array). A mismatch throws ClassCastException.
 */
package apps.contacts;

import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

import java.io.IOException;
import java.util.Vector;

/** @internal */
public class ContactsTransaction
    extends SyncObjectTransaction
    implements Storable
{
  protected SyncObjectTransaction newSyncObjectTransaction()
  {
    return new ContactsTransaction();
  }
  protected SyncObject newSyncObject()
  {
    return new ContactCacheItem();
  }
  public void writeToStream(ObjectOutputStream s) throws IOException
  {
    switch(mCommand)
    {
			// Layout: command, count, then (id, string) pairs taken from an IDString array.
			case -413: 
			case -412:
			{
	      IDString list[] = (IDString[])mArgument;
	      s.writeInt(mCommand);
	      int count = list.length;
	      s.writeInt(count);
	      for(int i=0; i<count; i++)
	      {
	        IDString item = list[i];
	        s.writeInt(item.mID);
	        s.writeString(item.mString);
	      }
	  		break;
			}
      // Same layout as above, but the list arrives as a Vector.
      case -406:
      case -404:
			{
	      Vector vec = (Vector)mArgument;
	      s.writeInt(mCommand);
	      int count = vec.size();
	      s.writeInt(count);
	      for(int i=0; i<count; i++)
	      {
	        IDString item = (IDString)vec.elementAt(i);
	        s.writeInt(item.mID);
	        s.writeString(item.mString);
	      }
	  		break;
			}
			// Like the array case, with mData written between the command and the count.
			case -411:
      case -410:
			{
	      IDString list[] = (IDString[])mArgument;
	      s.writeInt(mCommand);
	      s.writeInt(mData);

	      int count = list.length;
	      s.writeInt(count);
	      for(int i=0; i<count; i++)
	      {
	        IDString item = list[i];
	        s.writeInt(item.mID);
	        s.writeString(item.mString);
	      }
	  		break;
			}
			// Writes command, mData, length, then the raw ints, e.g. {5, 9} gives 2, 5, 9.
			case -409:
			case -408:
			{
	      int pairs[] = (int[])mArgument;
	      s.writeInt(mCommand);
	      s.writeInt(mData);

	      int count = pairs.length;
	      s.writeInt(count);
	      for(int i=0; i<count; i++)
	      {
	        s.writeInt(pairs[i]);
	      }
	  		break;
			}

			default:
				super.writeToStream(s);
  	}
  }
  public int getClassID()
  {
    return 7;   // okay, pick one
  }
  public int getClassVersion()
  {
      // The constructor passes Contacts.mProtocolVersion to the base class.
      return mVersion;
  }
  public ContactsTransaction()
  {
    super(Contacts.mProtocolVersion);
  }
  Object mArgument;
  int mData;
}
