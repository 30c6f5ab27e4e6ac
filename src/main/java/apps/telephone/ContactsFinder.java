/*
 * Looks up contacts whose name starts with the typed text and fills a selection menu with one
 * entry per phone number found. search sends an asynchronous query to the Contacts registrar
 * service and keeps the returned token and the target menu. receiveEvent later gets the reply as a
 * kCmd_QueryComplete event and accepts it only if its token matches the latest one, so replies to
 * older searches pass on to the base Listener. An empty query drops any pending reply and empties
 * the menu at once.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.ListSelectMenu;
import danger.util.TextFinder;

import java.util.Vector;

/**
  * Class to search the contact list for name/phone#
  */
class ContactsFinder extends Listener
    implements TextFinder, SystemStrings {

    public final void search(final danger.ui.ListSelectMenu menu, String query) {

        if (query.length() > 0) {
            String queryFields[] = {"name"};
            String addFields[] = {"phone", "phone-label"};
            final IPCMessage msg = new IPCMessage();
            msg.addItem("type", "startswith");
            msg.addItem("queryfields", queryFields);
            msg.addItem("query", query);
            msg.addItem("addfields", addFields);
            msg.addItem("nameformat", "first");
            // The menu is kept until the reply arrives; receiveEvent writes into it and then drops
            // the reference.
            mMenu = menu;
            // Each call overwrites the token, so when several searches are in flight only the
            // newest one's reply is used.
            mLastToken = Registrar.sendMessageAllowConsolidate(
                "Contacts", msg, new Event(
                    this, kCmd_QueryComplete));
        } else {
            // Resetting the token means a reply to an earlier non-empty search no longer matches,
            // so it cannot refill the menu cleared below.
            mLastToken = 0;
            menu.updateMenuContents(new danger.ui.MenuItem[0]);
        }
    }

    public final boolean receiveEvent(danger.app.Event ev) {
        if (ev.type == kCmd_QueryComplete &&
            ev.data == mLastToken) {
            IPCMessage resultsMsg[] = ((danger.app.IPCMessage)
                ev.argument).findMessageArray("results");
            if (resultsMsg != null) {
                Vector v = new Vector(resultsMsg.length);
                for (int i = 0; i < resultsMsg.length; ++i) {
                    String name = resultsMsg[i].findString("name");
                    String phones[] = resultsMsg[i].findStringArray("phones");
                    String labels[] =
                        resultsMsg[i].findStringArray("phone-labels");
                    // One menu item per phone number, so a contact with no phones array adds
                    // nothing. Each item carries the phone's position j and the whole contact
                    // result.
                    for (int j = 0; phones != null && j < phones.length; ++j) {
                        // A non-empty label is appended to the name; e.g. name Ann with label
                        // mobile gives "Ann: mobile", while an empty label gives just "Ann".
                        if (labels[j].length() > 0) {
                            v.addElement(new danger.ui.MenuItem(
                                name + ": " + labels[j],
                                0,
                                j,
                                resultsMsg[i],
                                mListener));
                        } else {
                            v.addElement(new danger.ui.MenuItem(
                                name, 0, j, resultsMsg[i], mListener));
                        }
                    }
                }
                // If the reply has no results array, the menu keeps its old contents, but the
                // request state is still cleared below.
                mMenu.updateMenuContents(v);
            }
            mMenu = null;
            mLastToken = 0;
            return true;
        }
        return super.receiveEvent(ev);
    }

    private final void initFields() {
        mLastToken = 0;
    }

    ContactsFinder() {
        initFields();
    }

    private ListSelectMenu  mMenu;
    private int             mLastToken;

    Listener        mListener;

    private final static int    kCmd_QueryComplete = 10;

}
