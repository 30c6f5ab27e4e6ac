/*
 * Runs the e-mail application: user and system events arrive in receiveEvent, server replies and
 * pushes arrive in networkEvent, and both are turned into folder view changes, DataManager store
 * updates and MailTransaction requests sent through Service. Sending, saving and moving work
 * optimistically: the message is changed locally at once under a negative temporary index and kept
 * in sTempList until AckNewMail or AckMovedMail swaps in the server's index. New-mail checks run
 * one at a time: folder names queue in mNewMailQueue, mNewMailLock[0] marks a check in flight, and
 * nothing is dispatched while mWaitForSync is set after startup. sMe holds the single instance
 * behind the static accessors.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.RingToneObject;
import danger.helpers.AddToContactsHelper;
import danger.internal.Date;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.Storable;
import danger.net.URL;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.NoServiceErrorHandler;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.MarqueeAlert;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.util.DEBUG;
import danger.util.StringTokenizer;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Vector;

//----------------------------------------------------------------------------
// Email
//----------------------------------------------------------------------------

public class Email extends Application
	implements EmailCommands, SystemStrings, EmailResources, EmailStrings,
				AppResources, ResourceIDs
	{
	// constants

	public	static final int		kProtocolVersion = 8;
	/**
	 * kMaxFolders is the sum of the two counts, 20 + 5 = 25.
	 */
	public	static final int		kNumUserFolders = 20;
	public	static final int		kNumStaticFolders = 5;
	public	static final int		kMaxFolders = kNumUserFolders+kNumStaticFolders;
	/**
	 * Either character splits an address list in OpenURL, so "a@x;b@y,c@z" yields three addresses.
	 */
	static final String             kAddressSeparators = ",;";
	
	// data

	private static Email sMe;
	
	/**
	 * The same object as the browse window's folder view, taken from it in the constructor;
	 * CheckAllMail also locks on it while it walks the folders.
	 */
	MailFolderView mFolders;
	/**
	 * The main window; new mail, resorting, selection moves and splash rendering all go through
	 * it.
	 */
	BrowseWindow mBrowseWindow;
	
	/**
	 * Messages waiting for a server acknowledgement, each holding a negative temporary index;
	 * AckNewMail and AckMovedMail find entries by matching that index and remove them.
	 */
	static Vector sTempList;
	/**
	 * Restored messages whose index is zero or negative; SyncManager.Sync receives this list when
	 * the server's temporary-ID list arrives.
	 */
	Vector mSyncList;
	/**
	 * Added into every NextTempIndex result and then incremented, so two calls within the same
	 * clock tick still give different indexes.
	 */
	int mTempIDOffset;
	
	/**
	 * Body fetch worker; headers are enqueued when they arrive, and messages are retired or
	 * dequeued when their body arrives or they are moved to Trash or deleted.
	 */
	static MailWorker sFetchQueue;
	
	/**
	 * Last usage percentage seen by CheckQuotaLevels, kept so an alert appears only when usage
	 * first crosses 80, 90 or 100.
	 */
	int mUsage;
	
	/**
	 * CheckMail stops and restarts it around each single-folder request; NotifyIfNewMail stops it
	 * when a check completes.
	 */
	Timer mNewMailTimer;
	/**
	 * FIFO of folder names waiting to be checked, filled by QueueNewMailRequest and drained one
	 * name at a time by DispatchNewMailRequest.
	 */
	Vector mNewMailQueue;
	/**
	 * A one-element array that serves both as the monitor and as the flag: 1 while a check request
	 * is outstanding, 0 once NotifyIfNewMail has handled its result.
	 */
	int[] mNewMailLock;

	AccountsWindow mAccountsWindow;
	PrefsWindow mPrefsWindow;
	PrefsWindow mAttachmentLimits;
	PrefsWindow mMessageManagement;
	/**
	 * The compose window opened most recently; NewComposeWindow replaces it and CloseComposeWindow
	 * clears it only when the closing window is this one.
	 */
	ComposeWindow mComposeWindow;
	
	Font mFont;
	/**
	 * Set when an unread header arrives and cleared by NotifyIfNewMail, so each batch of new mail
	 * rings once.
	 */
	boolean mNeedMailNotification;
	MarqueeAlert mMarquee;
	/**
	 * Marquee text; starts as a resource string and is replaced by the sender and subject of a
	 * header from the first folder that received new mail.
	 */
	String mMarqueeMessage;
	/**
	 * Reset to null before each check request, so the first header of that check decides which
	 * folder's mail feeds the marquee.
	 */
	String mFirstFolder;		// name of first folder with new mail
	/**
	 * True between resume and suspend; NotifyIfNewMail shows the pending icon when this is false.
	 */
	boolean mInForeground;
	/**
	 * A value of zero or less at startup makes the constructor ask the server; UpdateQuota stores
	 * later positive values in Settings as well.
	 */
	int mUserQuota;
	
	Date				mDate;				// scratch date for use whenever anybody wants one
	/**
	 * Starts true; DispatchNewMailRequest does nothing until the temporary-ID sync (transaction
	 * 71) or an unsuccessful restore clears it.
	 */
	boolean				mWaitForSync;
	/**
	 * Cached icon state, so SetPendingIconState calls NotificationManager only when the state
	 * changes.
	 */
	boolean				mPendingIconsVisible;
	/**
	 * True from RestoreMail until RestoreMailComplete; passed to every AddItem call and to the
	 * splash screen renderer.
	 */
	boolean				mRestoring;
	/**
	 * Set when an IPC request opens a compose window and cleared on suspend, so ReturnToCallerSafe
	 * reports true only until the application next leaves the foreground.
	 */
	boolean				mReturnToCallerSafe;

	// init

	private final void initFields()
		{
		// No folder has received new mail yet, so the first incoming header sets the marquee text.
		mFirstFolder = null;
		
		// Holds back queued new-mail checks until the first sync with the server finishes.
		mWaitForSync = true;
		}

	/**
	 * The order of steps matters: sMe is assigned before anything reaches the instance through
	 * GetInstance(), and mFolders and the fetch worker both depend on mBrowseWindow already
	 * existing.
	 */
	public Email()
		{
		initFields();
		sMe = this;
		
		mDate = new Date();
		
		sTempList = new Vector();
		mSyncList = new Vector();
		
		mFont = Font.findSystemFont();
		
		mNewMailQueue = new Vector();
		mNewMailLock = new int[1];
		// The timer period is given in milliseconds: 180000 ms is three minutes.
		mNewMailTimer = new Timer(180000);	// 3 minutes
		
		mBrowseWindow = new BrowseWindow();
		mFolders = mBrowseWindow.mFolderView;

		mMarqueeMessage = getString(39);
		mMarquee = new MarqueeAlert(mMarqueeMessage,
				getBitmap(-1005), 1);
		// The worker is bound to the browse window so fetched bodies can update what it shows.
		sFetchQueue = new MailWorker(mBrowseWindow);
		
		// With no stored quota the server is asked for one, and its reply arrives as transaction
		// 8, which UpdateQuota handles.
		mUserQuota = Settings.getMailQuota();
		if(mUserQuota <= 0)
			GetMailQuota();
		
		// Init components and services
		
		NetworkObject.registerHandler(4, this, this);
		// These registrations route the matching network objects to networkEvent on this instance.
		NetworkObject.registerHandler(9, this, this);
		
		MailPrefs.Init();		
		ProfileTransaction.Init();
		
		// create the remaining windows.
		
		mAccountsWindow = new AccountsWindow();
		mPrefsWindow = new PrefsWindow(1);
		mAttachmentLimits = new PrefsWindow(2);
		mMessageManagement = new PrefsWindow(3);

		MailServices.Register();
		
		// Registers the URL scheme whose name is resource string 130; requests for it arrive
		// through openURL or as IPC events.
		Registrar.registerURLSchemeHandler(Email.GetInstance().getString(130));
		
		updatePreviewScreen();
		
		// The icon registered under "email" is the one SetPendingIconState shows or hides.
		NotificationManager.registerPendingIcon("email",
				Bitmaps.get(-1170), Bitmaps.get(-1171));
		
		// Events
		
		EventManager.registerForTimeChangedEvent(this);
		}
		
	// events
	
	public final void	suspend()
		{

		// The photo picker of the open compose window, if there is one, is told about the suspend;
		// resume makes the matching call.
		if ((mComposeWindow != null) && (mComposeWindow.mPhotoPicker != null)) {
		    mComposeWindow.mPhotoPicker.applicationSuspended();
		}

		mInForeground = false;
		// Leaving the foreground ends the window in which returning to an IPC caller counts as
		// safe.
		mReturnToCallerSafe = false;
		updatePreviewScreen();
		}
	
	public final void	resume()
		{
		mInForeground = true;
		// Any new-mail marquee still scrolling is removed once the user is back in the
		// application.
		NotificationManager.marqueeAlertRemove(mMarquee);
		
		// The pending icon is cleared only when the browse window is in front, because the user
		// can see the new mail there.
		if (getFrontWindow() instanceof BrowseWindow)
			SetPendingIconState(false);

		if ((mComposeWindow != null) && (mComposeWindow.mPhotoPicker != null))
		{
		    mComposeWindow.mPhotoPicker.applicationResumed();
		}
		}
	
	/**
	 * Cases that return true consume the event; cases that break also pass it on to
	 * Application.receiveEvent.
	 */
	public final boolean receiveEvent(Event ev)
		{
		switch (ev.type)
			{
			case 3:
				if(ev.argument instanceof ReadWindow)
					ComposeMessage((ReadWindow)ev.argument);
				else
					ComposeMessage((String)null);
				return true;
				
			case 10:
				Send((ComposeWindow)ev.argument);
				return true;
			
			case -45:
			case -44:
				// Only IPC events whose what field is -1 carry a URL in their "url" field; others
				// fall through to the superclass.
				if (ev.what == -1)
					{
					OpenURL(
						new URL(((IPCIncoming)ev.argument).getMessage().findString("url")),
						(IPCIncoming)ev.argument);
					return true;
					}
				break;
				
			case 28:
				PopFetch();
				break;
			
			case 2:
				mBrowseWindow.show();
				return true;
				
			case 24:
				Prefs();
				return true;
			
			case 60:
				AttachmentLimits();
				return true;
			
			case 61:
				MessageManagement();
				return true;
			
			case 48:
				Accounts();
				return true;
			
			case 7:
				Forward((MailBody)ev.argument, (ev.data != 0));	// nonzero data forwards the original headers
				return true;
			
			case 43:
				Resend((MailBody)ev.argument);
				return true;
			
			case 5:
				Reply((MailBody)ev.argument, 5);
				return true;
			
			case 6:
				Reply((MailBody)ev.argument, 6);
				return true;
			
			case 57:
				Reply((MailBody)ev.argument, 57);
				return true;
				
			case 1:
				// A null argument opens whatever message the browse window has selected; the
				// follow-up events sent by the trash, move, delete and next/previous cases depend
				// on this.
				if (ev.argument == null)
					ReadMessage(mBrowseWindow.SelectedMessage());
				else
					ReadMessage((MailBody)ev.argument);
				return true;
		
			case 8:
				MoveToTrash((MailBody)ev.argument);
				return true;
				
			case 37:
				{
				// Whether a next message exists is read before the move, because the move takes
				// the current message out of the list. If the move succeeds, the type-1 event then
				// opens the new selection.
				boolean now_on_last_msg =
					ShouldEnableNextMessageMenuItem();
					
				if (MoveToTrash((MailBody)ev.argument))
					{
					if (now_on_last_msg)
						sendEvent(new Event(1));
					}
				}
				return true;
			
			case 32:
				MoveMail((MoveMessagesRec)ev.argument);
				break;

			
			case 40:
				{
				// read the navigation state before the message
				// leaves the current folder
				
				boolean now_on_last_msg =
					ShouldEnableNextMessageMenuItem();
					
				MoveMail((MoveMessagesRec)ev.argument);
					
				if (now_on_last_msg)
					sendEvent(new Event(1));
				}
				return true;

			case 38:
				// A data value of 1 deletes at once; any other value goes through
				// WarnDeleteMessage, whose confirm control is bound to a fresh type-38 event for
				// the same message.
				if (ev.data == 1) // force delete
					DeleteMessage((MailBody)ev.argument);
				else
					WarnDeleteMessage((MailBody)ev.argument);
				break;
			
			case 39:
				{
				// read the navigation state before the message
				// is deleted from the current folder
				
				boolean now_on_last_msg =
					ShouldEnableNextMessageMenuItem();
										
				DeleteMessage((MailBody)ev.argument);
										
				if (now_on_last_msg)
					sendEvent(new Event(1));
				}
				return true;
				
			case 9:
				// As with deletion, 1 skips the confirmation that WarnEmptyTrash shows.
				if (ev.data == 1) // force delete
					EmptyTrash();
				else
					WarnEmptyTrash();
				break;
			
			case 50:
				DeleteMessages((DeleteMessagesRec)ev.argument);
				return true;			
				
			case 15:
				MarkMessageReadUnread((MailBody)ev.argument);
				return true;
			
			case 13:
				// Only when the selection actually moved is the newly selected message opened.
				if (mBrowseWindow.AdvanceSelectedMessage(1))
					sendEvent(new Event(1));
				return true;
				
			case 14:
				if (mBrowseWindow.ReverseSelectedMessage(1))
					sendEvent(new Event(1));
				return true;
				
			case 17:
				SaveAsDraft(((DraftRec)ev.argument).mMailBody,
					((DraftRec)ev.argument).mAttachments);
				return true;
				
			case 4:
				AddToContacts((MailBody)ev.argument);
				return true;
			
			case 62:
				((View)ev.argument).hide();
				break;
			
			case 59:
				{
				// The data packs the sort order into the high 16 bits and the sort type into the
				// low 16 bits; 0x00010002 gives order 1 and type 2.
				int parm = ev.data;
				int order = parm >> 16;
				int type = parm & 0xffff;
				int order_cur = MailPrefs.GetSortOrder();
				int type_cur = MailPrefs.GetSortType();
				
				// The preferences are written, and a resort is requested, only when something
				// changed.
				if (order != order_cur || type != type_cur)
					{
					MailPrefs.SetSortType(type);
					MailPrefs.SetSortOrder(order);
					sendEvent(new Event(19));
					}
				return true;
				}
				
			case 19:
				ResortFolderItems();
				return true;
				
			case -63:
				RestoreMail();
				break;	
							
			case 49:
				RestoreMailComplete(ev.what);
				break;
				
			case 42:
				// Shows an error text passed as the argument, such as the server error string that
				// AckNewMail's alert offers to show.
				new StandardAlertWindow(GetInstance().getString(115),
					(String) ev.argument).show();
				break;
				
			case -30:
				// Preferences are reloaded from the store, then all three preference windows
				// redraw from them.
				MailPrefs.InitPrefsFromStore();
				mPrefsWindow.Refresh();
				mAttachmentLimits.Refresh();
				mMessageManagement.Refresh();
				return true;
						
			case 56:
				WarnFetchFailed();
				break;
				
			case -40:
				mFolders.invalidate();
				break;
				
			case -33:
				NotifyIfNewMail();
				return true;
				
			case 29:
				// Any failure to open the URL is ignored.
				try
					{
					URL.gotoURL((String)ev.argument);
					}
				catch (Exception e)
					{
					}
				break;
			}
		
		return super.receiveEvent(ev);
		}
		
	public final void networkEvent(Object obj)
		{
		// Each case sets flags instead of refreshing directly, so the folder view, preview screen
		// and pending icon are each refreshed at most once per network object.
		boolean update = false;
		boolean update_folders = false;
		boolean update_icons = false;
		
		if (obj instanceof MailTransaction)
			{
			MailTransaction trans = (MailTransaction)obj;
			switch (trans.mCommand)
				{
				case 1:
					mFolders.createFolder(((FolderRec)trans.mArgument).mFolder);
					DataManager.TouchFolders();
					update_folders = true;
					break;
				case 6:
					mFolders.RenameFolder((RenameFolderRec)trans.mArgument);
					DataManager.TouchFolders();
					update_folders = true;
					break;
				case 2:
					mFolders.RemoveFolder((FolderRec)trans.mArgument);
					DataManager.TouchFolders();
					update_folders = true;
					break;
				case 66:
					sFetchQueue.Retire((MailBody)trans.mArgument);
					// The worker is told to retire the message even when it is no longer valid;
					// only the redraw is skipped then.
					if (((MailBody)trans.mArgument).IsValid())	// the mail may have been deleted before its body arrived
						mFolders.invalidate();
					break;
				case 5:
					NetMoveMail((MoveMessagesRec)trans.mArgument);
					update = true;
					update_folders = true;
					update_icons = true;
	    				break;
				case 3:
					EmptyFolder((FolderRec)trans.mArgument);
					update = true;
				    update_folders = true;
					update_icons = true;
				    break;
				case 4:
					DeleteMessages((DeleteMessagesRec)trans.mArgument);
					update = true;
					update_folders = true;
					break;
				case 7:
					UpdateFlags((MailFlagsRec)trans.mArgument);
					update = true;
					update_folders = true;
					update_icons = true;
					break;
				case 8:
					UpdateQuota((QuotaRec)trans.mArgument);
					break;
				case 67:
					{
					MailBody mail = (MailBody)trans.mArgument;

					// A header whose folder and index already match a message is logged and
					// dropped, so it is not stored twice.
					if (mFolders.FindMailAnywhere(mail.mData.GetCurrentFolder(), mail.mData.GetCurrentIndex()) != null)
						{
						EmailUtils.Println(1, "Email: Duplicate header fetched.  Ignoring duplicate.");
						break;
						}
						
					// The header is stored first so the message has a UID before the folder view
					// and the fetch queue see it.
					mail.mUID = DataManager.AddMailRecord(mail.mData.mData.mData);
						
					String folder_title = mail.mData.GetCurrentFolder();
					AddMail(folder_title, mail);
					// The marquee text is rebuilt for the first folder with new mail and for later
					// headers in that same folder: the first sender, passed through
					// makeDisplayString with 50 and the system font, a space, then the subject.
					if (mFirstFolder == null || mFirstFolder.equalsIgnoreCase(folder_title)) {
						Font font = Font.findSystemFont();
						mMarqueeMessage =
							new StringBuffer()
								.append(
									StringUtils.makeDisplayString(
										mail.mData.GetFromList()[0].ToString(),
										50,
										font))
								.append(' ')
								.append(mail.mData.GetSubject())
								.toString();
						mFirstFolder = folder_title;
						}

					update = true;
					update_folders = true;
					// Only unread mail asks for a notification; NotifyIfNewMail then rings once
					// for the whole batch.
					if (mail.IsUnread() && !mNeedMailNotification)
						mNeedMailNotification = true;
					sFetchQueue.EnqueueForFetch(mail);
					break;
					}
				case 69:
					// Transaction 69 ends a check: the user is notified, which also frees the lock
					// for the next queued folder, and the quota is checked.
					NotifyIfNewMail();
					CheckQuotaLevels();
					break;
				case 71:
					// Order matters here: restored messages are matched to server IDs first, then
					// CheckAllMail marks a check in flight, so the dispatch right after clearing
					// mWaitForSync returns until NotifyIfNewMail frees the lock.
					SyncManager.Sync((TempIDList)trans.mArgument, mSyncList);
					MailTransaction.SendMessageList();
					CheckAllMail();
					mWaitForSync = false;
					DispatchNewMailRequest();
					update = true;
					break;
				case 70:
					AckNewMail((SentMessageResponse)trans.mArgument);
					break;
				case 68:
					AckMovedMail((MoveMessagesRec)trans.mArgument);
					update = true;
					break;
				case 33:
					// The server names folders to check; they join the queue and go out one at a
					// time.
					QueueNewMailRequest((NewMailRec)trans.mArgument);
					break;
				case 24:
					sFetchQueue.ReceivePing();
					break;
				}
			}
		else if (obj instanceof ProfileTransaction)
			{
			ProfileTransaction prof = (ProfileTransaction)obj;
			switch (prof.mCommand)
				{
				case 2:
					// Each profile change updates MailPrefs, and then every account and preference
					// window is refreshed after the switch.
					MailPrefs.SetProfile(prof.mArgument, prof.mArgument.GetSlot(), false);
					break;
				case 3:
					MailPrefs.SetProfile(null, prof.mSlotNum, false);
					break;
				case 1:
					ProfileTransaction.UpdateAll();
					break;
				case 5:
					{
					// Transaction 5 carries every profile at once; each is stored in the slot it
					// reports itself.
					final int len = prof.mAll.length;
					for (int i = 0; i < len; i++)
						MailPrefs.SetProfile(prof.mAll[i], prof.mAll[i].GetSlot(), false);
					break;
					}
				case 4:
					MailPrefs.GetProfile(prof.mSlotNum).SetFlags(prof.mData, false);
					break;
				}
			mAccountsWindow.Refresh();
			mPrefsWindow.Refresh();
			mAttachmentLimits.Refresh();
			mMessageManagement.Refresh();
			}
		else if (obj instanceof ConnectionStatus)
			{
			int cs = ((ConnectionStatus)obj).mConnectionStatus;
			// A status of 1 is treated as online, and every other value as offline.
			if (1 == cs)
				mFolders.SetOnlineState(true);
			else
				mFolders.SetOnlineState(false);
			}
		
		if (update_folders) mFolders.invalidate();
	    if (update)
	    	updatePreviewScreen();
	    if (update_icons)
	    	SetPendingIconState(false);
		}
	
	public final void openURL(URL url)
		{
		OpenURL(url, null);
		}
	
	/**
	 * Addressees come from the URL's file part and its to argument; cc and bcc are split the same
	 * way, and subject and body fill the new compose window.
	 */
	public final void OpenURL(URL url, IPCIncoming inc)
		{
		String pos_str = url.getFile();
		String t_str = url.getArgument("to");
		String s_str = url.getArgument("subject");
		String b_str = url.getArgument("body");
		String c_str = url.getArgument("cc");
		String bc_str = url.getArgument("bcc");
		String[] pos = null;
		String[] c = null;
		String[] b = null;
	
		// combine the URL's to: and positional arguments into a single list of addressees
		
		if (!StringUtils.isEmpty(t_str))
			if (!StringUtils.isEmpty(pos_str))
				pos_str = new StringBuffer().append(pos_str).append(',').append(t_str).toString();
			else
				pos_str = t_str;
		
		if (!StringUtils.isEmpty(pos_str))
			{
			StringTokenizer st = new StringTokenizer(pos_str, kAddressSeparators);
			int count = st.countTokens();
			// A string made only of separators yields no tokens, so the array stays null and
			// ComposeMessage treats that list as absent.
			if (count > 0)
				{
				pos = new String[count];
				int nxt = 0;
				while (st.hasMoreTokens())
					pos[nxt++] = st.nextToken().trim();
				}
			}
		
		if (!StringUtils.isEmpty(c_str))
			{
			StringTokenizer st = new StringTokenizer(c_str, kAddressSeparators);
			int count = st.countTokens();
			if (count > 0)
				{
				c = new String[count];
				int nxt = 0;
				while (st.hasMoreTokens())
					c[nxt++] = st.nextToken().trim();
				}
			}
		
		if (!StringUtils.isEmpty(bc_str))
			{
			StringTokenizer st = new StringTokenizer(bc_str, kAddressSeparators);
			int count = st.countTokens();
			if (count > 0)
				{
				b = new String[count];
				int nxt = 0;
				while (st.hasMoreTokens())
					b[nxt++] = st.nextToken().trim();
				}
			}
		
		// create a new compose window
		
		ComposeWindow win = ComposeMessage(pos, c, b);
		// SetSubject is called even when the URL had no subject, while the body is set only when
		// one was given.
		win.SetSubject(s_str);
		if (b_str != null)
			win.SetBody(b_str);
			
		// the request came in over IPC

		if (inc != null)
			{
			// The safety flag is set before the window keeps the IPC request, so the window can
			// check ReturnToCallerSafe until the next suspend.
			ResetCallerSafetyCheck();
			inc.setAutoComplete(false);
			win.SetCallingIPC(inc);
			}
		
		bringToForeground();
		}
	
	// data
	
	private final void	MarkMessageReadUnread(MailBody mail)
		{
		if (mail.mFolder.getTitle() == "Sent"
			|| mail.mFolder.getTitle() == "Drafts")
			return;
		
		// The read state is toggled, then StateChanged reports the new flags to the server.
		if (mail.IsUnread())
			mBrowseWindow.MarkRead(mail, false);
		else
			mBrowseWindow.MarkUnread(mail, false);
			
		StateChanged(mail);
		updatePreviewScreen();
		}
	
	/**
	 * A draft gets a temporary index and is stored and shown in Drafts before the server answers;
	 * it goes to the server with the same command as a sent message, and AckNewMail later settles
	 * it.
	 */
	private final void	SaveAsDraft(MailBody mail, Attachment[] attachments)
		{
		MailTransaction trans = new MailTransaction();
		AddToTempList(mail);
		AddMail("Drafts", mail);
		mBrowseWindow.show();
		mail.FlattenForSend(attachments);
		DataManager.TouchMail(mail);
		trans.mCommand = 23;
		trans.mArgument = mail;
		Service.send(trans);
		}

	private final void	ReadMessage(MailBody mail)
		{
		mail.TouchLastAccess();
		// A draft opens for editing in a compose window, but only once its body is fully
		// downloaded; until then a ReadQueueWindow with the read action is shown instead. Other
		// folders open in a ReadWindow.
		if (mail.mFolder.getTitle() == "Drafts")
			{
			if (!mail.FullyRead())
				{
				ReadQueueWindow w = new ReadQueueWindow(sFetchQueue, mail);
				w.SetReadAction();
				w.show();
				return;
				}
			else
				{
				ComposeWindow w = NewComposeWindow(mail, true, false);
				w.SwitchToBody();
				w.show();
				}
			}
		else
			{
			new ReadWindow(mail).show();
			updatePreviewScreen();
			}
		}
	
	/**
	 * Wraps a single address in a one-element To list; null means no addressees.
	 */
	private final ComposeWindow	ComposeMessage(String s)
		{
		String[] addrs = null;
		if (s != null)
			{
			addrs = new String[1];
			addrs[0] = s;
			}
		return ComposeMessage(addrs, null, null);
		}
	
	/**
	 * The read window is recorded as the return window, and CloseComposeWindow shows it again when
	 * this compose window closes.
	 */
	private final ComposeWindow	ComposeMessage(ReadWindow readwin)
		{
		ComposeWindow win = ComposeMessage((String[])null, (String[])null, (String[])null);
		win.SetReturnWindow(readwin);
		return win;
		}
	
	private final ComposeWindow	ComposeMessage(String[] to,
							String[] cc, String[] bcc)
		{
		ComposeWindow win = NewComposeWindow(null, false, false);
		win.SetAddressees(to, cc, bcc);
		// With no addressees the cursor starts in the first address field; otherwise it starts in
		// the subject.
		if (to == null && cc == null && bcc == null)
			win.SwitchToFirstAddress();
		else
			win.SwitchToSubject();
		win.show();
		
		return win;
		}

	/**
	 * Applies a move the server made: each original ID is looked up in the source folder, IDs not
	 * found are skipped, and each message found is filed in the destination folder under the
	 * server's destination ID.
	 */
	private final void NetMoveMail(MoveMessagesRec mmr)
	{
		final UIDPair[] lst = mmr.mIndices;
		String src_title = mmr.mFromFolder;
		MailFolder src = (MailFolder) mFolders.getFolder(src_title);
		MailFolder dst = (MailFolder) mFolders.getFolder(mmr.mToFolder);
		for (int i = 0; i < lst.length; ++i) {
			String folder_title = src_title;
			MailBody mail = mFolders.FindMail(folder_title, lst[i].mOriginalID);
			if (mail != null) {
				src.removeItem(mail);

				// now store it in the new folder.

				mail.mData.SetCurrentFolder(mmr.mToFolder);
				mail.mData.SetCurrentIndex(lst[i].mDestinationID);
				mFolders.AddItem(mail, mRestoring);
				DataManager.TouchMail(mail);
			}
		}

		mFolders.invalidate();
	}

	private final boolean	MoveToTrash(MailBody mail)
		{
		MoveMessagesRec rec = new MoveMessagesRec(1);
		String src = mail.mData.GetCurrentFolder();
		// An unsent message in Sent or Drafts is not trashed; the false return keeps case 37 from
		// opening the next message.
		if ((src.equals("Sent") || src.equals("Drafts")) && !mail.Sent())
			{
			WarnNotSent();
			return false;
			}		

		// if the mail is in the queue, pull it out
		sFetchQueue.Dequeue(mail);
		rec.mToFolder = "Trash";
		rec.mMail = mail;

		MoveMail(rec);

		NotificationManager.notify(1879048283);
		return true;
		}
	
	/**
	 * Moves a message locally straight away and tells the server; the destination index is
	 * temporary until AckMovedMail replaces it with the server's.
	 */
	private final void	MoveMail(MoveMessagesRec rec)
		{
		MailTransaction trans = new MailTransaction();
		
		trans.mCommand = 5;
		trans.mArgument = rec;
		
		// The source folder and original index must be read before SetCurrentFolder and
		// SetCurrentIndex below overwrite them.
		rec.mFromFolder = rec.mMail.mData.GetCurrentFolder();
		rec.mIndices[0].mOriginalID = rec.mMail.mData.GetCurrentIndex();
		// a message that still has a temporary (negative) index keeps it
		int dst_idx = (rec.mMail.mData.GetCurrentIndex() >= 0)? NextTempIndex() :
				rec.mMail.mData.GetCurrentIndex();
		
		rec.mIndices[0].mDestinationID = dst_idx;
	
		// update Email display
		rec.mMail.mFolder.removeItem(rec.mMail);
		rec.mMail.mData.SetCurrentFolder(rec.mToFolder);
		rec.mMail.mData.SetCurrentIndex(dst_idx);
		mFolders.AddItem(rec.mMail, mRestoring);
		DataManager.TouchMail(rec.mMail);

		if (rec.mToFolder.equalsIgnoreCase("Drafts"))
			rec.mMail.mData.SetFlag(1024, true);
		
		Service.send(trans);
		
		// The temp list skips a message that is already in it, so moving the same message twice
		// before an acknowledgement keeps a single entry.
		AddToTempList(rec.mMail, dst_idx);
		
		mFolders.invalidate();
		updatePreviewScreen();
		}
	
	private final void	DeleteMessage(MailBody mail)
		{
		MailTransaction trans = new MailTransaction();
		DeleteMessagesRec rec = new DeleteMessagesRec(1);
		
		// The server request is built from the current folder and index before the message is
		// removed locally.
		trans.mCommand = 4;
		trans.mArgument = rec;
		rec.mFolder = mail.mData.GetCurrentFolder();
		rec.mIndices[0] = mail.mData.GetCurrentIndex();
		Service.send(trans);
		mail.mFolder.removeItem(mail);
		DataManager.Remove(mail);
		mBrowseWindow.invalidate();
		}
	
	private final void	EmptyTrash()
		{
		MailTransaction trans = new MailTransaction();
		FolderRec rec = new FolderRec();
		
		trans.mCommand = 3;
		rec.mFolder = "Trash";
		trans.mArgument = rec;
		Service.send(trans);
		
		// The local Trash is emptied at once, without waiting for the server.
		mFolders.removeAllFolderItems("Trash");
		mBrowseWindow.invalidate();
		NotificationManager.notify(1879048284);
		}
	
	/**
	 * pref picks the recipients: 57 uses the From addresses, any other value uses Reply-To and
	 * falls back to From when there is none, and 6 also adds the To and CC lists without the
	 * owner's own addresses.
	 */
	private final void	Reply(MailBody mail, int pref)
		{
		String quote = mail.GetBody();
		int QuoteLen = quote.length();
		
		mail.TouchLastAccess();
		// A message without its full body opens a ReadQueueWindow with the matching reply action
		// instead of a compose window.
		if (!mail.FullyRead())
			{
			ReadQueueWindow w = new ReadQueueWindow(sFetchQueue, mail);
			if (pref == 6)
				w.SetReplyAllAction();
			else if (pref == 57)
				w.SetReplyToSenderAction();
			else
				w.SetReplyAction();
			w.show();
			return;
			}
		else
			{
			//mark this message as having been read.
			if (mail.IsUnread())
				{
				// Replying marks an unread message as read and reports the new flags to the
				// server.
				mail.SetRead();
				StateChanged(mail);
				}
			}
		ComposeWindow w = NewComposeWindow(null, false, false);
		w.setTitle(getString(131));
		
		w.SetReplyOriginal(mail, false, false);
		w.SetSubject(EmailUtils.MakeReplySubject(mail.mData.GetSubject()));
		
		Recipient[] to;
		if (pref == 57)
			{
			int num_to = mail.mData.NumFromAddresses();
			to = new Recipient[num_to];
			for (int i = 0; i < num_to; ++i)
				{
				to[i] = new Recipient();
				to[i].SetName(mail.mData.GetFromName(i));
				to[i].SetAddress(mail.mData.GetFromAddress(i));
				}
			}
		else // reply or reply all
			{
			int num_to = mail.mData.NumReplyToAddresses();
			if (num_to == 0)
				{
				num_to = mail.mData.NumFromAddresses();
				to = new Recipient[num_to];
				for (int i = 0; i < num_to; ++i)
					{
					to[i] = new Recipient();
					to[i].SetName(mail.mData.GetFromName(i));
					to[i].SetAddress(mail.mData.GetFromAddress(i));
					}
				}
			else
				{
				to = new Recipient[num_to];
				for (int i = 0; i < num_to; ++i)
					{
					to[i] = new Recipient();
					to[i].SetName(mail.mData.GetReplyToName(i));
					to[i].SetAddress(mail.mData.GetReplyToAddress(i));
					}
				}
			}
		w.SetAddressees(to, null, null);
		
		if (pref == 6)
			{
			Recipient rmt = new Recipient();
			int i, num;
			
			// Add the 'to' list, excluding any email addresses
			// reserved for the user's use.
			
			for (i = 0, num = mail.mData.NumToAddresses(); i < num; i++)
				{
				rmt.SetName(mail.mData.GetToName(i));
				rmt.SetAddress(mail.mData.GetToAddress(i));
				if (!EmailUtils.IsOwnerAddress(rmt.GetAddress()))
					w.AddToAddress(rmt);
				}
			
			// Add the 'cc' list, excluding any email addresses
			// reserved for the user's use.
			
			for (i = 0, num = mail.mData.NumCCAddresses(); i < num; i++)
				{
				rmt.SetName(mail.mData.GetCCName(i));
				rmt.SetAddress(mail.mData.GetCCAddress(i));
				if (!EmailUtils.IsOwnerAddress(rmt.GetAddress()))
					w.AddCCAddress(rmt);
				}
			}
		
		if (MailPrefs.GetGeneralMailInfo().GetQuoteReplies())
			{
			// Capacity is the body length plus a tenth plus 80 for the '>' marks and attribution;
			// a 1000-character body reserves 1180.
			StringBuffer reply = new StringBuffer(QuoteLen + (QuoteLen / 10) + 80);

			reply.append('\r');

			Date date = new Date();
			date.setUnixTimeGMT(mail.mData.GetDate());
			String date_str = DateFormat.fromRsrc(134, date);
			// The attribution names the date and the sender when the message has a From address,
			// and only the date otherwise.
			if (mail.mData.NumFromAddresses() > 0)
				reply.append(StringFormat.fromRsrc(133, date_str, mail.GetFrom()));
			else
				reply.append(StringFormat.fromRsrc(132, date_str));
			reply.append('\r');
			
			// append the quote, prepending '>' to each line
			
			if (QuoteLen > 0)
				{
				int nxt, prv;
				nxt = prv = 0;
				// Each CR-terminated line, with its CR, gets a leading '>', and text after the
				// last CR gets one too. For "hi\rthere" the first pass finds CR at 2 and appends
				// ">hi\r"; the next search returns -1, and the tail gives ">there".
				while (nxt >= 0)
					{
					nxt = quote.indexOf(13, nxt);
					if (nxt >= 0)
						{
						reply.append('>');
						nxt++;
						reply.append(quote.substring(prv, nxt));
						prv = nxt;
						}
					}
					if (prv < QuoteLen)
						{
						reply.append('>');
						reply.append(quote.substring(prv, QuoteLen));
						}
				}
			w.SetBody(reply.toString());
			}
		w.ResetCursors();
		w.SwitchToBody();
		w.show();
		}
	
	private final void	Resend(MailBody mail)
		{
		mail.TouchLastAccess();
		if (!mail.FullyRead())
			{
			ReadQueueWindow w = new ReadQueueWindow(sFetchQueue, mail);
			w.SetResendAction();
			w.show();
			return;
			}
		// The original is opened for editing as a resend, and it too must be fully downloaded
		// first.
		ComposeWindow w = NewComposeWindow(mail, false, true);
		w.SwitchToBody();
		w.setTitle(getString(31));
		w.show();
		}
	
	private final void	Forward(MailBody mail, boolean preserve_dates)
		{
		mail.TouchLastAccess();
		if (!mail.FullyRead())
			{
			ReadQueueWindow w = new ReadQueueWindow(sFetchQueue, mail);
			w.SetForwardAction();
			w.show();
			return;
			}
		else
			{
			// mark this message as having been read.
			if (mail.IsUnread())
				{
				mail.SetRead();
				StateChanged(mail);
				}
			}
		ComposeWindow w = NewComposeWindow(null, false, false);
		w.setTitle(Email.GetInstance().getString(135));
		
		w.SetForwardOriginal(mail, false, false);
		w.SetSubject(EmailUtils.MakeForwardSubject(mail.mData.GetSubject()));
		
		// The forwarded block starts with a resource heading line; its header lines follow, then a
		// blank line and the original body.
		StringBuffer f = new StringBuffer(320);
		f.append(new StringBuffer().append(getString(136)).append('\r').toString());
		// With preserve_dates and saved headers, the raw header text is copied; otherwise From,
		// To, CC, Subject and Date lines are added, each only when it has content.
		if (preserve_dates && mail.HasHeaders())
			{
			// "preserve dates" implies forwarding the saved headers
			f.append(new StringBuffer().append(mail.mData.GetHeader()).append('\r').toString());
			}
		else
   			 {
			// just forward From, To, CC, Subject, and Date
			if (mail.mData.NumFromAddresses() > 0)
                		{
				f.append(new StringBuffer().append(getString(107)).append(": ").toString());			// "From"
				Recipient[] fr = mail.mData.GetFromList();
	    			f.append(new StringBuffer().append(EmailUtils.MakeRecipientString(fr)).append('\r').toString());
				}
			if (mail.mData.NumToAddresses() > 0)
                		{
				f.append(new StringBuffer().append(getString(108)).append(": ").toString());				// "To"
				Recipient[] to = mail.mData.GetToList();
				f.append(new StringBuffer().append(EmailUtils.MakeRecipientString(to)).append('\r').toString());
				}
			if (mail.mData.NumCCAddresses() > 0)
                		{
				f.append(new StringBuffer().append(getString(109)).append(": ").toString());				// "CC"
				Recipient[] cc = mail.mData.GetCCList();
					f.append(new StringBuffer().append(EmailUtils.MakeRecipientString(cc)).append('\r').toString());
				}
			if (mail.mData.GetSubject().length() > 0)
				{
				f.append(new StringBuffer().append(getString(111)).append(": ").toString());		// "Subject"
				f.append(new StringBuffer().append(mail.mData.GetSubject()).append('\r').toString());
				}
			String date = mail.GetDateHeader();
			if ((date != null) && (date.length() > 0))
                		{
				f.append(new StringBuffer().append(getString(106)).append(": ").append(date).append('\r').toString());	// "Date"
				}
			}
		w.SetBody(new StringBuffer().append(f).append('\r').append(mail.GetBody()).toString());
		w.InsertExtraForwardTextParts();
		w.ResetCursors();
		w.show();
		}
	
	private final void	Send(ComposeWindow win)
		{
		MailTransaction trans = new MailTransaction();

		// An invalid message only shows an alert; the window stays open.
		if (!win.ValidMessage())
			{
			StandardAlertWindow alert = GetInstance().getAlert(263, null);
			alert.show();
			return;
			}
			
		// Check to be sure all outgoing addresses are kosher before we send
		// the mail.
		
		int err_info[] = new int[1];
		String addr = win.FindInvalidAddress(err_info);
		
		if (addr != null)
			{
			String err = null;
			// FindInvalidAddress reports problem bits, and the lowest set bit picks the message:
			// err_info 6 tests bit 1 (clear), then bit 2 (set), and so shows resource 142.
			if ((err_info[0] & 1) != 0)
				err = StringFormat.fromRsrc(140, addr, getString(141));
			else if ((err_info[0] & 2) != 0)
				err = StringFormat.fromRsrc(140, addr, getString(142));
			else if ((err_info[0] & 4) != 0)
				err = StringFormat.fromRsrc(140, addr, getString(143));
			else if ((err_info[0] & 8) != 0)
				err = StringFormat.fromRsrc(140, addr, getString(144));
			else
				err = StringFormat.fromRsrc(140, addr, getString(145));
			
			new StandardAlertWindow(err).show();
			
			return;
			}
		
		win.hide();
		
		// A new message is built from the window's fields; the signature is appended to the body
		// and the message is filed in Sent.
		MailBody mail = new MailBody();
		mail.mUID = DataManager.AddMailRecord(mail.mData.mData.mData);
		mail.SetProfile(win.GetProfile());
		mail.SetAddressesFromProfile(mail.GetProfile());
		mail.SetSubject(win.GetSubject());
		mail.mData.SetToList(win.GetToFields());
	    mail.mData.SetCCList(win.GetCCFields());
	    mail.mData.SetBCCList(win.GetBCCFields());
	    mail.SetDateToNow();
	    mail.SetBody(new StringBuffer().append(win.GetBody()).append(win.GetSignature()).toString());
	    Attachment[] attachs = MailBody.PruneAttachments(win.GetAttachments());
		mail.SetFullyRead();
		mail.mData.SetCurrentIndex(0);
		mail.mData.SetCurrentFolder("Sent");

		// The Message-ID joins the send date, the system time and the user name, then the mail
		// domain, or a fixed fallback when none is configured.
		String domainName = ServiceInfo.getDefaultMailDomain();
		if (domainName == null || domainName.length() == 0)	// in case ServiceInfo returns no domain
			domainName = "mail.example";
		String msgID = new StringBuffer("<")
			.append(mail.mData.GetDate())
			.append('.')
			.append(Hardware.getSystemTime())
			.append('.')
			.append(Settings.getUserName())
			.append('@')
			.append(domainName)
			.append('>').toString();
		mail.mData.SetMessageID(msgID);
		DEBUG.p(new StringBuffer().append("set message ID to ").append(msgID).toString());

        // check to see if it's a reply, or a forward.
		
		trans.mCommand = 23;
		trans.mArgument = mail;
		
		// A reply original is marked replied and a forward original marked forwarded; a reply
		// takes precedence, so a window with both only records the reply.
		MailBody orig = win.GetReplyOriginal();
		if (orig != null)
			{
			orig.SetReplied();
			mail.SetReplyOriginal(orig);
			}
		else
			{
			orig = win.GetForwardOriginal();
			if (orig != null)
				{
				orig.SetForwarded();
				mail.SetForwardOriginal(orig);
				}
			}
		
		// orig is overwritten here, so the deletion event at the end goes only to the draft this
		// message was edited from, sent with 1 so no confirmation is shown.
		orig = win.DraftOriginal();
		if (orig != null)
			mail.SetForwardOriginal(orig);
		// The current index is 0 here, so the message receives a fresh negative temporary index
		// and waits in sTempList for AckNewMail.
		AddToTempList(mail);

		if (MailPrefs.GetSaveCopy())
			mail.SetSaveCopy();
		
		mail.SetRead();
		mail.FlattenForSend(attachs);
		DataManager.TouchMail(mail);
		
		// add message to internal display
		
		AddMail("Sent", mail);
		mFolders.invalidate();

		// The message is already shown in Sent before the send is attempted, so a failed send
		// leaves it there.
		SendAndHandleSIMError(trans, 23);
		
		// Without a return window the browse window is shown; otherwise CloseComposeWindow shows
		// the return window.
		if (win.GetReturnWindow() == null)
			mBrowseWindow.show();
		
		CloseComposeWindow(win);
		
		if (orig != null)
			sendEvent(new Event(38, 0, 1, orig));
		}

    /**
     * Returns false only when Service reports NoServiceException. The result code selects the
     * alert: some codes always alert with resource 26, and the rest alert only for certain
     * originating events (2, 23 or 19).
     */
    static boolean SendAndHandleSIMError(Storable trans, int origEmailAppEvent)
    {
        boolean success = true;
        try {
            Service.send_ThrowError(trans);
        } catch (NoServiceException ex) {
            success = false;
            int result = ex.getResult();
            switch (result)
            {
                case 1:
                case 6:
                case 15:
                case 19:
                    NoServiceErrorHandler.AlertHandleError(result, sMe.getString(26), true);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                case 14:
                case 16:
                case 17:
                    switch (origEmailAppEvent)
                    {
                        case 2:
                        case 23:
                            //send/save: report that failed to send/save the message
                            NoServiceErrorHandler.priority2AlertHandleError(result);
                            break;
                        case 19:
                            NoServiceErrorHandler.AlertHandleError(result, sMe.getString(26), true);
                            break;
                        default:
                        	break;
                    }
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 18:
                    if (origEmailAppEvent == 19)
                    {
                        NoServiceErrorHandler.priority2AlertHandleError(result);
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException ex) {
        }
        
        return success;
    }
    
	private final void	Prefs()
		{
		mPrefsWindow.show();
		}
	
	private final void	AttachmentLimits()
		{
		mAttachmentLimits.show();
		}
	
	private final void	MessageManagement()
		{
		mMessageManagement.show();
		}

	private final void	Accounts()
		{
		mAccountsWindow.show();
		}
	
 	/**
 	 * AddItem receives only the message, so the folder title is set on it first; the store entry
 	 * is then updated.
 	 */
 	private final void	AddMail(String folder_title, MailBody mail)
		{
		mail.mData.SetCurrentFolder(folder_title);
		mFolders.AddItem(mail, mRestoring);
		DataManager.TouchMail(mail);
		}

	public final MailFolder RestoreFolder(String folder_title)
		{
		return (MailFolder) mFolders.createFolder(folder_title);
		}
	
	/**
	 * Restored messages with a positive index are server-known and may have their bodies queued
	 * for fetching; index 0 or negative ones wait in mSyncList for SyncManager.
	 */
	public final void RestoreMail(MailBody mail)
		{
		mFolders.AddItem(mail, mRestoring);
		
		if (mail.mData.GetCurrentIndex() > 0)
			{
			if (!mail.FullyRead() && mail.ShouldFetch())
	 			sFetchQueue.EnqueueForFetch(mail);
			}
		else
			mSyncList.addElement(mail);
		}

	public final void renderSplashScreen(View view, Pen pen) {
	    mBrowseWindow.RenderSplashScreen(view, pen, mRestoring);
	}

	/**
	 * Reports one message's full flag set to the server, identified by its current folder and
	 * index.
	 */
	protected final void StateChanged(MailBody mail)
	{
		MailTransaction trans = new MailTransaction();
		MailFlagsRec rec = new MailFlagsRec();
		
		trans.mCommand = 7;
		rec.mMail = new MailSpec();
		rec.mMail.mFolder = mail.mData.GetCurrentFolder();
		rec.mMail.mIndex = mail.mData.GetCurrentIndex();
		rec.mFlags = mail.GetFlags();
		
		trans.mArgument = rec;
		Service.send(trans);
	}

	//the given bodies must all have the same flags.
	protected final void UnreadStateChanged(MailBody[] bodies)
	{
		MailTransaction trans = new MailTransaction();
		MailMultiFlagsRec rec = new MailMultiFlagsRec();
		
		trans.mCommand = 9;
		trans.mArgument = rec;
		// Folder and flags are taken from bodies[0] alone, so every body must also be in the same
		// folder, and the array must not be empty.
		rec.mFolder = bodies[0].mData.GetCurrentFolder();
		rec.mFlags = bodies[0].GetFlags();
		rec.mMask = 1;
		rec.mIDs = new int[bodies.length];
		
		for (int i = 0; i < bodies.length; ++i)
			rec.mIDs[i] = bodies[i].mData.GetCurrentIndex();
			
		Service.send(trans);
	}
	
	public final void ResortFolderItems()
		{
		mBrowseWindow.ResortFolderItems();
		}
	
	public final boolean ShouldEnableNextMessageMenuItem()
		{
		return mBrowseWindow.NextSelectedItemIsMessage();
		}
	
	public final boolean ShouldEnablePreviousMessageMenuItem()
		{
		return mBrowseWindow.PreviousSelectedItemIsMessage();
		}
	
	private final void GetMailQuota()
		{
		MailTransaction trans = new MailTransaction();
		
		// The reply arrives in networkEvent as transaction 8 and is stored by UpdateQuota.
		trans.mCommand = 8;
		
		Service.send(trans);
		}
        
	public final boolean PopFetch()
		{
		MailTransaction trans = new MailTransaction();
		trans.mCommand = 19;
        
                return SendAndHandleSIMError(trans, 19);
		}
	
	/**
	 * Requests a check with an empty folder list; only an unsuccessful restore uses it.
	 */
	private final void	FirstCheckMail()
		{
		MailTransaction trans = new MailTransaction();
		
		trans.mCommand = 21;
		trans.mArgument = new MailSpec[0];
		mFirstFolder = null;
		Service.send(trans);
		}
	
	private final void	CheckAllMail()
		{
		MailTransaction trans = new MailTransaction();
		MailSpec[] spooler_list;
		
		trans.mCommand = 21;
		
		synchronized (mNewMailLock)
			{
			// The lock is set before the request goes out, so DispatchNewMailRequest sends no
			// single-folder check until NotifyIfNewMail clears it.
			mNewMailLock[0] = 1;
			
			synchronized (mFolders)
				{
				// check each folder
				
				int win_len = mFolders.folderCount();
				spooler_list = new MailSpec[win_len];
				int i;
				// Each folder is sent with its highest known index, or 0 when empty: a folder
				// whose newest message is 812 asks for what lies beyond 812.
				for (i = 0; i < win_len; ++i)
					{
					spooler_list[i] = new MailSpec();
					spooler_list[i].mFolder = mFolders.getFolder(i).getTitle();
					if (mFolders.getFolder(i).numItems() == 0)
						spooler_list[i].mIndex = 0;
					else
						spooler_list[i].mIndex = ((MailFolder) mFolders.getFolder(i)).GetHighestIndex();
					}
				}
			trans.mArgument = spooler_list;
			mFirstFolder = null;
			Service.send(trans);
			}
		}
	
	private final void	CheckMail(String mFolder)
		{
		MailTransaction trans = new MailTransaction();
		
		trans.mCommand = 21;
	
		MailFolder folder  = (MailFolder)mFolders.getFolder(mFolder);
	
		// A folder the server names but the view lacks is created and saved before it is checked.
		if (folder == null)
			{
			FolderRec rec = new FolderRec();
			rec.mFolder = mFolder;
			folder = (MailFolder) mFolders.CreateFolder(rec);
			DataManager.TouchFolders();
			}
			
		MailSpec[] spooler_list = new MailSpec[1];

		spooler_list[0] = new MailSpec();
		spooler_list[0].mFolder = folder.getTitle();
		if (folder.numItems() == 0)
			spooler_list[0].mIndex = 0;
		else
			spooler_list[0].mIndex = folder.GetHighestIndex();
		
		trans.mArgument = spooler_list;
		// Restarting the timer around the request makes its three-minute period begin again from
		// this check.
		mNewMailTimer.stop();
		mFirstFolder = null;
		Service.send(trans);
		mNewMailTimer.start();
		}
	
	private final void	QueueNewMailRequest(NewMailRec mail)
		{
		String[] folders = mail.mFolders;
		synchronized (mNewMailQueue)
			{
			for (int i = 0; i < folders.length; ++i)
				mNewMailQueue.addElement(folders[i]);
			}
		
		DispatchNewMailRequest();
		}
	
	/**
	 * Sends at most one queued check, and only when startup sync is done and no check is in
	 * flight. With "Inbox" and "Work" queued, Inbox is checked and Work waits until
	 * NotifyIfNewMail frees the lock.
	 */
	private final void	DispatchNewMailRequest()
		{
		String folder;
		
		if (mWaitForSync)
			return;

		synchronized (mNewMailLock)
			{
			if (mNewMailLock[0] != 0)
				return;
	
			synchronized (mNewMailQueue)
				{
				if (mNewMailQueue.size() > 0)
					{
					folder = (String) mNewMailQueue.elementAt(0);
					mNewMailQueue.removeElementAt(0);
					// The lock is set after CheckMail returns; both happen while mNewMailLock is
					// held, so no other dispatch can run in between.
					CheckMail(folder);
					mNewMailLock[0] = 1;
					}
				}
			}
		}
	
	private final void	NotifyIfNewMail()
		{
		if (mNeedMailNotification)
			{
			mNeedMailNotification = false;
			
			// tickle the notification manager
			RingToneObject ring = MailPrefs.GetNewMailNotification();
			NotificationManager.notify(ring);
			
			// if this app is not in the foreground, show the pending announcement icon
			if (!(getFrontWindow() instanceof BrowseWindow) || !mInForeground)
				SetPendingIconState(true);
			
			// do the marquee alert
			
            if (ring.isEnabled()) {
            	mMarquee.setText(mMarqueeMessage);
            	mMarquee.setLoop(1);
            	NotificationManager.marqueeAlertNotify(mMarquee);
            }
			}
		synchronized (mNewMailLock)
			{
			// The lock is cleared even when there was nothing to notify, so each completed check
			// frees the queue for the next folder.
			mNewMailLock[0] = 0;
			}
		mNewMailTimer.stop();
		DispatchNewMailRequest();
		}
		
	private final void AddToContacts(MailBody mail)
		{
		Recipient[] r_array;
		
		String folder_title = mail.mData.GetCurrentFolder();
		// For Sent and Drafts the user's own recipients are offered; for other folders the senders
		// are.
		if (folder_title.equalsIgnoreCase("Sent")
			|| folder_title.equalsIgnoreCase("Drafts"))
			r_array = GatherAddressees(mail);
		else
			r_array = mail.mData.GetFromList();
		
		AddToContactsHelper add_helper = AddToContactsHelper.newEmailInterface(r_array.length);
		for (int i = 0; i < r_array.length; ++i)
			{
			add_helper.setName(i, r_array[i].GetName());
			add_helper.SetOther(i, r_array[i].GetAddress());
			}
		
		add_helper.show();
		}
	
	/**
	 * Collects To, then CC, then BCC into one array; with 2 To, 1 CC and no BCC it has three
	 * entries in that order.
	 */
	private final Recipient[] GatherAddressees(MailBody mail)
		{
		int i, nxt, num_to, num_cc, num_bcc;
		num_to = mail.mData.NumToAddresses();
		num_cc = mail.mData.NumCCAddresses();
		num_bcc = mail.mData.NumBCCAddresses();
		
		Recipient[] r_array = new Recipient[num_to + num_cc + num_bcc];
		
		nxt = 0;
		for (i = 0; i < num_to; ++i, ++nxt)
			{
			r_array[nxt] = new Recipient();
			r_array[nxt].SetName(mail.mData.GetToName(i));
			r_array[nxt].SetAddress(mail.mData.GetToAddress(i));
			}
		
		for (i = 0; i < num_cc; ++i, ++nxt)
			{
			r_array[nxt] = new Recipient();
			r_array[nxt].SetName(mail.mData.GetCCName(i));
			r_array[nxt].SetAddress(mail.mData.GetCCAddress(i));
			}
		
		for (i = 0; i < num_bcc; ++i, ++nxt)
			{
			r_array[nxt] = new Recipient();
			r_array[nxt].SetName(mail.mData.GetBCCName(i));
			r_array[nxt].SetAddress(mail.mData.GetBCCAddress(i));
			}
		
		return r_array;
		}
	
	/*package*/ final ComposeWindow NewComposeWindow(MailBody original, boolean edit, boolean edit_for_resend)
		{
		// Only one compose window is tracked; the previous one is sent a type-16 event before this
		// one takes its place.
		ComposeWindow w = new ComposeWindow(original, edit, edit_for_resend);
		if (mComposeWindow != null)
			sendEvent(new Event(mComposeWindow, 16));
		mComposeWindow = w;
		return w;
		}
	
	/*package*/ final void CloseComposeWindow(ComposeWindow win)
		{
		// A window that has already been replaced does not clear the current one.
		if (mComposeWindow == win)
			mComposeWindow = null;
		
		if (win.GetReturnWindow() != null)
			win.GetReturnWindow().show();
		}
	
	/*package*/ final void WarnEmptyTrash()
		{
		// The confirm control re-posts the empty-trash event built with data 1, which receiveEvent
		// then carries out without asking again.
		StandardAlertWindow alert = GetInstance().getAlert(264, this);
		alert.setEventForControlWithID(1,
			new Event(9, 0, 1, null));
		alert.show();
		}
	
	/*package*/ final void WarnDeleteMessage(MailBody mail)
		{
		// The confirm control re-posts the delete event for this message with data 1, so the
		// second pass deletes it without asking.
		StandardAlertWindow alert = GetInstance().getAlert(265, this);
		alert.setEventForControlWithID(1,
			new Event(38, 0, 1, mail));
		alert.show();
		}
	
	/*package*/ final void WarnNotSent()
		{
		GetInstance().getAlert(266, null).show();
		}
	
	/*package*/ final void WarnFetchFailed()
		{
		GetInstance().getAlert(267, null).show();
		}
	
	final void AddToTempList(MailBody m)
		{
		// A message that already has a negative index keeps it and is not added again.
		if (m.mData.GetCurrentIndex() < 0)
			return;
			
		m.mData.SetCurrentIndex(NextTempIndex());
		sTempList.addElement(m);
		}
		
	/**
	 * Sets the given index, then appends the message unless the very same object is already in the
	 * list.
	 */
	public final void AddToTempList(MailBody m, int temp_index)
		{
		m.mData.SetCurrentIndex(temp_index);
		
		synchronized (sTempList)
			{
			int len = sTempList.size();
			for (int i = 0; i < len; i++)
				if (m == sTempList.elementAt(i))
					return;
			}
		sTempList.addElement(m);
		}
		
	/**
	 * Adds several clocks, the boot count and the counter, then negates the absolute value, so the
	 * result is never positive; a negative index is what marks a message as not yet confirmed.
	 */
	private final int NextTempIndex()
		{
		mDate.setToday();
		return -Math.abs(mDate.getUnixTimeGMT() +
			Hardware.getAbsoluteTime() +
			Hardware.getSystemTime() +
			Hardware.getBootCount() + mTempIDOffset++ );
		}

	final void AckNewMail(SentMessageResponse resp)
		{
		MailBody mail = null;
		int idx, len;

		// The message whose temporary index equals mRefID is taken out of the list; mail stays
		// null when none matches.
		synchronized (sTempList)
			{
			len = sTempList.size();
			for (idx = 0; idx < len; ++idx)
				{
				mail = (MailBody)sTempList.elementAt(idx);
				if (mail.mData.GetCurrentIndex() == resp.mRefID)
					{
					// message is in temp ID list
					// remove from temp id list and update
					
					sTempList.removeElementAt(idx);
					break;
					}
					
				mail = null;
				}
			}
		
		// check received

		if (mail != null)
			{
			mail.SetSent();
			// A reply with flags 0 and no error drops the local copy; any error keeps it marked
			// with a send error.
			if (resp.mFlags == 0 || resp.mError != 0)
				{
				if (resp.mError == 0)
					{
					mail.mFolder.removeItem(mail);
					DataManager.Remove(mail);
					}
				else
					{
					mail.SetSendError();
					DataManager.TouchMail(mail);
					}
				}
			else if (resp.mDestination.mIndex == 0)
				{
				mail.mFolder.removeItem(mail);
				DataManager.Remove(mail);
				}
			else if (resp.mDestination.mFolder.equalsIgnoreCase(mail.mData.GetCurrentFolder()))
				{
				mail.mData.SetCurrentIndex(resp.mDestination.mIndex);
				mail.mData.SetLastIndex(resp.mDestination.mIndex);
				mail.mData.SetLastFolder(resp.mDestination.mFolder);
				mail.mData.SetSize(resp.mSize);
			    mail.mFolder.CalcSize();
				DataManager.TouchMail(mail);
				}
			else 
				{
				mail.mFolder.removeItem(mail);
				mail.mData.SetCurrentIndex(resp.mDestination.mIndex);
				mail.mData.SetLastIndex(resp.mDestination.mIndex);
				mail.mData.SetLastFolder(resp.mDestination.mFolder);
				mail.mData.SetSize(resp.mSize);
			    mail.mFolder.CalcSize();
				AddMail(resp.mDestination.mFolder, mail);
				DataManager.TouchMail(mail);
				}

			if (resp.mError != 0)
				{
				String subject = ""; // empty string makes message look OK, until we've got a real subject
				mail.SetSendError();
				if (idx != len) subject = mail.mData.GetSubject();

				StandardAlertWindow alert;
				// The error code picks the alert, and most alerts show the subject. Without a
				// specific alert, a server error string is offered through a control that posts
				// event 42 with that text.
				switch (resp.mError)
					{
					case 3:
						alert = GetInstance().getAlert(270, null);
						alert.setMessageFormatText(subject);
						alert.show();
						break;
					case 4:
						alert = GetInstance().getAlert(271, null);
						alert.setMessageFormatText(subject);
						alert.show();
						break;
					case 2:
						if (mail.IsDraft())
							{
							alert = GetInstance().getAlert(273, null);
							alert.setMessageFormatText(subject);
							} else
							{
							alert = GetInstance().getAlert(272, null);
							}
						alert.show();
						break;
					default:
						if (resp.mErrorString != null)
							{
							alert = GetInstance().getAlert(268, this);
							alert.setEventForControlWithID(1,
								new Event(42, 0, 1, resp.mErrorString));
							alert.setMessageFormatText(subject);
							}
						else
							// no error string to show
							alert = GetInstance().getAlert(269, this);

						alert.show();
						break;
					}
				}

			mFolders.invalidate();

			// Once matched, the temporary ID is retired whatever the outcome.
			MailTransaction.RetireTempID(resp.mRefID);
			}
		else
			EmailUtils.Println(0, new StringBuffer("Email: Sent reference not found - ").append(resp.mRefID).toString());
		}

	/**
	 * For each pair, the temp-list message whose index equals the original temporary ID takes the
	 * server's destination ID; pairs with no match are skipped.
	 */
	final void AckMovedMail(MoveMessagesRec rec)
		{
		int i;
		int len = rec.mIndices.length;
		UIDPair[] indices = rec.mIndices;
		
		for (i = 0; i < len; ++i)
			{
			MailBody mail = null;
			int idx, num;

			synchronized (sTempList)
				{
				num = sTempList.size();
				for (idx = 0; idx < num; ++idx)
					{
					mail = (MailBody)sTempList.elementAt(idx);
					if (mail.mData.GetCurrentIndex() == indices[i].mOriginalID)
						break;
					}
				}
				
			// check status
			
			if (idx != num)
				{
				sTempList.removeElementAt(idx);
				mail.mData.SetCurrentIndex(indices[i].mDestinationID);
				mail.mData.SetLastIndex(indices[i].mDestinationID);
				mail.mData.SetLastFolder(mail.mData.GetCurrentFolder());
				DataManager.TouchMail(mail);
	
				// The temporary ID is retired only for pairs that matched a message.
				MailTransaction.RetireTempID(indices[i].mOriginalID);
				}
			}
		}

	// accessors
	
	public static final Email		GetInstance()	{ return sMe; }
	public final    MailFolderView	GetFolderView()	{ return mFolders; }
	public final	AccountsWindow	GetAccountsWindow()	{ return mAccountsWindow; }
	public final	PrefsWindow		GetPrefsWindow() { return mPrefsWindow; }
	public final	PrefsWindow		GetAttachmentLimits() { return mAttachmentLimits; }
	public final	PrefsWindow		GetMessageManagement() { return mMessageManagement; }
	public final	MailWorker		GetMailWorker() { return sFetchQueue; }
	
	// helpers
	
	private final void UpdateFlags(MailFlagsRec rec)
		{
		// Flag changes for messages not held locally are ignored.
		MailBody mail = mFolders.FindMail(rec.mMail);
		if (mail == null)
			return;
			
		mail.UpdateFlags(rec.mFlags);
		}
	
	private final void UpdateQuota(QuotaRec rec)
		{
		int max = rec.mMaxStorage;
		// Only a positive quota that differs from the current one is saved.
		if (max > 0 && max != mUserQuota)
			{
			Settings.setMailQuota(max);
			mUserQuota = max;
			}
		}
	
	private final void EmptyFolder(FolderRec rec)
		{
		mFolders.removeAllFolderItems(rec.mFolder);
		}
	
	/**
	 * Serves both local and server deletions; a missing folder is only logged, and indexes with no
	 * local message are skipped.
	 */
	private final void DeleteMessages(DeleteMessagesRec rec)
		{
		String folder_title = rec.mFolder;
		MailFolder folder = (MailFolder)mFolders.getFolder(folder_title);
		if (folder == null)
			{
			EmailUtils.Println(1, new StringBuffer("DeleteMessages - could not find folder '").append(folder_title).append('\'').toString());
			return;
			}
			
		MailBody mail;
		
		synchronized (folder)
			{
			for (int i = 0; i < rec.mIndices.length; ++i)
				{
				mail = mFolders.FindMail(folder_title, rec.mIndices[i]);
				if (mail != null)
					{
					// Each message's pending fetch is retired before the message leaves the folder
					// and the store.
					sFetchQueue.Retire(mail, 56);
					folder.removeItem(mail);
					DataManager.Remove(mail);
					}
				}
			}
		}

	private final void CheckQuotaLevels()
		{
		// if auto-purge is on, then we'd better only tell the user to get rid
		// of messages NOT older than the auto-purge.
		int purge_days = 0;
		// With auto-purge on but a day count of 0, no usage warning is shown.
		if (MailPrefs.GetAutoPurge())
			{
			purge_days = MailPrefs.GetAutoPurgeDays();
			if (purge_days == 0)	// auto-purge is on but has no day count
				return;
			}
		
		String alertTitle;
		String msg;
		
		int percentage, weight;
		if (purge_days == 0)	// auto-purge is off: nag about the total usage
			{
			percentage = weight = EmailUtils.GetUsagePercentage();
			}
		else	// normal case
			{
			// With auto-purge, percentage is what GetUsagePercentage reports for the purge day
			// count, and weight is the overall usage.
			percentage = EmailUtils.GetUsagePercentage(purge_days);
			weight     = EmailUtils.GetUsagePercentage();

			}
		alertTitle = getString(48);
		// Alerts appear only on an upward crossing: mUsage 85 and a new 92 cross 90 and alert; a
		// later 93 against a stored 92 just saves the value.
		if (percentage < 80)
			{
			mUsage = percentage;
			return;
			}
		else if ((mUsage < 100) && (percentage >= 100))
			{
			alertTitle = getString(51);
			if (purge_days == 0)
				msg = getString(52);
			else
				msg = StringFormat.fromRsrc(53, String.valueOf(purge_days));
			}
		else if (!((mUsage >= 90) || (percentage < 90)) ||	// "if 90 or more now, and under 90 before, or
			 (!((mUsage >= 80) || (percentage < 80))))		//  80 or more now, and under 80 before"
			{
			if (purge_days == 0)
				msg = StringFormat.fromRsrc(49, String.valueOf(percentage));
			else
				msg = StringFormat.fromRsrc(50, String.valueOf(weight), String.valueOf(percentage), String.valueOf(purge_days));
			}
		else
			{
			mUsage = percentage;
			return;
			}
					
		// hey, if there's stuff in Trash, let's offer to delete it, too.
		
		StandardAlertWindow alert;
		// When Trash has items, the alert's confirm control empties it with no further prompt.
		if (mFolders.getFolder("Trash").numItems() > 0)
			{
			alert = GetInstance().getAlert(274, this);
			alert.setEventForControlWithID(1,
			new Event(9, 0, 1, null));
			}
		else
			alert = GetInstance().getAlert(275, this);
		
		alert.setMessageFormatText(msg);
		alert.setTitleFormatText(alertTitle);
		alert.show();
		
		// The new level is saved after an alert too, so the same threshold does not alert again.
		mUsage = percentage;
		}
	
	// Shows or hides the pending mail icon in the status bar.
	
	public final void SetPendingIconState(boolean state)
		{
		if (state == mPendingIconsVisible)
			return;
		mPendingIconsVisible = state;
		
		NotificationManager.setPendingIconVisible("email", mPendingIconsVisible);
		}
	
	/**
	 * The restore runs through a new DataManager; its result returns as event 49, which calls
	 * RestoreMailComplete.
	 */
	private final void RestoreMail() {
	    mRestoring = true;
	    updatePreviewScreen();
            new DataManager();
	}
	
	private final void RestoreMailComplete(int restore_was_success)
		{
		mRestoring = false;
		updatePreviewScreen();
		mBrowseWindow.show();
		// A successful restore asks for the temporary-ID list, and its reply (transaction 71)
		// syncs and then clears mWaitForSync. On failure a full check is requested and queued
		// checks are released at once.
		if (restore_was_success == 1)
			{
			ResortFolderItems();
			MailTransaction.RequestTempIDList();
			}
		else
			{
			FirstCheckMail();
			mWaitForSync = false;
			DispatchNewMailRequest();
			}
		}
	
	public static final boolean	Restoring()	{ return sMe.mRestoring; }

	public final void ResetCallerSafetyCheck()
		{
		mReturnToCallerSafe = true;
		}

	public final boolean ReturnToCallerSafe()
		{
		return mReturnToCallerSafe;
		}
	}
