/*
 * Fills a selection menu with contact email addresses that contain the typed text. search loads
 * every contact through Contacts.GetContactAt into one reused ContactRecord. It tests each
 * non-null address with a StringSearcher and replaces the menu contents with the hits.
 */
package apps.contacts;

import danger.ui.ListSelectMenu;
import danger.ui.MenuItem;
import danger.util.StringSearcher;
import danger.util.TextFinder;

import java.util.Vector;

public class ContactEmailFinder implements TextFinder {
	Vector mContacts;
	
	public void search (ListSelectMenu menu, String prefix)
	{
		ContactRecord	r;
		int				x;
		int				count;
		StringSearcher	searcher;	
		Vector			entries;
				
		r = new ContactRecord();
		entries = new Vector();
		
		// Empty input returns early and leaves the menu as it was.
		if (prefix.length() == 0) {
			return;
		}
				
		searcher = new StringSearcher(false);
		searcher.setSearchString(prefix);
		
		count = Contacts.GetContactCount();
		for (x = 0; x < count; x++)
		{
			String	address;
			int		position;
			int		e;
			
			Contacts.GetContactAt(r,x);
			if (r.mEmailAddresses == null) {
				continue;
			}
			
			for (e = 0; e < r.mEmailAddresses.length; e++) {
				if (r.mEmailAddresses[e] == null) {
					continue;
				}
				
				address = r.mEmailAddresses[e].mAddress;
				
				// A match at any position counts, so text in the middle of an address qualifies;
				// an address held by two contacts is listed twice.
				position = searcher.searchIn(address);
				if (position != -1) {
					entries.addElement(new MenuItem(address));
				}
			}
		}
		
		menu.updateMenuContents(entries);
	}

	
	public ContactEmailFinder(Vector contacts)
	{
		mContacts = contacts;
	}
}
