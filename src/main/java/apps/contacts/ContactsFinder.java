/*
 * Answers text-finder lookups by sending a "startswith" IPC query on one field to the Contacts
 * app. It fills the menu with the sorted field values from the reply. Each search replaces
 * mLastToken and mMenu, so only the reply to the latest query updates the menu. Other events go to
 * the base listener.
 */
package apps.contacts;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.TextFinder;
import danger.util.VectorUtils;

import java.util.Vector;

//
// handler for afe text finder queries
//
class ContactsFinder extends Listener implements TextFinder
{
  public final void search(ListSelectMenu menu, String text)
  {
    // Empty text cancels any pending query and clears the menu at once.
    if(text.length() > 0)
    {
      IPCMessage query = new IPCMessage();
      query.addItem("type", "startswith");
      query.addItem("queryfield", mSearchField);
      query.addItem("query", text);
      mMenu = menu;
      mLastToken = Registrar.sendMessageAllowConsolidate(
          "Contacts", query, new Event(this,kCmd_QueryComplete));
    }
    else
    {
      mLastToken = 0;
      mMenu = null;
      menu.updateMenuContents(new MenuItem[0]);
    }
  }

  public final boolean receiveEvent(Event e)
  {
    // Checking the token drops replies to searches that have since been replaced.
    if(e.type == kCmd_QueryComplete && e.data == mLastToken)
    {
      IPCMessage answer = (IPCMessage)e.argument;
      IPCMessage results[] = answer.findMessageArray("results");
      if(results != null)
      {
        Vector vec = new Vector(results.length);
        for(int i=0; i<results.length; i++)
        {
          String string = results[i].findString(mSearchField);
          VectorUtils.insertUniqueSorted(vec, new MenuItem(string));
        }
        mMenu.updateMenuContents(vec);
      }
      // Reset whether or not results came back, which ends this query.
      mMenu = null;
      mLastToken = 0;
      return true;
    }
    return super.receiveEvent(e);
  }

  private ListSelectMenu mMenu;
  Listener mListener;
  private String mSearchField;
  private int mLastToken;

  //events we send
  private static final int kCmd_QueryComplete = 1;  // arg is replyToken

  public ContactsFinder(String searchField)
  {
    initFields();
    mSearchField = searchField;
  }

  private final void initFields()
  {
    mLastToken = 0;
  }
}
