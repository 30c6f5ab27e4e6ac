package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.util.format.StringFormat;

/**
* This window is used to display a full message to the user.  It instantiates
* a ReadView and writes it into its clientRect
**/
public class ReadWindow extends ScreenWindow implements EmailCommands,EmailResources,
														SystemStrings,EmailStrings,
														AppResources,ResourceIDs {

	ReadView mView;
	MailBody mMail;
	boolean mShowFullHeaders;
	Menu mMoveMenu;
	Menu mVCardMenu;

	/**
	 * The view is hidden before the window itself.
	 */
	public final void hide() {
		mView.hide();
		super.hide();
		return;
	}

	/*
	 * This figures out what items should go in the action menu
	 */
	public void adjustActionMenuState() {
		boolean ShowUseful = false;
		boolean ShowRemove = false;
	  boolean ShowKeep = false;
	  MenuItem mi;
	  String CurrentFolder = mMail.mFolder.getTitle();

		// Folder titles are compared case-sensitively here, while BuildMoveMenu ignores case.
		boolean trashFolder = CurrentFolder.equals("Trash");
		boolean sentFolder = CurrentFolder.equals("Sent");
		boolean draftsFolder = CurrentFolder.equals("Drafts");

	  // The menu is rebuilt from scratch on every call, so calling this repeatedly never
	  // duplicates items.
	  Menu action = this.getActionMenu();

		/* First, get rid of the items in our action menu */
		action.removeAllItems();
		
		/* ===== New Message ===== */
		mi = action.addItem(Email.GetInstance().getString(63),
							3, 0, this, null);
			mi.setShortcut('N');

		action.addDivider();

		/* ===== First the reply commands ===== */
		if (sentFolder) {
			// Messages in Sent get the single command 43 in place of the reply and forward
			// commands.
			mi = action.addItem(Email.GetInstance().getString(31),
															  43, 0, mMail, null);
		} else {
            mi = action.addItem (Email.GetInstance().getString(27),
			                     5, 0, mMail, null);
            mi.setShortcut('R');

			/* Add Reply To menu option if this mail has one */
			if (mMail.HasReplyTo()) {
				mi = action.addItem (Email.GetInstance().getString(29),
				                     57, 0, mMail, null);
			}

            mi = action.addItem (Email.GetInstance().getString(28),
				                 6, 0, mMail, null);
			mi.setShortcut('L');
		}

		/* full headers */
		mi = action.addItem (Email.GetInstance().getString(30),
		                     7, mShowFullHeaders ? 1 : 0,
		                     mMail, null);
			mi.setShortcut('J');
		
		action.addDivider();

		/* ===== Mark unread ===== */
		if (!sentFolder && !draftsFolder) {
			// Both labels post event 15 to this window; only the label depends on the unread
			// state.
			if (mMail.IsUnread()) {
				mi = action.addItem (Email.GetInstance().getString(35),
						             15, 0, mMail, this);
						    mi.setShortcut('K');
			}
			else {
				mi = action.addItem (Email.GetInstance().getString(36),
						             15, 0, mMail, this);
						    mi.setShortcut('K');
			}
		}

		/* ===== Show full / short headers ===== */
		mi = action.addItem(mShowFullHeaders ? Email.GetInstance().getString(156)
		                                     : Email.GetInstance().getString(155),
		                    23, 0, mMail, this);
		// The header toggle stays in the menu but is disabled when the message has no headers.
		if (!mMail.HasHeaders())
			mi.disable();

		action.addDivider();

        mi = action.addItem(Email.GetInstance().getString(32),
                              4, 0, mMail, null);
        mi.setShortcut('@');
        mi.setIcon (Bitmaps.get(-3000));

		/* ===== Move ===== */
		mMoveMenu.removeAllItems();
		// mMoveMenu is emptied first so folder entries do not pile up across rebuilds.
		BuildMoveMenu(mMoveMenu, this.mMail);
		mi = action.addItem(Email.GetInstance().getString(33));
			mi.setShortcut('O');
			mi.addSubMenu(mMoveMenu);

			// Moving out of Sent or Drafts is allowed only when flag 1024 is set on the message
			// data.
			if ((sentFolder || draftsFolder) && !this.mMail.mData.GetFlag(1024))
				mi.disable();


		/* ===== Delete, Delete Permanently ===== */
		if (trashFolder) {
			// Inside Trash, delete posts 39, which asks for confirmation first. Elsewhere, 37 is
			// forwarded and the window closes.
			mi = action.addItem(Email.GetInstance().getString(70),
		                        39,  0, mMail, this);
			mi.setShortcut('\b');
		} else {
 			mi = action.addItem(Strings.get(-9061),
 			                    37, 0, mMail, this);
			mi.setShortcut('\b');
		}

		action.addDivider();

		/* ===== Next/Previous ===== */
		mi = action.addItem(Strings.get(-9163), 13, 0,
	                                                                null, this);
			mi.setShortcut('\004');
			mi.setEnabled (Email.GetInstance().ShouldEnableNextMessageMenuItem());

		mi = action.addItem(Strings.get(-9204), 14, 0,
		                                                    null, this);
			mi.setShortcut('\003');
			mi.setEnabled(Email.GetInstance().ShouldEnablePreviousMessageMenuItem());
			
		// This submenu is filled only by ScanForVCards, which runs only once the message is fully
		// read.
		if (mVCardMenu.itemCount() > 0) {
			action.addDivider();
			mi = action.addItem(Email.GetInstance().getString(157));
			mi.addSubMenu(mVCardMenu);			
		}

		return;
	}

	/**
	 * This rebuilds the view contents for the new header mode and gives the view focus again.
	 */
	public void ToggleShowFullHeaders() {
		mShowFullHeaders = !mShowFullHeaders;
		mView.AddContents(mShowFullHeaders);
		mView.show();
		setFocusedChild(mView);
		return;
	}

	/**
	 * Does nothing while hidden. vCards are rescanned only when the body is fully read.
	 */
	public void RedisplayBody() {
		/* Redisplay the body only if we're already visible */
		if (this.isVisible()) {
			
			mView.AddContents(mShowFullHeaders);
			mView.show();
			setFocusedChild(mView);
			
			if(this.mMail.FullyRead())
				ScanForVCards();			
		}
		return;
	}


	/*
	 * Hide this window and send an event to the main window to load up the
	 * next message
	 */
	public void NextMessage() {
		// When there is no next message, this only notifies and the window stays open.
		if (!Email.GetInstance().ShouldEnableNextMessageMenuItem())
			NotificationManager.notify(1879048202);
		else {
			// The window is hidden before event 13 asks the main window to load the next message.
			this.hide();
			this.sendEventToWindow(new Event(13));
		}
		return;
	}

	public void PreviousMessage() {
		if (!Email.GetInstance().ShouldEnablePreviousMessageMenuItem())
			NotificationManager.notify(1879048202);
		else {
			this.hide();
			this.sendEventToWindow(new Event(14));
		}
		return;
	}

	public boolean receiveEvent (Event evt) {
		Event copy;

		// Events 3, 13, 14, 37 and 56 go to the main window as a copy with its listener cleared,
		// then this window closes itself with event 62.
		switch (evt.type) {
			case 3:
			case 13:
			case 14:
			case 37:
			case 56:
				/*
				 * Send a copy of this event up to the main window
				 * to handle
				 */
				copy = new Event(evt);
				copy.setListener(null);
				sendEventToWindow(copy);

				/* Close ourselves */
				sendEventToWindow(new Event(62, 0, 0, this));
				return true;

			// Mark read or unread keeps the window open. The view is told not to mark the message
			// read again when it is redisplayed.
			case 15:
				mView.DontMarkReadWhenDisplayed();

				/*
				 * Send a copy of this event up to the main window
				 * to handle
				 */
				copy = new Event(evt);
				copy.setListener(null);
				sendEventToWindow(copy);
				return true;

			case 23:
				ToggleShowFullHeaders();
				return true;

			// Move menu items post 32 with data 1. Only those are forwarded, retyped as 40, the
			// same type the junk move uses. Other data values are consumed and ignored.
			case 32:
				if (evt.data == 1) {
					copy = new Event(evt);
					copy.setListener(null);
					copy.type = 40;
					sendEventToWindow(copy);

					/* Close ourselves */
					sendEventToWindow(new Event(62, 0, 0, this));
				}
				return true;

			// Event 38 comes from the delete confirmation alert built in WarnDeleteMessage.
			case 38:
				NotificationManager.notify(1879048283);

				/*
				 * Send a copy of this event up to the main window
				 * to handle
				 */
				copy = new Event(evt);
				copy.setListener(null);
				sendEventToWindow(copy);

				/* Close ourselves */
				sendEventToWindow(new Event(62, 0, 0, this));
				return true;

			case 39:
				WarnDeleteMessage((MailBody)evt.argument);
				return true;

			// evt.data is the attachment index stored by ScanForVCards, so the attachment array
			// must be unchanged since the scan.
			case 52:
				/* Import the vCard attachment picked from the menu */
				ImportVCard(mMail.GetAttachments()[evt.data]);
				return true;

			case 53:
				RedisplayBody();
				return true;
		}

		return super.receiveEvent(evt);
	}

	/**
	 * Control 1 of alert 265 posts event 38 with data 1 for this mail back to this window.
	 */
	private final void WarnDeleteMessage(MailBody mail) {
		StandardAlertWindow asw;

	  	asw = Email.GetInstance().getAlert(265, this);
			asw.setEventForControlWithID(1, new Event(38, 0,
											   1, mail));
			asw.show();
		return;
	}

	public boolean eventWidgetUp(int id, Event evt) {
		  // Widget ids: -3 closes, -7 goes to the next message, -5 goes to the previous one.
		  if (id == -3) {
				/* It was the Close button, so close ourselves */
				this.hide();
				return true;
			}
			if (id == -7) {
				NextMessage();
				return true;
			}
			if (id == -5) {
				PreviousMessage();
				return true;
			}


		return super.eventWidgetUp(id, evt);
	}

	public final boolean eventKeyUp(char key, Event evt) {
		  boolean processed = true;

		  switch(key) {

			// toggle long header.
			case 'H':
			case 'h':
				if (this.mMail.HasHeaders()) {
					this.ToggleShowFullHeaders();
				}
				break;

			// delete message
			case 8:
				// Backspace with modifier 1 moves the message to Junk, but only when spam
				// filtering is on and the message is not already there. Otherwise it just
				// notifies.
				if (evt.modifiers == 1) {
					if (MailPrefs.GetGeneralMailInfo().GetFilterSpam()) {
						if (mMail.mData.GetCurrentFolder().equals("Junk")) {
							NotificationManager.notify(1879048194);
						} else {
							Event copy;

							NotificationManager.notify(1879048283);
							/*
							 * Send a move to the junk folder up to the main window
							 * to handle
							 */
							copy = new Event(40, 0, 1, BuildMoveArgs(this.mMail, "Junk"));
							sendEventToWindow(copy);

							/* Close ourselves */
							sendEventToWindow(new Event(62, 0, 0, this));
						}
					} else {
						NotificationManager.notify(1879048194);
					}
				}
				else {
					// A plain backspace in Trash asks for confirmation. Anywhere else it deletes
					// at once and closes the window.
					if (this.mMail.mData.GetCurrentFolder().equals("Trash")) {
						WarnDeleteMessage(this.mMail);
					} else {
						Event copy;

						NotificationManager.notify(1879048283);
						/*
						 * Send a delete up to the main window
						 * to handle
						 */
						copy = new Event(37, 0, 0, this.mMail);
						sendEventToWindow(copy);

						copy = new Event(62, 0, 0, this);
						sendEventToWindow(copy);
					}
				}
				break;

			default:
				processed = super.eventKeyUp(key, evt);
		}

		return processed;
	}

	/**
	 * Builds a one-entry move record for a single mail.
	 */
	public final static MoveMessagesRec BuildMoveArgs(MailBody mail, String toFolder) {
		MoveMessagesRec res;

		res = new MoveMessagesRec(1);
		res.mMail = mail;
		res.mToFolder = toFolder;

	  return res;
	}

	/**
	 * Lists every folder except the current one, Sent and Trash, matched without regard to case.
	 * Trash is appended last, after a divider when other items exist, unless the mail is already
	 * in Trash.
	 */
	private final void BuildMoveMenu(Menu m, MailBody mail) {
		String CurrentFolder = mail.mFolder.getTitle();
		MenuItem it;
	    String buf;
	    MailFolderView view;
	    int numFolders;

	  view = Email.GetInstance().GetFolderView();
	  numFolders = view.folderCount();

	  for (int j = 0; j < numFolders; j++) {
			buf = view.getFolder(j).getTitle();
			if (buf.equalsIgnoreCase(CurrentFolder) ||
				buf.equalsIgnoreCase("Sent") ||
				buf.equalsIgnoreCase("Trash")) {
				continue;
			}
			it = m.addItem(EmailUtils.GetFolderDisplayName(buf));
			it.setEvent(this, 32, 1, BuildMoveArgs(mail, buf));
	  }

	  if (CurrentFolder.equalsIgnoreCase("Trash") == false) {
	    if (m.itemCount() > 0)
	       m.addDivider();

			it = m.addItem(EmailUtils.GetFolderDisplayName("Trash"));
			it.setEvent(this, 32, 1, BuildMoveArgs(mail, "Trash"));
	  }
	}
	
	/**
	 * Only an exact "text/directory" type with a ".vcf" or ".VCF" name is matched, so mixed-case
	 * extensions are skipped. Each item carries its attachment index as what.
	 */
	private final void ScanForVCards() {
		int i = 0;		
		
		// Scan to see if this message has a vCard in it.
		Attachment[] f = this.mMail.GetAttachments();
		
		mVCardMenu.removeAllItems();
		
		for (i=0; i<f.length; i++) {
			Attachment file = f[i];
			
			// if this file's CT is text/directory and its name ends in .vcf/.VCF
			if (file.mOriginalMIMEType.equals("text/directory") &&
				(file.mName.endsWith(".vcf") || file.mName.endsWith(".VCF"))) {
				mVCardMenu.addItem(file.mName)
					.setEvent(this, 52, i, null);
			}
		}	

		return;
	}
	
	/**
	 * The attachment data is handed to the Contacts application with no reply listener.
	 */
	private final void ImportVCard(Attachment vc) {
		IPCMessage message = new IPCMessage();
		message.addItem("type", "importvcard");
		message.addItem("vcard", DataManager.GetAttachmentData(vc));
		
		Registrar.sendMessage("Contacts", message, null);
		
		return;
	}

	public ReadWindow(MailBody mail) {
		super();
		int pct;

		mMail = mail;
		mShowFullHeaders = false;

		setIcon(Email.GetInstance().getBitmap(-1005));
		setBackgroundColor(mStyle.getColor(28));
		// The position is shown one-based: item index 0 of 12 items gives "1" and "12".
		setTitle(StringFormat.fromRsrc(158,
			                           EmailUtils.GetFolderDisplayName(mMail.mData.GetCurrentFolder()),
				                         String.valueOf(mMail.mFolder.getItemIndex(mMail)+1),
				                         String.valueOf(mMail.mFolder.numItems())));

	  pct = EmailUtils.GetUsagePercentage();
	  // The usage subtitle appears once usage exceeds 75 percent, or always when sizes are shown.
	  if ((pct > 75) || MailPrefs.ShowSizes()) {
		  setSubTitle(StringFormat.fromRsrc(45,
			                                  String.valueOf(pct)));
	  }

		mView = new ReadView();
		mView.setPosition(0,0);
		mView.setActualSize(getWidth(), getHeight());
		mView.setSize(mView.getWidth(), mView.getHeight());
		mView.setHasScrollbar(true);
		this.addChild(mView);


		// The view needs the mail before AddContents can fill it.
		mView.Init(this.mMail);
		mView.AddContents(mShowFullHeaders);
		mView.show();
		setFocusedChild(mView);
		
		mVCardMenu = new Menu("VCards");
		mMoveMenu = new Menu("Move");			
		
		// This must follow the creation of mVCardMenu, which ScanForVCards clears and fills.
		if(mMail.FullyRead())
			ScanForVCards();
	}
}
