/*
 * Imports SIM phone-book entries on a background thread and turns each one into a ContactRecord,
 * which is posted to Contacts.mMe. Progress and the final count go to a status listener. start
 * launches the thread. stop sets a volatile flag that run checks after the phone-book read and
 * before each entry is handled. All results leave the thread through sendEvent rather than direct
 * calls.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneNumberFormatter;
import danger.system.ATDriver;
import danger.system.Hardware;
import danger.util.StringUtils;

import java.util.Vector;

// NOTE: runs in its own thread
// callbacks are handled on main UI thread
class ContactSIMSlurper extends Listener
    implements ContactCommands, Runnable, Resources
{
  void start(Listener listener, int maxCount)
  {
    mStatusListener = listener;
    mMaxCount = maxCount;
    new Thread(this, "ContactSIMSlurper").start();
  }

  public void run()
  {
    try
    {
      String[] book =
          Hardware.getPhoneInterface().getPhoneBookData();

      // Checked after the blocking phone-book read, so a stop issued during the read ends with
      // zero imported.
      if(mIsDone)
      {
        done(0);
        return;
      }

      int count = book.length;
      if(count == 0) {
        // An empty phone book reports -1 rather than a count.
        done(-1);
        return;
      }
      // At most maxCount entries are imported; the rest are ignored.
      if(count > mMaxCount)
        count = mMaxCount;

      for(int i=0; i<count; i++)
      {
        Vector line = ATDriver.parseResponseLine("isis", book[i]);
        // A stop reports i, the number of entries already handled. Otherwise progress i*100/count
        // is sent before each entry, e.g. entry 10 of 50 gives 20, so it never reaches 100 before
        // the done event.
        if(mIsDone)
        {
          done(i);
          return;
        }

        // really stupid progress calculation
        sendEvent(new Event(mStatusListener, kEvent_Progress, 0,
            i*100/count, null));
        makeContact(line);
      }
      done(count);
    }
    catch(Exception e)
    {
      // Any failure reports 0, even if some contacts were already posted.
      done(0);
      System.err.println("ContactSIMSlurper: caught exception e=" + e);
      e.printStackTrace();
    }
  }
  private final void done(int status)
  {
    sendEvent(new Event(mStatusListener, kEvent_Done, 0, status, null));
  }
  /**
   * Uses element 1 as the number and element 3 as the name. "Smith, John" gives last Smith and
   * first John, "John Smith" gives first John and last Smith, and a single word becomes the first
   * name. Any exception drops the entry silently.
   */
  void makeContact(Vector line)
  {
    ContactRecord rec = new ContactRecord();
    try
    {
		ContactPhoneRecord phone = new ContactPhoneRecord();
	    phone.SetLabel(Contacts.kStrUnlabeled);
	    phone.mPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(
	    		(String)line.elementAt(1), true);
	    rec.AddPhoneNumber(phone);
	
	    String fnln = (String)line.elementAt(3);
	    int pos;
	    if((pos = fnln.indexOf(',', 0)) != -1)
	    {
      rec.mLastName = StringUtils.trimWhitespace(fnln.substring(0, pos));
      rec.mFirstName = StringUtils.trimWhitespace(fnln.substring(pos+1, fnln.length()));
    }
    else if((pos = fnln.indexOf(' ', 0)) != -1)
    {
      rec.mFirstName = fnln.substring(0, pos);
      rec.mLastName = StringUtils.trimWhitespace(fnln.substring(pos+1, fnln.length()));
    }
    else
      rec.mFirstName = fnln;
  
    rec.mDeviceLastMod = Hardware.getDate();
    sendEvent(new Event(Contacts.mMe, 2, 0, 0, rec));
    }
    catch(Exception e)
    {
    	return;
    }
  }
  void stop()
  {
    mIsDone = true;
  }

  // events we send back and their args
  static final int kEvent_Progress = 1;  // arg1 -> percentage
  static final int kEvent_Done = 2;   // arg1 -> num imported

  // listener for status events
  Listener mStatusListener;
  /**
   * Volatile so the worker thread sees a stop() made from another thread.
   */
  volatile boolean mIsDone;
  int mMaxCount;
}
