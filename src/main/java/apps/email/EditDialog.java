/*
 * Folder-rename dialog built on AddDialog, prefilled with the current name. Its button and back
 * action both send event type 2. On that event it sends the browser a RenameFolderRec if the
 * trimmed name is non-empty and changed, then always hides.
 */
package apps.email;

import danger.app.Event;
import danger.util.StringUtils;

class EditDialog extends AddDialog
{
	String mOldName;

	public boolean receiveEvent(Event event)
    {
		switch (event.type)
		{
			default:
				return(super.receiveEvent(event));

			case 2 :
				RenameFolderRec rec = new RenameFolderRec();
				String folder = StringUtils.trimWhitespace(mName.getString());

				// For example, " Inbox " trims to "Inbox"; if the old name was "Inbox", nothing is
				// sent and the dialog just closes.
				if (!mOldName.equals(folder) && !StringUtils.isEmpty(folder)) {
					rec.mFromFolder = mOldName;
					rec.mToFolder   = folder;

					sendEventToWindow(new Event(mBrowser, 2, 0, 1, rec));
				}

				hide();
				return(true);
		}
	}


	EditDialog(String title, String name, BrowseWindow browser)
	{
		super(title, browser);
		mOldName = name;
		mName.setText(mOldName);
		mButton.setEvent(this, 2);
		// The back action raises the same event as the button, so backing out also submits any
		// changed name.
		setBackEvent(new Event(this, 2, 0, 0, null));
	}
}
