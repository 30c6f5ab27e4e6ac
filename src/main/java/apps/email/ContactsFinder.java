/*
 * Looks up contacts whose name, email or company starts with the typed text, by sending an
 * asynchronous query to the Contacts app and turning its reply into recipient menu items. search
 * remembers the target menu and the token of the outgoing message. receiveEvent accepts only the
 * completion event whose data equals that token, fills the menu, then clears both. Each menu item
 * carries a Recipient as its argument and is aimed at mListener.
 */
package apps.email;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.StringUtils;
import danger.util.TextFinder;

import java.util.Vector;

class ContactsFinder
    extends Listener
    implements TextFinder
{

private static final int kCmd_QueryComplete = 1;

/**
 * Token of the latest query sent; reset to zero once a reply is handled or the text is emptied.
 */
private int mLastToken;
private ListSelectMenu mMenu;

Listener mListener;


public final
void
search ( ListSelectMenu menu , String text )
{
    if (text.length() > 0)
      {
    String[] queryfields = { "name", "email", "company" };
    String[] addfields =  { "name" };
    
    IPCMessage msg = new IPCMessage();
    msg.addItem("type", "startswith");
    msg.addItem("queryfields", queryfields);
    msg.addItem("query", text);
    msg.addItem("addfields",addfields);
    msg.addItem("nameformat", "first");
    msg.addItem("usenickname", "false");
    mMenu = menu;    
    // Each new search overwrites the token, so only the reply to the most recent keystroke is
    // shown.
    mLastToken = Registrar.sendMessageAllowConsolidate( "Contacts", msg,
                                                        new Event( this, kCmd_QueryComplete ) );
    
      }
    else
      {
          // Empty text clears the menu at once and drops the token, so a reply still in flight no
          // longer matches.
          mMenu = null;
          resetToken();
          menu.updateMenuContents( new MenuItem[ 0 ] );
      }
}

final public
boolean
receiveEvent ( Event ev )
{
    // A reply whose data differs from mLastToken, for example one from an earlier search, goes to
    // the superclass instead.
    if (ev.type == kCmd_QueryComplete && ev.data == mLastToken)
      {
          // The return value for this kind of query is one message, that
          // contains the results
          IPCMessage msg = (IPCMessage)ev.argument;

          IPCMessage[] these_results = msg.findMessageArray( "results" );
          if (these_results != null)
          {
              StringBuffer sb = new StringBuffer();
              Vector results =  new Vector( these_results.length);

              for (int i = 0; i < these_results.length; i++)
              {
                  // When the match was on an email, every address of the contact is listed.
                  // Otherwise empty addresses are skipped and a missing emails array is allowed.
                  if (these_results[i].findString("matched-field").equals("email"))
                  {
                      String name = these_results[i].findString("name");
                      {
                          String emails[] = these_results[i].findStringArray("emails");
                          for (int em_part = 0; em_part <emails.length; em_part++)
                          {
                              Recipient rec = new Recipient();
                              sb.setLength(0);
                              // The label for name "Lee" and address "l@x" is "Lee <l@x>". With an
                              // empty name the label is just the address.
                              if (!StringUtils.isEmpty(name))
                              {
                              sb.append(name);  
                              sb.append(" <");
                              sb.append(emails[em_part]);  
                              sb.append('>');
                              }
                              else
                                  sb.append(emails[em_part]);
                              rec.SetName(name);
                              rec.SetAddress(emails[em_part]);
                              results.addElement(new MenuItem(sb.toString(),1,0,rec,mListener));
                          }
                      }
                  }
                  else
                  {
                      String name = these_results[i].findString("name");
                      String emails[] = these_results[i].findStringArray("emails");
                      if (emails != null)
                      {
                          for (int em_part = 0; em_part <emails.length; em_part++)
                          {
                              if (emails[em_part].length() > 0)
                              {
                              Recipient rec = new Recipient();
                              rec.SetName(name);
                              rec.SetAddress(emails[em_part]);
                              sb.setLength(0);
                              if (!StringUtils.isEmpty(name))
                              {
                              sb.append(name);  
                              sb.append(" <");
                              sb.append(emails[em_part]);  
                              sb.append('>');
                              }
                              else
                                  sb.append(emails[em_part]);
                              results.addElement(new MenuItem(sb.toString(),1,0,rec,mListener));
                              }
                          }
                      }
                  }
              }
              mMenu.updateMenuContents( results );
          }
          // After resetting, a second reply carrying the same token falls through to the
          // superclass.
          mMenu = null;
          resetToken();
          return true;
      }
    else
      {
          return super.receiveEvent( ev );
      }
}

private final void resetToken(){mLastToken =0;}

ContactsFinder() { resetToken();}

}
