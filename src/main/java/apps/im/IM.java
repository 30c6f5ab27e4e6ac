/*
 * Runs the instant-messaging application: it turns server transactions and UI events into changes
 * to the buddy list, the chat windows and the logon state, and sends user actions back to the
 * server as IMTransaction commands. Transactions arrive through networkEvent, and UI and timer
 * events through receiveEvent. Long work, such as loading the buddy list at logon, is split into
 * chunks that re-post themselves as events. State lives in static fields shared with the window
 * classes: the group Vector, the buddy hashtable keyed by normalized name, the ten-slot mChats
 * array whose slot numbers are mirrored in each BuddyRecord, and an event queue that holds
 * messages while the list loads or an alert is open. The constructor allocates these structures,
 * loads resources, creates the windows and sends the logon probe, so it must run before any other
 * method.
 */
package apps.im;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.audio.ToneGallery;
import danger.internal.Date;
import danger.io.ConnectionStatus;
import danger.io.NetworkObject;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.net.URL;
import danger.net.URLException;
import danger.system.Authentication;
import danger.system.Bitmaps;
import danger.system.NoServiceErrorHandler;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.ui.Bitmap;
import danger.ui.MarqueeAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.TextInputAlertWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.WindowManager;
import danger.util.Collections;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

//---------------------------------------------------------------------------
//    IM
//---------------------------------------------------------------------------

public class IM extends Application
	implements IMSounds, IMResources, AppResources, ResourceIDs, IMCommands, IMNetworkEvents
{
	/**
	 * Window the user is currently in. SetActiveIMWindow sets it only while mIMIsActive is true,
	 * and suspend clears it. IMIsShowing and the quiet-notification checks compare against it.
	 */
	static Object mActiveIMWindow;
	static boolean mIMIsActive;
	/**
	 * 0 before any connection report, 1 after ConnectionUp and 2 after ConnectionDown.
	 * SendIMStrings refuses to send while it is 2.
	 */
	static int mConnectStatus = 0;
	/**
	 * Set by LogonSucceeded and cleared by Logoff, LogonFailed and Disconnect. Logoff returns
	 * early when it is already false, and while it is false SendIMStrings lets only the logon
	 * command through.
	 */
	static boolean mLoggedOn;
	/**
	 * True while a logon buddy list loads in chunks. During that time PostInstantMessage queues
	 * messages, ChangeBuddyStatus re-posts itself, and a disconnect transaction is queued instead
	 * of handled.
	 */
	static boolean mInitialBuddyList;
	static String mMyName;
	/**
	 * Empty when the user is available. AutoLogonSucceeded sends it again after a reconnect when
	 * it is not empty.
	 */
	static String mCurrentAwayMessage;
	static PendingWindow mPendingWindow;
	static BuddyBrowser mBrowseWindow;
	static NewBuddyWindow mNewBuddyWindow;
	static NewGroupWindow mNewGroupWindow;
	static NonBuddyChatWindow mNonBuddyChatWindow;
	static LogonWindow mLogonWindow;
	static StandardAlertWindow mAcceptMessageWindow;
	static ReplaceChatWindow mReplaceChatWindow;
	static ImAwayMessageWindow mImAwayMessageWindow;
	static ImAwayStatusWindow mImAwayStatusWindow;
	static TooManyMessagesWindow mTooManyMessagesWindow;
	static LoadingBuddiesWindow mLoadingBuddiesWindow;
	/**
	 * Ordered list of BuddyGroup objects. ResetGroups empties it in place rather than replacing
	 * it, because the same Vector is handed to BuddyBrowser and NewBuddyWindow.
	 */
	static Vector mGroups;
	/**
	 * Maps normalized screen names to BuddyRecord objects, with one record per buddy even when the
	 * buddy sits in several groups.
	 */
	static Hashtable mBuddyHashtable;
	/**
	 * Fixed array of kMaxChats chat screens in which a null entry is a free slot. The slot index
	 * is also stored in the buddy through ChatSlot, so lookups agree in both directions.
	 */
	static MessengerScreen[] mChats;
	/**
	 * Snapshot of the chats in sorted order, shown by ReplaceChatWindow. ReplaceChat indexes into
	 * it with the user's choice and then clears it.
	 */
	static Vector mSortedChats;
	static PreviewScreen mPreviewScreen;
	static MarqueeAlert mMarqueeAlert = null;
	/**
	 * True after the user signs off or a logon fails. Disconnect shows its lost-connection alert
	 * only when this is false, and Logon clears it.
	 */
	static boolean mManualLogoff;
	static Bitmap mSmallAppIcon;
	static Bitmap mChatBalloon;
	static Bitmap mDottedLine;
	static int mClassID = 53;
	/**
	 * Counts logon timeouts. HandleTimerEvent retries Logon until the count reaches
	 * kMaxLogonRetries, and event type 11 resets it to zero.
	 */
	static int mLogonRetries = 0;
	/**
	 * Given kLogonFlurryDuration as its timeout whenever a buddy list starts arriving.
	 */
	static SystemTimer mLoggedOnTimer = null;
	/**
	 * The single pending logon timeout. StartLogonTimer replaces it, and CancelLogonTimer stops it
	 * whenever a logon answer arrives.
	 */
	static Timer mLogonTimer = null;
	/**
	 * Milliseconds the too-many-messages window has been up, advanced by kTooManyMessagesStep on
	 * each timer tick.
	 */
	static int mTooManyMessagesTimer = 0;
	static boolean mSkipCurrentChatSounds;
	static boolean mEnableAutoChat;
	static String[] mLogonErrorTitles;
	static String[] mLogonErrorMessages;
	static String[] mAwayMessages;
	static String[] mDefaultGroups;
	static String[] mSmileyNames;
	static String[] mSmileyStrings;
	static Bitmap mDoorOpenedIcon;
	static Bitmap mDoorClosedIcon;
	static Bitmap mScrollUpIcon;
	static Bitmap mScrollDownIcon;
	static Bitmap[] mStatusIcons;
	static Bitmap[] mSmileys;
	static Bitmap[] mMenuSmileys;
	/**
	 * Names the user declined in this session. A new list is made for each buddy list, and Logoff
	 * drops it.
	 */
	static IMUsernameList mDeclinedList;
	/**
	 * Events held back for later replay, capped at kMaxEventQueueSize by QueueEvent.
	 */
	static Vector mEventQueue;
	/**
	 * Scratch arrays of one to four strings, reused by the IMP_ send methods. Each send overwrites
	 * what the previous send stored in them.
	 */
	static String[] mIMStrings1;
	static String[] mIMStrings2;
	static String[] mIMStrings3;
	static String[] mIMStrings4;
	/**
	 * The one transaction object that every SendIMStrings call fills and sends.
	 */
	static IMTransaction mIMTransaction;

	static final boolean kDebugEnabled = false;
	static final char kShortcut_New = 'N';
	static final char kShortcut_Move = 'O';
	static final char kShortcut_Cancel = '.';
	static final char kShortcut_Delete = '\b';
	static final char kShortcut_Edit = 'E';
	static final char kShortcut_Away = 'W';
	static final char kShortcut_Smiley = 'Y';
	static final char kShortcut_Provider = ' ';
	static final char kShortcut_Debug = 'D';
	static final char kShortcut_Send = 'M';
	static final char kShortcut_Send_LC = 'm';
	static final char kShortcut_Join = 'J';
	static final char kShortcut_Join_LC = 'j';
	static final char kShortcut_Idle = 'I';
	static final char kShortcut_Config = 'C';
	static final char kShortcut_Print = 'P';
	static final char kShortcut_Print_LC = 'p';
	static final String kStr_IM_Protocol = "im:";
	static final String kStr_AIM_Protocol = "aim:";
	static final String kStr_IMPrefDBPrefix = "apps.im.IM:";
	static final String kStr_IMPrefDBName = "im_settings";
	static final String kStr_IMAccountsDBName = "im_accounts";
	static final String kPrefix_HTTP = "http:";
	static final String kPrefix_MailTo = "mailto:";
	static final String kPrefix_Phone = "phone:";
	static final String kKey_IdleTimeout = "idle-timeout";
	public static final int kMaxChats = 10;
	/**
	 * Chunk size for loading the buddy list. AddBuddies takes six pairs per pass, while the
	 * post-increment test in ProcessLogonInfo lets seven buddies through before it re-posts.
	 */
	static final int kMaxBuddyChunk = 6;
	/**
	 * Checked against NumBuddies, which counts group entries, so a buddy listed in two groups uses
	 * two places.
	 */
	static final int kMaxBuddies = 200;
	static final int kMaxEventQueueSize = 200;
	static final int kMaxLogonRetries = 8;
	static final int kAutoChatFrequency = 30000;
	static final String kAutoChatMessage = "This is a test of the emergency chatting system.  This is only a test.";
	/**
	 * Progress step and total for the too-many-messages window. The window closes on the tick that
	 * pushes the elapsed count past 60000, which is the 61st one-second tick.
	 */
	static final int kTooManyMessagesStep = 1000;
	static final int kTooManyMessagesDuration = 60000;
	/**
	 * Resource ids loaded into mStatusIcons in this order, so the kIdx_Icon_ constants below index
	 * that array.
	 */
	static final int[] kStatusIconIDs = {	9, 10, 11, 12, 13, 14, 15, 16 };
	/**
	 * One bitmap id for each face constant from kSmiling to kWinkingYuck, 21 in all. The menu,
	 * string and name tables below hold 16 entries each.
	 */
	static final int[] kSmileyIDs = {	30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40,
									41, 42, 43, 44, 45, 46, 47, 48, 49, 50 };
	static final int[] kSmileyMenuIDs = {	51, 52, 53, 54, 55, 56, 57, 58,
										59, 60, 61, 62, 63, 64, 65, 66 };
	static final int[] kSmileyStringIDs = {	67, 68, 69, 70, 71, 72, 73, 74,
										75, 76, 77, 78, 79, 80, 81, 82 };
	static final int[] kSmileyNameIDs = {	83, 84, 85, 86, 87, 88, 89, 90,
										91, 92, 93, 94, 95, 96, 97, 98 };
	static final int kSmileyWidth = 12;
	static final int kSmiling = 0;
	static final int kFrowning = 1;
	static final int kWinking = 2;
	static final int kStickingOutTongue = 3;
	static final int kSurprised = 4;
	static final int kKissing = 5;
	static final int kYelling = 6;
	static final int kCool = 7;
	static final int kMoneyMouth = 8;
	static final int kFootInMouth = 9;
	static final int kEmbarrassed = 10;
	static final int kInnocent = 11;
	static final int kUndecided = 12;
	static final int kCrying = 13;
	static final int kLipsAreSealed = 14;
	static final int kLaughing = 15;
	static final int kMonkey = 16;
	static final int kEvilGrin = 17;
	static final int kEvilWink = 18;
	static final int kMrYuck = 19;
	static final int kWinkingYuck = 20;
	static final int kThingy_URL = 1;
	static final int kThingy_EmailAddress = 2;
	static final int kThingy_PhoneNumber = 3;
	/**
	 * Values carried in a timer event's data field and matched by HandleTimerEvent.
	 */
	static final int kTimer_LogonTimeout = 1;
	static final int kTimer_TooManyMessages = 2;
	static final int kTimer_AutoChat = 3;
	static final int kTimer_DoorStatus = 4;
	/**
	 * kLogonTimeout is how long a logon request waits before HandleTimerEvent retries it.
	 * kLogonFlurryDuration is the timeout mLoggedOnTimer gets while a buddy list arrives.
	 */
	static final int kLogonFlurryDuration = 45000;
	static final int kLogonTimeout = 15000;
	static final int kIdx_Icon_Away = 0;
	static final int kIdx_Icon_NewMessage = 1;
	static final int kIdx_Icon_Block = 2;
	static final int kIdx_Icon_Idle = 3;
	static final int kIdx_Icon_IdleHiptop = 4;
	static final int kIdx_Icon_IdleMobile = 5;
	static final int kIdx_Icon_Hiptop = 6;
	static final int kIdx_Icon_Mobile = 7;
	/**
	 * Buddies that have a running auto-chat timer. The constructor creates this Vector only when
	 * auto chat is enabled in Settings.
	 */
	Vector mAutoChatBuddies;

	//-------------------------------------------------------
	// application lifecycle

	public void resume()
	{
		// Marks the app active, so SetActiveIMWindow takes effect again. The pending icon is
		// hidden only when no open chat still counts unread messages.
		mIMIsActive = true;
		if (NumPendingMessages() == 0)
			NotificationManager.setPendingIconVisible("im", false);
	}

	public void suspend()
	{
		// Refreshes the preview shown while the app is in the background, then marks the app
		// inactive so SetActiveIMWindow calls are ignored until resume.
		updatePreviewScreen();
		mIMIsActive = false;
		mActiveIMWindow = null; // release any active chat when minimized
	}

	public void quit()
	{
		// Signs off on exit. When not logged on, Logoff only cancels the logon timer.
		Logoff();
	}

	public void handleLauncherMenuShortcut(char shortcut)
	{
		// The shortcut maps back to a chat slot, the reverse of ChatSlotToShortcut in
		// AddChatMenuItems. A slot outside 0 to 9 or an empty slot is ignored.
		int chatSlot = BuddyRecord.ShortcutToChatSlot(shortcut);

		if ( ( chatSlot >= 0 )
			&& ( chatSlot < kMaxChats )
			&& ( mChats[chatSlot] != null ) )
		{
			Chat(mChats[chatSlot].Buddy());
			Registrar.bringToForeground(this);
		}
	}

	public boolean receiveEvent(Event event)
	{
		// Dispatches UI, timer and internal events by type. Most cases consume the event and
		// return true. Unmatched types and the paths that break (a timer event HandleTimerEvent
		// does not claim, and type 102) fall through to the base class.
		switch ( event.type )
		{
			case -63:
				mLogonWindow.show();
				return true;
			case -33:
				if (HandleTimerEvent(event))
					return true;
				break;
			case -30:
				// The argument matches kStr_IMPrefDBPrefix plus kStr_IMPrefDBName, so only a
				// change to this app's settings store reloads the preferences and resets the logon
				// window.
				if ("apps.im.IM:im_settings".equals(event.argument))
				{
					IMPrefs.InitPrefsFromStore();
					mLogonWindow.Reset(true);
				}
				return true;
			case 1:
				mBrowseWindow.show();
				return true;
			case 3:
				mManualLogoff = true;
				Logoff();
				return true;
			case 4:
				Chat((BuddyRecord)event.argument);
				return true;
			case 5:
				HandleNewBuddy(event);
				return true;
			case 6:
				DeleteBuddy();
				return true;
			case 7:
				CloseChat((MessengerScreen)event.argument);
				return true;
			case 8:	// Outgoing message to non-buddy
				// Data 0 opens the recipient prompt. Any other value completes it: the name is
				// read, the prompt closes, and a chat opens with a temporary record for that name
				// unless the name is empty.
				if (event.data == 0)
				{
					mNonBuddyChatWindow = new NonBuddyChatWindow(this);
					mNonBuddyChatWindow.show();
				}
				else
				{
					String msg = mNonBuddyChatWindow.GetBuddyName();
					mNonBuddyChatWindow.hide();
					mNonBuddyChatWindow = null;
					if (msg != null && msg.length() != 0)
					{
						Chat(new BuddyRecord(this, null, msg, -1));	// Create a dummy buddy.
					}
				}
				return true;
			case 9:
				Logon();
				return true;
			case 10:
				new EditBuddyWindow(this, (BuddyRecord)event.argument).show();
				return true;
			case 11:
				// A logon the user starts clears the retry count, so the timeout retries start
				// over.
				mLogonRetries = 0;
				Logon();
				return true;
			case 12:
				new PrefsWindow(this).show();
				return true;
			// Cases 23 to 25 come from the buttons of DisplayAcceptMessageAlert, and each carries
			// the held message strings. After the user chooses, the events queued while the alert
			// was up are replayed.
			case 23:	// accept message alert: block
				mAcceptMessageWindow.hide();
				mAcceptMessageWindow = null;
				BlockUser(((String[])event.argument)[0]);
				SendQueuedEvents();
				return true;
			case 24:	// accept message alert: accept
				mAcceptMessageWindow.hide();
				mAcceptMessageWindow = null;
				PostNonBuddyIM((String[])event.argument);
				SendQueuedEvents();
				return true;
			case 25:	// accept message alert: decline
				mAcceptMessageWindow.hide();
				mAcceptMessageWindow = null;
				DeclineUser(((String[])event.argument)[0]);
				SendQueuedEvents();
				return true;
			case 26:
				return true;
			case 30:
				SendMessageTo(event);
				return true;
			case 31:
				HandleAddBuddy(event);
				return true;
			case 32:
				HandleAwayMessages(event);
				return true;
			case 33:
				BlockUser(((BuddyRecord)event.argument).DisplayName());
				mBrowseWindow.invalidate();
				return true;
			case 34:
				UnblockUser(((BuddyRecord)event.argument).DisplayName());
				mBrowseWindow.invalidate();
				return true;
			case 46:
				mReplaceChatWindow.hide();
				mReplaceChatWindow = null;
				// An event.what of 1 tells ReplaceChat to show the new chat once it takes the slot
				// the user chose by index in mSortedChats.
				ReplaceChat(event.data, (MessengerScreen)event.argument, event.what == 1);
				SendQueuedEvents();
				return true;
			case 52:
				// Marking and deleting are separate events: 52 only marks, and 53 deletes the
				// marked entries and saves the buddy preference list.
				IMPrefs.MarkPrefsForDelete((String[])event.argument, event.data);
				return true;
			case 53:
				IMPrefs.DeleteMarkedPrefs();
				IMPrefs.SaveBuddyPrefsList();
				return true;
			case 54:	// toggle auto chat for a buddy
				// Toggles auto chat. A buddy with a running timer is stopped and removed from
				// mAutoChatBuddies; any other buddy is added and gets a repeating timer.
				if (event.argument instanceof BuddyRecord)
				{
					BuddyRecord buddyRecord = (BuddyRecord)event.argument;
					if (buddyRecord.mAutoChatTimer != null)
					{
						VectorUtils.eqRemoveElement(mAutoChatBuddies, buddyRecord);
						StopAutoChat(buddyRecord);
					}
					else
					{
						mAutoChatBuddies.addElement(buddyRecord);
						StartAutoChat(buddyRecord);
					}
				}
				return true;
			case 57:	// new group
				// Data 0 opens an empty new-group window. Any other value finds or creates a group
				// from the entered name, and if a NewBuddyWindow is in front, its group menu
				// switches to that group.
				if (event.data == 0)
				{
					mNewGroupWindow = new NewGroupWindow(this);
					mNewGroupWindow.SetLastGroup(null);
					mNewGroupWindow.show();
				}
				else
				{
					BuddyGroup buddyGroup = FindOrCreateBuddyGroup(mNewGroupWindow.GetGroupName());
					mNewGroupWindow.hide();
					mNewGroupWindow = null;
					Window window = WindowManager.getFrontWindow(this);
					if ( window instanceof NewBuddyWindow )
					{
						((NewBuddyWindow)window).AdjustGroupsMenu(buddyGroup.getTitle());
					}
					mBrowseWindow.Update(buddyGroup);
				}
				return true;
			case 58:	// edit group
				// Data 0 opens the group window retitled and filled with the group being edited.
				// The completion renames the group stored by SetLastGroup.
				if (event.data == 0)
				{
					if (event.argument instanceof BuddyGroup)
					{
						BuddyGroup buddyGroup = (BuddyGroup)event.argument;
						mNewGroupWindow = new NewGroupWindow(this);
						mNewGroupWindow.setTitle(getString(218));
						mNewGroupWindow.SetLastGroup(buddyGroup);
						mNewGroupWindow.SetGroupName(buddyGroup.getTitle());
						mNewGroupWindow.show();
					}
				}
				else
				{
					RenameGroup(mNewGroupWindow.GetLastGroup(), mNewGroupWindow.GetGroupName());
					mNewGroupWindow.hide();
					mNewGroupWindow = null;
				}
				return true;
			case 60:	// mail the conversation
				if (event.argument instanceof MessengerScreen)
				{
					MessengerScreen msgScreen = (MessengerScreen)event.argument;
					SendEmail(null, StringFormat.fromRsrc(248, msgScreen.getTitle()), msgScreen.GetConversation());
				}
				return true;
			case 61:
				mReplaceChatWindow.hide();
				mReplaceChatWindow = null;
				// The user chose not to replace a chat, so queued type 103 messages from that
				// buddy are dropped before the rest are replayed.
				FilterQueuedEvents(103, (String)event.argument);
				SendQueuedEvents();
				return true;
			case 62:
				NotificationManager.setPendingIconVisible("im", false);
				return true;
			case 63:
				CloseAllChats();
				return true;
			case 64:	// join a chat room we were invited to
				if (event.argument instanceof String)
				{
					// The room name goes straight to Service.send rather than through
					// SendIMStrings, so the logged-on and connection checks there do not apply.
					IMTransaction transaction = new IMTransaction();
					transaction.mCommand = -535;
					transaction.mNumStrings = 1;
					transaction.mStrings = new String[1];
					transaction.mStrings[0] = (String)event.argument;
					Service.send(transaction, false);
				}
				return true;
			case 65:
				if (event.argument instanceof IPCMessage)
				{
					IMP_ChatJoin(((IPCMessage)event.argument).findString("textfield1"));
				}
				return true;
			case 66:
				if (event.argument instanceof String)
				{
					try
					{
						URL.gotoURL((String)event.argument);
					}
					catch (URLException e)
					{
						System.err.println("IM: Caught exception for URL: " + (String)event.argument);
						e.printStackTrace();
					}
				}
				return true;
			case 68:
				if (event.argument instanceof IPCMessage)
				{
					// The timeout text is stored locally as an int and also sent to the server
					// under the idle-timeout key.
					String timeout = ((IPCMessage)event.argument).findString("textfield1");
					IMPrefs.SetIdleTimeout(Integer.parseInt(timeout));
					IMP_Configure(kKey_IdleTimeout, timeout);
				}
				return true;
			case 76:
				if (event.argument instanceof IPCMessage)
				{
					IPCMessage message = (IPCMessage)event.argument;
					IMP_Configure(message.findString("textfield1"), message.findString("textfield2"));
				}
				return true;
			case 100:
				// Cases 100 and 101 are continuations the app posts to itself. AddBuddies re-posts
				// with the next pair index, and ChangeBuddyStatus re-posts while the buddy list is
				// still loading.
				AddBuddies((String[])event.argument, event.data);
				return true;
			case 101:
				ChangeBuddyStatus((String[])event.argument);
				updatePreviewScreen();
				return true;
			case 102:
				// Same too-many-messages handling as server command -522, but this path ends with
				// break, so the base class also receives the event.
				if ( (mTooManyMessagesWindow != null) && (mTooManyMessagesWindow.isVisible()) )
				{
					break;
				}
				mTooManyMessagesTimer = 0;
				mTooManyMessagesWindow = new TooManyMessagesWindow(this);
				mTooManyMessagesWindow.show();
				new Timer(kTooManyMessagesStep, false, null, kTimer_TooManyMessages, null).start();
				break;
			case 103:
				// Type 103 is an instant message that was queued earlier and is now replayed.
				PostInstantMessage((String[])event.argument);
				updatePreviewScreen();
				return true;
			case 104:
				// Type 104 is a disconnect that networkEvent deferred while the initial buddy list
				// was loading.
				Disconnect();
				updatePreviewScreen();
				return true;
			case 105:
				// Continues a chunked buddy list. Each chunk re-posts this event with the same
				// LogonInfoState, whose index records where reading stopped.
				CancelLogonTimer();
				ProcessLogonInfo((LogonInfoState)event.argument);
				return true;
		}

		return super.receiveEvent(event);
	}

	public void networkEvent(Object obj)
	{
		// Handles transactions and connection-state objects from the network. Every IMTransaction
		// first calls ConnectionUp, since receiving one shows the link works. The preview screen
		// is refreshed at the end only for commands that change the online state.
		boolean updatePreview = false; // flag to indicate whether or not to update preview screen

		if ( obj instanceof IMTransaction)
		{
			IMTransaction transaction = (IMTransaction)obj;

			ConnectionUp();

			switch (transaction.mCommand)
			{
			case -534:
				PostChatMessage(transaction.mStrings);
				break;
			case -533:
				PostChatMembers(transaction.mStrings);
				break;
			case -532:
				ChatLeave(transaction.mStrings);
				break;
			case -531:
				ChatJoin(transaction.mStrings);
				break;
			case -530:
				ChatInvite(transaction.mStrings);
				break;
			case -525:
				{
					CancelLogonTimer();
					// ProcessLogonInfo parses the raw strings from the start and continues in
					// later events when the list is long.
					LogonInfoState logonInfo = new LogonInfoState();
					logonInfo.rawInfo = transaction.mStrings;
					logonInfo.rawInfoIndex = 0;
					ProcessLogonInfo(logonInfo);
				}
				break;
			case -524:
				updatePreview = true;
				// For this command the app logs on again with the credentials in the logon window.
				Logon();
				break;
			case -522:
				// While the too-many-messages window exists, SendIMStrings sends nothing, and the
				// timer started below closes the window after about a minute.
				if ( (mTooManyMessagesWindow != null) && (mTooManyMessagesWindow.isVisible()) )
				{
					// Only allow one "too many messages" alert at a time.
					break;
				}

				mTooManyMessagesTimer = 0;
				mTooManyMessagesWindow = new TooManyMessagesWindow(this);
				mTooManyMessagesWindow.show();
				new Timer(kTooManyMessagesStep, false, null, kTimer_TooManyMessages, null).start();
				break;
			case -518:
				BlockUsers(transaction.mStrings);
				break;
			case -517:
				LogoffBuddy(transaction.mStrings);
				updatePreview = true;
				break;
			case -515:
				updatePreview = true;
				LogonFailed(transaction.mStrings);
				break;
			case -514:
				{
					StandardAlertWindow alertWindow = new StandardAlertWindow(StringFormat.fromRsrc(246, transaction.mStrings[0]));
					alertWindow.setTitle(getString(206));
					alertWindow.show();
				}
				break;
			case -512:
				MoveBuddies(transaction.mStrings);
				break;
			case -511:
				RenameGroups(transaction.mStrings);
				break;
			case -510:
				// Returning here skips the preview refresh. The queued type 104 event runs
				// Disconnect when the queue is replayed at the end of loading.
				if (mInitialBuddyList)
				{
					// Defer the disconnect until the initial buddy list is done.
					System.err.println("IM: Disconnect during InitialBuddyList");
					QueueEvent(new Event(104, 0, 0, null));
					return;
				}

				updatePreview = true;	// Update preview screen to show that we
										// are offline
				Disconnect();
				break;
			case -504:
				LogoffBuddy(transaction.mStrings);
				updatePreview = true;
				break;
			case -503:
				updatePreview = true;
				LogonSucceeded(transaction.mStrings);
				break;
			case -502:
				ChangeBuddyStatus(transaction.mStrings);
				updatePreview = true;
				break;
			case -501:
				{
					CancelLogonTimer();
					// The strings come in buddy/group pairs, so the count is half the array
					// length; eight strings give four buddies for the progress window.
					int numBuddies = transaction.mStrings.length / 2;

					// Allow time for buddy list processing.
					mLoggedOnTimer.setTimeout(kLogonFlurryDuration);

					// Check to see if this is the flurry we started while reconnecting.
					if (NumBuddies() > 0)
					{
						// Buddies already present mean the list was loaded earlier and this batch
						// follows a reconnect, so only the away message and the statuses are
						// refreshed.
						AutoLogonSucceeded();
						return;
					}

					// Reset the browse window before receiving the buddy list
					ResetBrowseWindow();

					// While buddies are coming in, display a message to the user
					// indicating that the buddy list is being loaded.
					mLoadingBuddiesWindow = new LoadingBuddiesWindow(this, numBuddies);
					mLoadingBuddiesWindow.show();
					AddBuddies(transaction.mStrings, 0);
					updatePreview = true;
				}
				break;
			case -500:
				PostInstantMessage(transaction.mStrings);
				updatePreview = true;
				break;
			}
		}
		else if (obj instanceof ConnectionStatus)
		{
			// Status 1 maps to ConnectionUp and status 2 to ConnectionDown; other values are
			// ignored.
			ConnectionStatus connectionStatus = (ConnectionStatus)obj;

			if (1 == connectionStatus.mConnectionStatus)
				ConnectionUp();
			else if (2 == connectionStatus.mConnectionStatus)
				ConnectionDown();
		}

		if (updatePreview == true)
		{
			updatePreviewScreen();
		}
	}

	//-------------------------------------------------------
	// event queue

	void QueueEvent(Event event)
	{
		// Once the queue holds 200 events, further events are dropped without notice.
		if (mEventQueue.size() < kMaxEventQueueSize)
		{
			mEventQueue.addElement(event);
		}
	}

	void SendQueuedEvents()
	{
		int i, size;

		// The size is read once, so only the events present at the start are sent, and then the
		// whole queue is emptied.
		size = mEventQueue.size();

		for (i = 0; i < size; ++i)
		{
			sendEvent((Event)mEventQueue.elementAt(i));
		}

		mEventQueue.removeAllElements();
	}

	/**
	 * Removes every queued event of eventType whose first string, normalized, equals buddyName (a
	 * normalized name, as BuddyRecord.Name() gives it).
	 * It is used to drop held messages from a buddy whose chat was not opened.
	 */
	void FilterQueuedEvents(int eventType, String buddyName)
	{
		Stack matchingEvents;

		matchingEvents = new Stack();

		int queueSize = mEventQueue.size();

		for (int i = 0; i < queueSize ; ++i)
		{
			Event event = (Event) mEventQueue.elementAt(i);
			String[] eventStrings = (String[]) event.argument;

			// The type test runs first, so events of other types, such as the type 104 disconnect
			// queued with a null argument, are never indexed.
			if (event.type == eventType && buddyName.equals(BuddyRecord.NormalizeName(eventStrings[0])))
			{
				matchingEvents.push(new Integer(i));
			}
		}

		// Remove from the highest index down so earlier indices stay valid.
		while (matchingEvents.size() > 0)
		{
			Integer toRemove = (Integer)matchingEvents.pop();

			mEventQueue.removeElementAt(toRemove.intValue());
		}
	}

	void ClearQueuedEvents()
	{
		mEventQueue.removeAllElements();
	}

	// Message Events
	void HandleAddBuddy(Event event)
	{
		// Drives the add-buddy dialog in steps chosen by event.data. 0 opens it, 2 completes it
		// after the new-group prompt, and any other value completes it with the group chosen in
		// the window. When the argument is a chat screen, its buddy name is filled in and the chat
		// is refreshed afterwards.
		MessengerScreen msgWindow = null;

		if (event.argument instanceof MessengerScreen)
		{
			msgWindow = (MessengerScreen)event.argument;
		}

		if (event.data == 0)
		{
			// Buddy List Limit
			if (NumBuddies() < kMaxBuddies)
			{
				mNewBuddyWindow = new NewBuddyWindow(this, mGroups);
				if (msgWindow != null)
				{
					mNewBuddyWindow.mBuddyName.setText(msgWindow.Buddy().DisplayName());
					mNewBuddyWindow.SetMessengerScreen(msgWindow);
				}

				mNewBuddyWindow.show();
			}
			else
			{
				StandardAlertWindow alertWindow;

				alertWindow = new StandardAlertWindow(getString(129), false);
				alertWindow.setTitle(getString(128));
				alertWindow.show();
			}
		}
		else if (2 == event.data)	// new group name entered
		{
			IPCMessage message = (IPCMessage)event.argument;

			// The group name comes from the first field of the text-input alert. The buddy name is
			// still read from the add-buddy window, which stays open while the prompt is shown.
			AddBuddy(mNewBuddyWindow.GetBuddyName(), message.findString("textfield1"));
			mNewBuddyWindow.hide();
			mNewBuddyWindow = null;
		}
		else
		{
			if (mNewBuddyWindow.IsNewGroup())
			{
				// The prompt's button is built with 31 and 2, the type and data this method treats
				// as a finished new group name, so the add completes on that next event.
				TextInputAlertWindow alertWindow = new TextInputAlertWindow(null);

				alertWindow.setTitle(getString(156));
				alertWindow.addTextField(getString(159), null, 16, false);
				alertWindow.addButton(getString(236), 31, 2, null, 0);
				alertWindow.setListener(this);
				alertWindow.show();
				return;
			}

			AddBuddy(mNewBuddyWindow.GetBuddyName(), mNewBuddyWindow.GetGroupName());
			mNewBuddyWindow.hide();
			mNewBuddyWindow = null;

			if (msgWindow != null)
			{
				msgWindow.UpdateBuddy();
			}
		}
	}

	void HandleNewBuddy(Event event)
	{
		// Same flow as HandleAddBuddy without a chat screen. The new-group prompt here also posts
		// type 31, so HandleAddBuddy handles its completion.
		if (event.data == 0)
		{
			// Buddy List Limit
			if (NumBuddies() < kMaxBuddies)
			{
				mNewBuddyWindow = new NewBuddyWindow(this, mGroups);
				mNewBuddyWindow.show();
			}
			else
			{
				StandardAlertWindow alertWindow;

				alertWindow = new StandardAlertWindow(getString(129), false);
				alertWindow.setTitle(getString(128));
				alertWindow.show();
			}
		}
		else
		{
			if (mNewBuddyWindow.IsNewGroup())
			{
				TextInputAlertWindow alertWindow = new TextInputAlertWindow(null);

				alertWindow.setTitle(getString(156));
				alertWindow.addTextField(getString(159), null, 16, false);
				alertWindow.addButton(getString(236), 31, 2, null, 0);
				alertWindow.setListener(this);
				alertWindow.show();
				return;
			}

			AddBuddy(mNewBuddyWindow.GetBuddyName(), mNewBuddyWindow.GetGroupName());
			mNewBuddyWindow.hide();
			mNewBuddyWindow = null;
		}
	}

	//-------------------------------------------------------
	// handling timers

	boolean HandleTimerEvent(Event event)
	{
		// Returns true for the four timer kinds it knows, which stops receiveEvent there, and
		// false for any other, so the base class sees it.
		switch (event.data)
		{
			case kTimer_LogonTimeout:

				// The post-increment allows eight retries: counts 0 to 7 call Logon, and the
				// timeout that finds the count at 8 stops.
				if (mLogonRetries++ < kMaxLogonRetries)
				{
					Logon();
				}

				return true;

			case kTimer_TooManyMessages:
				// Each tick adds 1000 ms and arms a new one-shot timer. Once the count passes
				// 60000, the window is closed and the field cleared, so sending resumes. If the
				// window is not visible, no further timer is started.
				if (mTooManyMessagesWindow.isVisible())
				{
					mTooManyMessagesTimer += kTooManyMessagesStep;

					if (mTooManyMessagesTimer > kTooManyMessagesDuration)
					{
						mTooManyMessagesWindow.hide();
						mTooManyMessagesWindow = null;
					}
					else
					{
						mTooManyMessagesWindow.mProgressBar.setValue(mTooManyMessagesTimer);
						mTooManyMessagesWindow.invalidate();
						new Timer(kTooManyMessagesStep, false, null, kTimer_TooManyMessages, null).start();
					}
				}

				return true;

			case kTimer_AutoChat:

				if (event.argument instanceof BuddyRecord)
				{
					BuddyRecord buddy = (BuddyRecord)event.argument;

					// A buddy whose timer was stopped in the meantime is skipped. Each message is
					// numbered by mAutoChatIndex, so the third tick sends the test text followed
					// by #2, and it is sent only when a chat with that buddy is open.
					if (buddy.mAutoChatTimer != null)
					{
						String buddyName = buddy.Name();
						int chatSlot = FindChatIndex(buddyName);

						String[] strings = new String[2];

						strings[0] = buddyName;
						strings[1] = kAutoChatMessage + " #" + buddy.mAutoChatIndex++;

						if (0 <= chatSlot)
						{
							mChats[chatSlot].SendOutgoingMessage(strings);
						}
					}
				}

				return true;

			case kTimer_DoorStatus:
				if (event.argument instanceof BuddyRecord)
				{
					BuddyRecord buddy = (BuddyRecord)event.argument;

					// When this timer fires, the buddy's door status is reset to 0, and the
					// browser is refreshed only if the status was not already 0.
					if (buddy.DoorStatus() != 0)
					{
						buddy.DoorStatus(0);
						mBrowseWindow.Update();
					}
				}
				return true;
		}

		return false;
	}

	//-------------------------------------------------------
	// delay/timeout mechanism for logon

	void StartLogonTimer()
	{
		// Any running timeout is stopped first, so only one logon timeout is ever pending.
		if (mLogonTimer != null)
		{
			mLogonTimer.stop();
			mLogonTimer = null;
		}

		mLogonTimer = new Timer(kLogonTimeout, false, null, kTimer_LogonTimeout, null);
		mLogonTimer.start();
	}

	void CancelLogonTimer()
	{
		if (mLogonTimer != null)
		{
			mLogonTimer.stop();
			mLogonTimer = null;
		}
	}

	//-------------------------------------------------------
	// handling of status events

	void ConnectionUp()
	{
		new Date().setToday();

		// Acts only on a change of state. On a change to up, the logon is sent again if the
		// session was logged on, and then the browser and chat windows are refreshed.
		if (mConnectStatus != 1)
		{
			mConnectStatus = 1;
			if (mLoggedOn)
			{
				Logon();
			}
			mBrowseWindow.Update();
			UpdateChatWindows();
		}
	}

	void ConnectionDown()
	{
		new Date().setToday();

		// On a change to down, a logon still in progress reports the connection error; otherwise a
		// logged-on browser is redrawn to show the change.
		if (mConnectStatus != 2)
		{
			mConnectStatus = 2;
			if ( LogonInProgress() )
			{
				NoServiceErrorHandler.priority2AlertHandleError(Service.getConnectionError());
			}
			else if (mLoggedOn)
			{
				mBrowseWindow.Update();
			}
		}
	}

	//-------------------------------------------------------
	// message receiving methods

	void LogoffBuddy(String[] strings)
	{
		// Each name is a buddy going offline. Unknown names are skipped, an open chat is told
		// first, and the record gets status -1, the value NumBuddiesOnline does not count.
		for (int i = 0; i < strings.length; ++i)
		{
			String screenName = strings[i];

			BuddyRecord buddyRecord = FindBuddyRecord(screenName, true);
			if (buddyRecord == null)
				continue;

			int chatSlot = buddyRecord.ChatSlot();
			if (chatSlot != -1)
			{
				mChats[chatSlot].NotifyLogoff();
			}

			buddyRecord.Status(-1);
			buddyRecord.NotifyLogoff();
		}
		mBrowseWindow.Update();
	}

	void LogonProbe()
	{
		// Sends command -521 with no strings straight through Service.send, bypassing the
		// logged-on and connection checks in SendIMStrings. The constructor calls it at startup.
		IMTransaction transaction = new IMTransaction();

		transaction.mCommand = -521;
		transaction.mNumStrings = 0;
		transaction.mStrings = null;

		Service.send(transaction, false);
	}

	void Logon()
	{
		String userName = mLogonWindow.mScreenNameField.getString();
		String password = mLogonWindow.mPasswordField.getString();

		// A pending authentication error is reported and stops the logon before anything is sent.
		int authenticationError = Authentication.getAuthenticationError();
		if (authenticationError != 0) {
			NoServiceErrorHandler.AlertHandleError(authenticationError, getString(99), true);
			return;
		}

		mManualLogoff = false;

		// Both fields must be non-empty; then the logon is sent and a timeout is armed whose
		// expiry retries it. With either field empty, Logoff runs instead, which at least cancels
		// a pending timeout.
		if (userName.length() > 0 && password.length() > 0)
		{
			IMP_Logon(userName, password);
			StartLogonTimer();
		}
		else
		{
			System.err.println("IM: ### mLogin.length() =" + userName.length());
			System.err.println("IM: ### mPassword.length() =" + password.length());
			Logoff();
		}
	}

	void LogonSucceeded(String name)
	{
		String [] names = new String[1];
		names[0] = name;
		LogonSucceeded(names);
	}

	void LogonSucceeded(String [] names)
	{
		String screenName = mLogonWindow.mScreenNameField.getString();
		String lastName = IMPrefs.GetLastScreenName();
		Date date = new Date();

		mLoggedOn = true;

		// Signing on again as the same screen name (compared without case) keeps the open chats
		// and rebinds them to the new buddy records. A different name closes every chat.
		if (lastName != null && screenName.equalsIgnoreCase(lastName))
		{
			ReconnectOpenChats();
		}
		else
		{
			CloseAllChats();
		}

		date.setToday();

		IMPrefs.SetUserName(screenName);
		IMPrefs.SetLastLogon(screenName, date.getUnixTimeGMT());
		IMPrefs.SetLastScreenName(screenName);
		mCurrentAwayMessage = "";

		IMPrefs.InitAccountPrefsFromStore();

		// The password is kept only when the save button's value is 1. Otherwise the stored
		// password for this name and the last password are replaced with empty strings.
		if (mLogonWindow.mSaveButton.getValue() == 1)
		{
			IMPrefs.SetPassword(screenName, mLogonWindow.mPasswordField.getString());
			IMPrefs.SetLastPassword(mLogonWindow.mPasswordField.getString());
		}
		else
		{
			IMPrefs.SetPassword(screenName, "");
			IMPrefs.SetLastPassword("");
		}

		// An account with no groups gets the three default groups loaded by LoadStrings.
		if (mGroups.isEmpty())
		{
			for (int i = 0; i < mDefaultGroups.length; ++i)
			{
				FindOrCreateBuddyGroup(mDefaultGroups[i]);
			}
			mBrowseWindow.Update();
		}

		// When the server supplies the user's own name, its spelling becomes mMyName and the
		// browser title.
		if (names.length != 0)
		{
			mMyName = names[0];
			mBrowseWindow.UpdateTitle(mMyName);
		}

		mLogonWindow.Reset(true);
		mLogonWindow.hide();

		// The stored idle timeout is sent to the server on every successful logon.
		IMP_Configure(kKey_IdleTimeout, String.valueOf(IMPrefs.GetIdleTimeout()));
	}

	// auto-reconnect has succeeded.
	void AutoLogonSucceeded()
	{
		// Set the custom away message again.
		if(mCurrentAwayMessage.length() > 0)
		{
			// 99 is the same status value SetAwayStatus sends with a custom away message.
			IMP_SetAwayMessage(99, mCurrentAwayMessage);
		}

		// Make sure that each buddy's state matches the server's.
		ResetBuddyStatus();
	}

	void LogonFailed(String [] strings)
	{
		int errorCode;
		String errorTitle;
		String errorMessage;
		boolean bPasswordAvailable = false;
		String savedPassword;

		// Clean up and reset UI
		mLoggedOn = false;
		// Marking the logoff as manual means that if Disconnect runs afterwards, it will not put
		// its lost-connection alert over this failure alert.
		mManualLogoff = true;
		CancelLogonTimer();

		// A non-empty saved password for the typed name changes how error -2 is reported below.
		savedPassword = IMPrefs.GetPassword(mLogonWindow.mScreenNameField.getString());
		if (savedPassword != null)
		{
			if (savedPassword.compareTo("") != 0)
			{
				bPasswordAvailable = true;
			}
		}

		mLogonWindow.Reset(false);
		mLogonWindow.show();

		// Decode message from server
		errorCode = -2;
		// The error code is the second string; with fewer than two strings it stays -2.
		if (strings.length > 1)
		{
			errorCode = Integer.parseInt(strings[1]);
		}

		// Check for default cases
		if (errorCode > -1 || errorCode < -4)
		{
			errorCode = -1;
		}

		// Codes outside -4 to -1 have already fallen back to -1, so 4 + errorCode always indexes
		// the four-entry tables: -4 gives entry 0 and -1 gives entry 3. Error -2 with a saved
		// password uses strings 200 and 201 instead of entry 2.
		if (errorCode == -2 && bPasswordAvailable)
		{
			errorTitle = getString(200);
			errorMessage = getString(201);
		}
		else
		{
			errorTitle = mLogonErrorTitles[4 + errorCode];
			errorMessage = mLogonErrorMessages[4 + errorCode];
		}

		StandardAlertWindow alertWindow = new StandardAlertWindow(errorMessage, false);

		alertWindow.setBitmap(Bitmaps.get(-1427));
		alertWindow.setTitle(errorTitle);
		alertWindow.show();
	}

	boolean LoggedOn()
	{
		return mLoggedOn;
	}

	void Logoff()
	{
		// The timeout is cancelled before the guard, so a pending retry stops even when not logged
		// on.
		CancelLogonTimer();
		if (!mLoggedOn)
			return; // just in case we get a duplicate logoff command
		IMP_Logoff();
		mLoggedOn = false;
		// Auto-chat timers are stopped only when the feature is enabled, since mAutoChatBuddies
		// exists only then.
		if (mEnableAutoChat == true)
		{
			int numAutoChatBuddies = mAutoChatBuddies.size();

			for (int i = 0; i < numAutoChatBuddies; i++)
				StopAutoChat((BuddyRecord)(mAutoChatBuddies.elementAt(i)));

			mAutoChatBuddies.removeAllElements();
		}
		// Resetting the browser discards all groups and buddy records; the next logon rebuilds
		// them from the server's list.
		ResetBrowseWindow();
		mBrowseWindow.hide();
		mLogonWindow.show();
		IMPrefs.ResetAccountPrefs();
		mDeclinedList = null;
		updatePreviewScreen();
	}

	boolean LogonInProgress()
	{
		boolean bInProgress = false;

		// ConnectionDown relies on this test to decide whether a lost connection must be reported:
		// not logged on, with the sign-on button showing resource string 233.
		if ( !mLoggedOn && (mLogonWindow.mSignOnButton.getTitle().equals(getString(233))) )
			bInProgress = true;

		return bInProgress;
	}

	void Disconnect()
	{
		mLoggedOn = false;

		CancelLogonTimer();

		// Messages held for later replay are dropped along with the session.
		ClearQueuedEvents();

		if (mLoadingBuddiesWindow != null)
		{
			mLoadingBuddiesWindow.hide();
			mLoadingBuddiesWindow = null;
		}

		if (mAcceptMessageWindow != null)
		{
			mAcceptMessageWindow.hide();
			mAcceptMessageWindow = null;
		}

		if (mReplaceChatWindow != null)
		{
			mReplaceChatWindow.hide();
			mReplaceChatWindow = null;
		}

		mLogonWindow.show();
		ResetBrowseWindow();
		NotificationManager.setPendingIconVisible("im", false);
		// Reset the account prefs in case we have to log in again.
		IMPrefs.ResetAccountPrefs();

		// Only an unexpected disconnect is announced. When the app is not showing, a marquee and
		// the title-bar icon appear, and in every case an alert opens whose frame button posts
		// type 62, which hides the title-bar icon again.
		if (!mManualLogoff)
		{
			if (!IMIsShowing())
			{
				DoMarqueeAlert(getString(195), mSmallAppIcon, 1);
				ShowTitleBarIcon();
			}

			mLogonWindow.Reset(false);

			StandardAlertWindow alertWindow = new StandardAlertWindow(getString(195));
			alertWindow.setTitle(getString(194));
			alertWindow.setListener(this);
			alertWindow.addFrameButton(0, null, 4, 62, 0, null, (char)0);
			alertWindow.show();
		}
	}

	// Chat room commands

	void ChatInvite(String[] strings)
	{
		// Room invitations appear only when the im_multipass preference is set. The strings are
		// the room, the inviter and the message. The Join button posts type 64 with the room name,
		// which receiveEvent sends back to the server.
		if ( !Preferences.getBooleanValue("im_multipass", false) )
			return;

		String roomName = strings[0];
		String userName = strings[1];
		String message = strings[2];
		StandardAlertWindow inviteWindow;

		inviteWindow = new StandardAlertWindow(userName + " invites you to room \"" +
			roomName + "\", saying:\n" + message);

		inviteWindow.setTitle("You're invited!");
		inviteWindow.setListener(this);
		inviteWindow.addFrameButton(0, "Join", 0, 64, 0, roomName, (char)0);
		inviteWindow.addFrameButton(1, "Ignore", 0, 0, 0, null, (char)0);
		inviteWindow.show();
	}

	void ChatJoin(String[] strings)
	{
		String roomName = strings[0];
		// A joined room becomes a BuddyRecord flagged as a chat room in the browser's chat-room
		// folder, with its own chat screen. A room already listed, or no free slot among the ten,
		// adds nothing.
		BuddyGroup groupChat = BuddyBrowser.GetChatRoomFolder();
		BuddyRecord chatRecord = groupChat.FindBuddyByDisplayName(roomName);

		if ( (chatRecord == null) && (NumChats() < kMaxChats) )
		{
			chatRecord = new BuddyRecord(this, groupChat, roomName, 0);
			chatRecord.IsChatRoom(true);
			groupChat.addItem(chatRecord);
			AddChat(new MessengerScreen(this, chatRecord), true);
			mBrowseWindow.Update();
		}
	}

	void ChatLeave(String[] strings)
	{
		String roomName = strings[0];
		// Closing the room's chat also sends a leave command, because CloseChat does that for
		// chat-room records.
		BuddyGroup groupChat = BuddyBrowser.GetChatRoomFolder();
		BuddyRecord chatRecord = groupChat.FindBuddyByDisplayName(roomName);

		if ( chatRecord != null )
		{
			groupChat.removeItem(chatRecord);
			CloseChatsForBuddy(chatRecord.Name());
			mBrowseWindow.Update();

			StandardAlertWindow alertWindow = new StandardAlertWindow("You've left room \"" + roomName + '"');
			alertWindow.setTitle("Elvis has left the building");
			alertWindow.setListener(this);
			alertWindow.addFrameButton(0, "Okay", 0, 0, 0, null, (char)0);
			alertWindow.show();
		}
	}

	void PostChatMessage(String[] strings)
	{
		// The strings are room, sender and text, then for protocol 4 or later a timestamp and link
		// pairs starting at index 4; earlier versions stamp the message with the current time.
		// Messages for rooms without an open chat are dropped.
		int timestamp, chatSlot;
		MessengerScreen msgScreen;

		String chatName = strings[0];
		String userName = strings[1];
		String message = strings[2];

		chatSlot = FindChatIndex(chatName);
		if (0 > chatSlot)
		{
			return;
		}
		msgScreen = mChats[chatSlot];

		if (IMTransaction.kProtocolVersion >= 4)
		{
			timestamp = StringUtils.toInt(strings[3]);

			ProcessGotoThingies(msgScreen, strings, 4);
		}
		else
		{
			Date date = new Date();
			date.setToday();
			timestamp = date.getDangerTimeGMT();
		}

		message = userName + ": " + message;
		msgScreen.NewIncomingMessage(message, timestamp);
		msgScreen.Buddy().ChatSlot(chatSlot);

		// The buddy is notified quietly (the false argument) when this screen is the active window
		// and its title matches the room name; otherwise the default notification is used.
		if ((msgScreen == GetActiveIMWindow()) && msgScreen.getTitle().equalsIgnoreCase(msgScreen.Buddy().DisplayName()))
		{
			msgScreen.Buddy().NotifyNewMessage(message, false);
		}
		else
		{
			msgScreen.Buddy().NotifyNewMessage(message);
		}
		mBrowseWindow.invalidate();
	}

	void PostChatMembers(String[] strings)
	{
		boolean entering;
		MessengerScreen msgScreen;
		String direction;

		String chatName = strings[0];
		// The first character of the second string is '1' when members are entering. Every later
		// string is a member name, shown as a line such as "-> name" or "<- name".
		entering = (strings[1].charAt(0) == '1');
		int chatSlot = FindChatIndex(chatName);

		if (0 > chatSlot)
		{
			return;
		}
		msgScreen = mChats[chatSlot];

		if (entering)
		{
			direction = "-> ";
		}
		else
		{
			direction = "<- ";
		}

		int len = strings.length;

		for (int i = 2; i < len; ++i)
		{
			String message = direction + strings[i];
			msgScreen.NewIncomingMessage(message);
		}

		msgScreen.Buddy().ChatSlot(chatSlot);
		mBrowseWindow.invalidate();
	}

	//-------------------------------------------------------
	// buddy list construction methods

	void ResetBrowseWindow()
	{
		ResetGroups();
		if (mBrowseWindow != null)
		{
			mBrowseWindow.Reset();
			mBrowseWindow.Update();
		}
	}

	void ResetGroups()
	{
		// A new hashtable drops all buddy records, while the group Vector is emptied in place so
		// the windows holding it see the change. The chat array is allocated only once, so open
		// chats survive a reset.
		mBuddyHashtable = new Hashtable(kMaxBuddies);
		if (mGroups == null)
			mGroups = new Vector();
		mGroups.removeAllElements();
		if (mChats == null)
			mChats = new MessengerScreen[kMaxChats];
	}

	void ResetBuddyStatus()
	{
		// Mark every buddy as offline.
		Enumeration buddyList = mBuddyHashtable.elements();

		while(buddyList.hasMoreElements())
		{
			BuddyRecord buddyRecord = (BuddyRecord) buddyList.nextElement();

			// Statuses that arrive afterwards through ChangeBuddyStatus set the online buddies
			// again.
			buddyRecord.Status(-1);
		}
	}

	//-------------------------------------------------------
	// URL handling methods

	public void SendEmail(String[] emailAddresses, String subject, String body)
	{
		// Builds an IPC request for the Email application with the action "send". A null recipient
		// list, subject or body is left out.
		IPCMessage message = new IPCMessage();

		message.addItem("action", "send");
		if(emailAddresses != null)
			message.addItem("to", emailAddresses);
		if(subject != null)
			message.addItem("subject", subject);
		if(body != null)
			message.addItem("body", body);

		Registrar.sendMessage("Email", message, null);
	}

	public void openURL(URL url)
	{
		// The im: scheme goes to OpenIMURL; any other scheme, which RegisterHandlers limits to
		// aim:, goes to OpenAIMURL.
		if (url.getProtocol().equals(kStr_IM_Protocol))
			OpenIMURL(url);
		else
			OpenAIMURL(url);
	}

	/*
		AIM URL Format

		aim:[subcommand]?[list of arguments]

		Supported subcommands:

		addbuddy			adds a screenname to the buddy list
		goim				brings up an IM window with a message already loaded

		Supported Parameters

		screenname			screen name
		message				IM message

		Examples

		aim:addbuddy?screenname=John

		aim:goim?screenname=John&message=I'll%20call%20later.
	*/

	public void OpenIMURL( URL url )
	{
		// im:username

		if (!LoggedOn())
		{
			// When not logged on, event 18 is sent to the logon window and the app is brought
			// forward. The lookup below still runs, and a chat opens only for a name already in
			// the buddy table.
			sendEvent(new Event(mLogonWindow, 18));
			bringToForeground();
		}

		BuddyRecord buddyRecord;
		buddyRecord = FindBuddyRecord(url.getFile(), true);

		if (buddyRecord != null)
		{
			Chat(buddyRecord);
			bringToForeground();
		}
	}

	String GetAIMCommand(URL url)
	{
		String command;
		String urlString = url.getSpec();
		// The command lies between the first ':' and the first '?'. For "aim:goim?screenname=John"
		// it is "goim"; for "aim:addbuddy", which has no '?', it runs to the end.
		int commandIndex = urlString.indexOf(":") + 1;
		int commandEnd = urlString.indexOf("?");

		if (commandIndex > urlString.length())
		{
			command = "";
		}
		else if (commandEnd == -1)
		{
			command = urlString.substring(commandIndex, urlString.length());
		}
		else
		{
			command = urlString.substring(commandIndex, commandEnd);
		}

		return command;
	}

	public void OpenAIMURL(URL url)
	{
		String urlCommand		= GetAIMCommand( url );
		String buddyName		= url.getArgument( "screenname" );
		boolean hasBuddyName	= ( buddyName.length() > 0 );
		String message			= url.getArgument( "message" );
		boolean hasMessage		= ( message.length() > 0 );

		// Plus signs in the arguments become spaces, so "screenname=John+Doe" gives "John Doe".
		buddyName = buddyName.replace( '+', ' ' );
		message = message.replace( '+', ' ' );

		// While logged off, the URL's command is not carried out, and the logon window is prompted
		// only if a screen name is already filled in.
		if ( !LoggedOn() )
		{
			if (mLogonWindow.mScreenNameField.getString().length() > 0)
			{
				sendEvent(new Event(mLogonWindow, 18));
			}
			bringToForeground();
		}
		else if ( urlCommand.equalsIgnoreCase( "addbuddy" ) )		// aim:addbuddy?screenname=John
		{
			mNewBuddyWindow = new NewBuddyWindow( this, mGroups );

			if ( hasBuddyName )
			{
				mNewBuddyWindow.mBuddyName.setText( buddyName );
			}

			mNewBuddyWindow.show();
			bringToForeground();
		}
		else if ( urlCommand.equalsIgnoreCase( "goim" ) )			// aim:goim?screenname=John&message=I'll%20call%20later.
		{
			if ( hasBuddyName )
			{
				BuddyRecord buddyRecord;

				buddyRecord = FindBuddyRecord( buddyName, true );

				if ( buddyRecord != null )
				{
					Chat( buddyRecord );
					if ( hasMessage )
					{
						buddyRecord.Chat().NewOutgoingMessage( message );
					}
				}
				else
				{
					// A name not in the buddy list gets a temporary record and its own chat, but
					// only while fewer than ten chats are open; otherwise no chat opens.
					MessengerScreen messengerScreen;
					buddyRecord = new BuddyRecord( this, null, buddyName, 0 );

					if ( NumChats() < kMaxChats )
					{
						messengerScreen = new MessengerScreen( this, buddyRecord );
						AddChat( messengerScreen, true );
						if ( hasMessage )
						{
							messengerScreen.NewOutgoingMessage( message );
						}
					}
				}
			}
			bringToForeground();
		}
	}

	void SendMessageTo(Event event)
	{
		// Same two-step prompt as event type 8, except that the completion also stores the
		// recipient as the last send-to name.
		if (event.data == 0)
		{
			mNonBuddyChatWindow = new NonBuddyChatWindow(this);
			mNonBuddyChatWindow.show();
		}
		else
		{
			String recipient = mNonBuddyChatWindow.GetBuddyName();
			mNonBuddyChatWindow.hide();
			mNonBuddyChatWindow = null;

			if (recipient == null || recipient.length() == 0)
			{
				return;
			}
			IMPrefs.SetSendToUserName(recipient);

			BuddyRecord buddyRecord = new BuddyRecord(this, null, recipient, -1);	// Create a dummy buddy.
			Chat(buddyRecord);
		}
	}

	void HandleAwayMessages(Event event)
	{
		// Data 43 opens the custom message editor filled with the last custom message; 44 returns
		// to available; 45 accepts a valid custom message. Any other value picks a predefined
		// message at index data minus 37, so 37 to 42 select the six strings from LoadStrings.
		switch (event.data)
		{
		case 43 :	// i.e. Write your own
			mImAwayMessageWindow = new ImAwayMessageWindow(this);
			mImAwayMessageWindow.SetImAwayMessage(IMPrefs.GetLastAwayMessage());
			mImAwayMessageWindow.show();
			break;
		case 44 :	// i.e. Back
			SetAwayStatus(44, "");
			break;
		case 45 :	// i.e. Continue
			if (mImAwayMessageWindow.ValidImAwayMessage())
			{
				IMPrefs.SetLastAwayMessage(mImAwayMessageWindow.GetImAwayMessage());
				SetAwayStatus(36, mImAwayMessageWindow.GetImAwayMessage());
			}
			break;
		default :	// All predefined messages
			SetAwayStatus(event.data, mAwayMessages[event.data - 37]);
			break;
		}
	}

	void SetAwayStatus(int status, String message)
	{
		String lastAwayMessage;
		int justStatus;

		// Status 44 means back: the server gets status 0 with an empty message, and the
		// away-status window closes. Any other value sends status 99 with the message; 36 also
		// closes the custom editor. The away-status window is created once and reused.
		if (status == 44)
		{
			justStatus = 0;
			lastAwayMessage = "";
			mImAwayStatusWindow.hide();
			mImAwayStatusWindow = null;
		}
		else
		{
			justStatus = 99;
			lastAwayMessage = message;
			if (status == 36)
				mImAwayMessageWindow.hide();
			if (mImAwayStatusWindow == null)
				mImAwayStatusWindow = new ImAwayStatusWindow(this);
			mImAwayStatusWindow.SetImAwayMessage(lastAwayMessage);
			mImAwayStatusWindow.show();
		}

		mCurrentAwayMessage = lastAwayMessage;

		IMP_SetAwayMessage(justStatus, lastAwayMessage);
	}

	void SetBuddyStatus(String buddyName, int status, int deviceType, String customMessage)
	{
		// Names not in the buddy table are ignored, so no status is kept for unknown senders.
		BuddyRecord buddyRecord = FindBuddyRecord(buddyName, true);
		if (buddyRecord == null)
			return;
		buddyRecord.Status(status);
		buddyRecord.DeviceType(deviceType);
		buddyRecord.CustomMessage(customMessage);
	}

	//-------------------------------------------------------
	// IMtransaction sending methods

	void IMP_AddBuddy(String buddyName, String group)
	{
		// Each IMP_ method fills one of the shared scratch arrays and passes it with its command
		// code to SendIMStrings, which applies the connection and logon checks.
		mIMStrings2[0] = buddyName; mIMStrings2[1] = group;
		SendIMStrings(-501, mIMStrings2);
	}

	void IMP_BlockAdd(String buddyName)
	{
		mIMStrings1[0] = buddyName;
		SendIMStrings(-519, mIMStrings1);
	}

	void IMP_BlockRemove(String buddyName)
	{
		mIMStrings1[0] = buddyName;
		SendIMStrings(-520, mIMStrings1);
	}

	void IMP_ChatJoin(String chatName)
	{
		mIMStrings1[0] = chatName;
		SendIMStrings(-531, mIMStrings1);
	}

	void IMP_ChatLeave(String chatName)
	{
		mIMStrings1[0] = chatName;
		SendIMStrings(-532, mIMStrings1);
	}

	void IMP_Configure(String key, String value)
	{
		mIMStrings2[0] = key; mIMStrings2[1] = value;
		SendIMStrings(-536, mIMStrings2);
	}

	void IMP_Logoff()
	{
		SendIMStrings(-504, null);
	}

	void IMP_Logon(String userName, String password)
	{
		mIMStrings2[0] = userName; mIMStrings2[1] = password;
		SendIMStrings(-503, mIMStrings2);
	}

	void IMP_MoveBuddy(String buddy, String oldGroup, String newGroup)
	{
		mIMStrings3[0] = buddy; mIMStrings3[1] = oldGroup; mIMStrings3[2] = newGroup;
		SendIMStrings(-512, mIMStrings3);
	}

	void IMP_MoveBuddy(String buddy, String oldGroup, String newGroup, int nIndex)
	{
		// The index is sent as decimal text in the fourth string.
		mIMStrings4[0] = buddy; mIMStrings4[1] = oldGroup; mIMStrings4[2] = newGroup; mIMStrings4[3] = String.valueOf(nIndex);
		SendIMStrings(-512, mIMStrings4);
	}

	void IMP_RemoveBuddy(String buddy, String group)
	{
		mIMStrings2[0] = buddy; mIMStrings2[1] = group;
		SendIMStrings(-505, mIMStrings2);
	}

	void IMP_RemoveGroup(String group)
	{
		mIMStrings1[0] = group;
		SendIMStrings(-516, mIMStrings1);
	}

	void IMP_RenameGroup(String oldName, String newName)
	{
		mIMStrings2[0] = oldName; mIMStrings2[1] = newName;
		SendIMStrings(-511, mIMStrings2);
	}

	void IMP_ReorderGroups(Vector sourceGroups)
	{
		// Group titles are sent in the order of the given Vector.
		String[] groupTitles = new String[sourceGroups.size()];
		int sourceGroupsSize = sourceGroups.size();

		for (int i = 0; i < sourceGroupsSize; i++)
		{
			groupTitles[i] = ((BuddyGroup)sourceGroups.elementAt(i)).getTitle();
		}
		SendIMStrings(-537, groupTitles);
	}

	void IMP_SetAwayMessage(int status, String message)
	{
		mIMStrings2[0] = String.valueOf(status); mIMStrings2[1] = message;
		SendIMStrings(-502, mIMStrings2);
	}

	void IMP_SetNickname(String user, String nick)
	{
		mIMStrings2[0] = user; mIMStrings2[1] = nick;
		SendIMStrings(-538, mIMStrings2);
	}

	void SendIMStrings(int command, String[] strings)
	{
		// Nothing is sent while the connection is down (a connection-error alert is shown
		// instead), while not logged on except for the logon command -503 that IMP_Logon uses, or
		// while the too-many-messages window exists.
		if (mConnectStatus == 2)
		{
			NoServiceErrorHandler.priority2AlertHandleError(Service.getConnectionError());
			return;
		}

		// Can't send command to server if not logged on, except the logon itself
		if ( !LoggedOn() && -503 != command )
		{
			return;
		}
		if (mTooManyMessagesWindow != null)
		{
			return;
		}

		mIMTransaction.mCommand = command;
		if (strings == null)
		{
			mIMTransaction.mNumStrings = 0;
		}
		else
		{
			mIMTransaction.mNumStrings = strings.length;
		}
		mIMTransaction.mStrings = strings;

		try
		{
			Service.send_ThrowError(mIMTransaction);
		}
		catch (NoServiceException nse)
		{
			// Result codes 2, 3, 4, 5, 7, 8, 14 and 17 raise only a background alert for ordinary
			// commands but a modal alert for logon (-503) or logoff (-504). Codes 9, 10, 12 and 18
			// are reported only for logon or logoff. Codes not listed, and any IOException, are
			// ignored.
			if ((command != -503) && (command != -504))
			{
				switch (nse.getResult())
				{
					case -999:
					case 1:
					case 6:
					case 11:
					case 13:
					case 15:
					case 19:
						NoServiceErrorHandler.AlertHandleError(nse.getResult(), getString(99), true);
						break;

					// Post background alert
					case 2:
					case 3:
					case 4:
					case 5:
					case 7:
					case 8:
					case 14:
					case 17:
						NoServiceErrorHandler.priority2AlertHandleError(nse.getResult());
						break;
				}
				return;
			}

			// Logon and logoff
			switch (nse.getResult())
			{
				case -999:
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 11:
				case 13:
				case 14:
				case 15:
				case 17:
				case 19:
					NoServiceErrorHandler.AlertHandleError(nse.getResult(), getString(99), true);
					break;

				// Post background alert
				case 9:
				case 10:
				case 12:
				case 18:
					NoServiceErrorHandler.priority2AlertHandleError(nse.getResult());
					break;
			}
		}
		catch (IOException ioe) { }
	}

	//-------------------------------------------------------
	// buddy list manipulation methods

	void BlockUsers(String[] strings)
	{
		BlockUsers(strings, 0, strings.length);
	}

	void BlockUsers(String[] strings, int i, int count)
	{
		// The given range replaces the whole local block list: everything is unblocked first, then
		// strings i to i + count - 1 are blocked.
		IMPrefs.UnblockAll();
		for (int j = i; j < i + count; j++)
		{
			IMPrefs.SetBlockedUserName(strings[j]);
		}
		mBrowseWindow.Update();
	}

	void BlockUser(String buddyName)
	{
		// Updates the local block list and tells the server; UnblockUser does the reverse.
		IMPrefs.SetBlockedUserName(buddyName);
		IMP_BlockAdd(buddyName);
		mBrowseWindow.Update();
	}

	void UnblockUser(String buddyName)
	{
		IMPrefs.UnblockUserName(buddyName);
		IMP_BlockRemove(buddyName);
		mBrowseWindow.Update();
	}

	void DeclineUser(String buddyName)
	{
		// The declined list lasts for one session, and IsDeclined below looks names up in it.
		mDeclinedList.AddUser(buddyName);
	}

	void UndeclineUser(String buddyName)
	{
		mDeclinedList.RemoveUser(buddyName);
	}

	boolean IsDeclined(String buddyName)
	{
		boolean bIsDeclined = false;

		if (mDeclinedList.FindUser(buddyName) != null)
			bIsDeclined = true;

		return bIsDeclined;
	}

	void BeginBuddyListProcessing(int count)
	{
		// Starts a logon buddy list. Account preferences are loaded, a new declined list begins,
		// mInitialBuddyList makes messages and status changes wait, the browser is cleared, and a
		// progress window sized to the buddy count is shown.
		IMPrefs.InitAccountPrefsFromStore();
		mDeclinedList = new IMUsernameList();
		mInitialBuddyList = true;
		ResetBrowseWindow();
		mLoadingBuddiesWindow = new LoadingBuddiesWindow(this, count);
		mLoadingBuddiesWindow.show();
		mLoggedOnTimer.setTimeout(kLogonFlurryDuration);
	}

	void EndBuddyListProcessing()
	{
		// The front window is read before the progress window hides. The flag is cleared before
		// the queued events are replayed; otherwise PostInstantMessage would queue the replayed
		// messages again.
		Window frontWindow = getFrontWindow();
		mInitialBuddyList = false;

		if (mLoadingBuddiesWindow != null)
		{
			mLoadingBuddiesWindow.hide();
			mLoadingBuddiesWindow = null;
		}

		// don't show the buddy browser over an open chat
		if (frontWindow == null || !(frontWindow instanceof MessengerScreen))
		{
			mBrowseWindow.show();
		}
		SendQueuedEvents();
		mBrowseWindow.Update();
	}

	void AddBuddyToGroup(String buddyName, BuddyGroup group, int i)
	{
		// A buddy already known from another group reuses its record, so one record can belong to
		// several groups. The index i is used only as the progress value.
		BuddyRecord buddyRecord = FindBuddyRecord(buddyName, true);
		if (buddyRecord == null)
			buddyRecord = NewBuddyInstance(group, buddyName, -1);
		buddyRecord.AddGroup(group);
		group.addItem(buddyRecord);

		if (mLoadingBuddiesWindow != null)
		{
			mLoadingBuddiesWindow.show();
			mLoadingBuddiesWindow.mProgressBar.setValue(i);
			mLoadingBuddiesWindow.invalidate();
		}
	}

	void ProcessLogonInfo(LogonInfoState logonInfo)
	{
		int i = 0;
		String me;
		String buddy;

		// The strings are the user's own name, the group count, then each group's name, buddy
		// count and buddy names; next a blocked count and names; then, if any buddies exist, a
		// status count and four strings per status. Setting the protocol version to 4 makes later
		// message parsing expect timestamps and device types.
		IMTransaction.kProtocolVersion = 4;

		try
		{
			if (logonInfo.rawInfoIndex == 0)	// First chunk.
			{
				// Pre-process the list to obtain the total number of buddies.
				// (needed for construction of progress indicator)
				int totalBuddies = TotalBuddiesInLogonInfo(logonInfo);

				// Was this the buddy list for the screen name that the
				// user wants right now?
				me = mLogonWindow.mScreenNameField.getString();

				if ((me == null) || (me.length() == 0)) {
					me = IMPrefs.GetLastScreenName();
				}
				if (me == null) {
					me = "";
				}

				// TotalBuddiesInLogonInfo reset the index to 0, so this reads the user's own name
				// again from the start.
				logonInfo.logonName = logonInfo.rawInfo[logonInfo.rawInfoIndex++];

				if ((me.length() != 0) && !logonInfo.logonName.equalsIgnoreCase(me))
				{
					return;	// Wrong buddy list. Ignore it.
				}

				BeginBuddyListProcessing(totalBuddies);

				logonInfo.numGroups = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
				if (logonInfo.numGroups > 0)
				{
					logonInfo.currentGroup = FindOrCreateBuddyGroup(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
					logonInfo.numBuddies = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
				}
			}

			// Each pass either moves to the next group when the current one is used up or adds one
			// buddy. numGroups, numBuddies, currentGroup and rawInfoIndex live in logonInfo, so
			// the next chunk resumes at the same place.
			while (logonInfo.numGroups > 0)
			{
				if (logonInfo.numBuddies == 0)
				{
					--logonInfo.numGroups;
					if (logonInfo.numGroups > 0)
					{
						logonInfo.currentGroup = FindOrCreateBuddyGroup(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
						logonInfo.numBuddies = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
					}
				}
				else
				{
					--logonInfo.numBuddies;
					buddy = logonInfo.rawInfo[logonInfo.rawInfoIndex++];
					AddBuddyToGroup(buddy, logonInfo.currentGroup, logonInfo.rawInfoIndex);
					// Process the list in chunks; continue later via event.
					if (i++ == kMaxBuddyChunk)
					{
						// i starts at 0 for each chunk and is compared before it is incremented,
						// so seven buddies are added before this event re-enters ProcessLogonInfo.
						// The re-entry skips the header because rawInfoIndex is no longer 0.
						Event event = new Event(this, 105, 0, 0, logonInfo);
						sendEvent(event);
						return;
					}
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			// A list shorter than its counts claim ends that section with a logged message, and
			// reading continues with the next section.
			System.err.println("IM: Exception trying to read buddy list");
		}

		try
		{
			logonInfo.numBlocked = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
			if (logonInfo.numBlocked > 0)
			{
				BlockUsers(logonInfo.rawInfo, logonInfo.rawInfoIndex, logonInfo.numBlocked);
				logonInfo.rawInfoIndex += logonInfo.numBlocked;
			}
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			System.err.println("IM: Exception trying to read blocked list");
		}

		// Immediate status info
		try
		{
			if (NumBuddies() > 0)
			{
				logonInfo.numStatus = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);

				while (logonInfo.numStatus > 0)
				{
					--logonInfo.numStatus;

					buddy = logonInfo.rawInfo[logonInfo.rawInfoIndex++];
					// Each status entry is a name, a status, a device type and a custom message,
					// read in that order.
					SetBuddyStatus(buddy, StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]), StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]), logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			System.err.println("IM: Exception trying to read status list");
		}

		// The buddy records exist by now, so LogonSucceeded can rebind open chats to them.
		EndBuddyListProcessing();
		LogonSucceeded(logonInfo.logonName);
	}

	int TotalBuddiesInLogonInfo(LogonInfoState logonInfo)
	{
		// Makes a dry run over the same layout and only counts buddy names. For [me, 2, Friends,
		// 2, a, b, Family, 0] it counts a and b, then reads Family with 0 buddies and stops with a
		// total of 2. It resets rawInfoIndex to 0, so the real pass starts over.
		int total = 0;

		IMTransaction.kProtocolVersion = 4;

		try
		{
			if (logonInfo.rawInfoIndex == 0)	// First chunk.
			{
				logonInfo.logonName = logonInfo.rawInfo[logonInfo.rawInfoIndex++];

				logonInfo.numGroups = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);

				if (logonInfo.numGroups > 0)
				{
					logonInfo.rawInfoIndex++;
					logonInfo.numBuddies = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
				}
			}

			while (logonInfo.numGroups > 0)
			{
				if (logonInfo.numBuddies == 0)
				{
					--logonInfo.numGroups;
					if (logonInfo.numGroups > 0)
					{
						logonInfo.rawInfoIndex++;
						logonInfo.numBuddies = StringUtils.toInt(logonInfo.rawInfo[logonInfo.rawInfoIndex++]);
					}
				}
				else
				{
					--logonInfo.numBuddies;
					logonInfo.rawInfoIndex++;
					total++;
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			System.err.println("IM: Exception trying to read buddy list");
		}

		logonInfo.rawInfoIndex = 0;

		return total;
	}

	// pStrings holds buddy name / group name pairs; processed in chunks.
	void AddBuddies(String [] pStrings, int index)
	{
		BuddyGroup buddyGroup;
		int i = index;

		// Index 0 starts a new list; a higher index continues a list already in progress.
		if (index == 0)
		{
			IMPrefs.InitAccountPrefsFromStore();
			mInitialBuddyList = true;
			ResetBrowseWindow();
		}

		int j = 0;

		// Six pairs are handled per call. The progress value is the pair number: after the first
		// pair, i is 2, which gives 0.
		while ( (i < pStrings.length) && (j < kMaxBuddyChunk) )
		{
			String buddyName = pStrings[i++];
			String groupName = pStrings[i++];
			buddyGroup = FindOrCreateBuddyGroup(groupName);

			AddBuddyToGroup(buddyName, buddyGroup, i/2 - 1);
			j++;
		}

		// An unfinished list re-posts type 100 with the next index (12 after the first six pairs),
		// so other events can run between chunks.
		if (i < pStrings.length)
		{
			Event event = new Event(this, 100, 0, i, pStrings);
			sendEvent(event);
			return;
		}

		if(mInitialBuddyList)
		{
			Window frontWindow = getFrontWindow();
			mInitialBuddyList = false;

			// Once the whole list is in, IMPrefs.GCBuddyPrefs gets the complete pair list. Then
			// the same end-of-loading steps as EndBuddyListProcessing run.
			IMPrefs.GCBuddyPrefs(pStrings);

			if (mLoadingBuddiesWindow != null)
			{
				mLoadingBuddiesWindow.hide();
				mLoadingBuddiesWindow = null;
			}

			// don't show the buddy browser over an open chat
			if (frontWindow == null || !(frontWindow instanceof MessengerScreen))
			{
				mBrowseWindow.show();
			}
			SendQueuedEvents();
			mBrowseWindow.Update();
		}
	}

	void ChangeBuddyStatus(String[] strings)
	{
		/*
			The strings are:
			- the screen name
			- an int indicating status
			- an int indicating device type (protocol version 4 and up)
			- an optional custom message
		*/

		int n = 0, deviceType = 0;
		String customMessage = "";

		// While the buddy list loads, the status is re-posted as type 101, which calls this method
		// again later.
		if (mInitialBuddyList)
		{
			Event event = new Event(101, 0, 0, strings);
			sendEvent(event);
			return;
		}

		// Spaces are stripped from the name. The device type is read only for protocol 4 or later,
		// which moves the optional custom message from the third string to the fourth.
		String name	     = StringUtils.stripChar(strings[n++], ' ');
		int    status    = StringUtils.toInt(strings[n++]);
		if(IMTransaction.kProtocolVersion >= 4)
			deviceType = StringUtils.toInt(strings[n++]);
		if(n < strings.length)
			customMessage = strings[n];

		SetBuddyStatus(name, status, deviceType, customMessage);

		mBrowseWindow.Update();
	}

	void RenameGroup(BuddyGroup buddyGroup, String name)
	{
		// The saved folder state is renamed while the group still has its old title, and the old
		// title is read for the server command before setTitle changes it.
		IMPrefs.RenameFolderState(buddyGroup, name);

		// Rename in server buddy list
		String oldname = buddyGroup.getTitle();
		IMP_RenameGroup(oldname, name);

		buddyGroup.setTitle(name);
		mBrowseWindow.Update();
	}

	void DeleteGroup(BuddyGroup buddyGroup)
	{
		// Removes the group's saved state, tells the server, takes the group out of BuddyBrowser's
		// group list and rebuilds the browser's index.
		IMPrefs.DeleteFolderState(buddyGroup);

		IMP_RemoveGroup(buddyGroup.getTitle());

		VectorUtils.eqRemoveElement(BuddyBrowser.mBuddyGroups, buddyGroup);

		// Update the buddy icon index
		mBrowseWindow.RebuildBuddyIndex();

		mBrowseWindow.ReverseHilite();
		mBrowseWindow.invalidate();
	}

	void RemoveBuddyFromGroup(BuddyRecord buddyRecord, BuddyGroup buddyGroup)
	{
		buddyRecord.RemoveGroup(buddyGroup);
		buddyGroup.removeItem(buddyRecord);
	}

	void DeleteBuddy()
	{
		// A selected group is deleted whole; a selected buddy is removed only from the group it
		// was selected in.
		Object selected = mBrowseWindow.GetSelectedObject();

		if (selected instanceof BuddyGroup)
		{
			DeleteGroup((BuddyGroup)selected);

			return;
		}

		BuddyRecord buddyRecord = (BuddyRecord)selected;
		BuddyGroup buddyGroup = mBrowseWindow.GetSelectedGroupOrNull();
		if (null == buddyGroup)
		{
			return;
		}

		IMP_RemoveBuddy(buddyRecord.DisplayName(), buddyGroup.getTitle());

		// Only when this is the buddy's last group is the buddy dropped entirely: its chat closes,
		// any block is lifted, its preferences are deleted and its record leaves the table.
		if (buddyRecord.NumGroups() == 1)
		{
			CloseChatsForBuddy(buddyRecord.Name());

			if (IMPrefs.IsBlockedUser(buddyRecord.DisplayName()))
			{
				UnblockUser(buddyRecord.DisplayName());
			}

			IMPrefs.DeleteBuddyPrefs(buddyRecord);
			mBuddyHashtable.remove(buddyRecord.Name());
		}

		RemoveBuddyFromGroup(buddyRecord, buddyGroup);

		// Update the buddy icon index
		mBrowseWindow.RebuildBuddyIndex();

		mBrowseWindow.ReverseHilite();
		mBrowseWindow.invalidate();
	}

	/**
	 * Reads type/info pairs starting at index first (3 after an IM's sender, text and timestamp,
	 * 4 after a room message's room, user, text and timestamp). Only info starting with "http:", "mailto:" or
	 * "phone:" is attached, and other pairs are skipped. A trailing unpaired element ends the loop
	 * through the caught exception.
	 */
	void ProcessGotoThingies(MessengerScreen msgScreen, String[] strings, int first)
	{
		int i;
		String thingyType;
		String thingyInfo;

		i = first;
		try
		{
			while (i < strings.length)
			{
				thingyType = strings[i++];
				thingyInfo = strings[i++];

				// The prefix tests are case-sensitive and run in this order; the type string is
				// passed along unchanged.
				if ( thingyInfo.startsWith( kPrefix_HTTP ) )
				{
					msgScreen.AddURL( thingyType, thingyInfo );
				}
				else if ( thingyInfo.startsWith( kPrefix_MailTo ) )
				{
					msgScreen.AddEmailAddress( thingyType, thingyInfo );
				}
				else if ( thingyInfo.startsWith( kPrefix_Phone ) )
				{
					msgScreen.AddPhoneNumber( thingyType, thingyInfo );
				}
			}
		}
		catch (ArrayIndexOutOfBoundsException exception)
		{
			System.err.println("IM: Caught exception while processing thingies");
		}
	}

	void DisplayAcceptMessageAlert(String buddyName, String [] pStrings)
	{
		// The three buttons carry the held message strings and post 24 to accept, 25 to decline
		// and 23 to block, the cases receiveEvent handles for this alert.
		mAcceptMessageWindow = new StandardAlertWindow(StringFormat.fromRsrc(245, buddyName));
		mAcceptMessageWindow.setListener(this);
		mAcceptMessageWindow.setBitmap(Bitmaps.get(-1427));
		mAcceptMessageWindow.setTitle(getString(184));
		mAcceptMessageWindow.addFrameButton(0, getString(126), 0, 24, 0, pStrings, (char)0);
		mAcceptMessageWindow.addFrameButton(1, getString(127), 0, 25, 0, pStrings, (char)0);
		mAcceptMessageWindow.addFrameButton(2, getString(125), 0, 23, 0, pStrings, (char)0);
		mAcceptMessageWindow.show();
	}

	void PostInstantMessage(String[] pStrings)
	{
		int timestamp;
		boolean bIsNewChat = false, bHideChat = false;
		String buddyName, message;
		BuddyRecord buddyRecord = null;
		MessengerScreen chatRecord = null;
		timestamp = -1;

		// Don't process instant messages while getting buddy list or while
		// an alert is pending. Place message in event queue.
		if (mInitialBuddyList || getFrontWindow() instanceof ReplaceChatWindow ||
				(mAcceptMessageWindow != null && mAcceptMessageWindow.isVisible()))
		{
			// A held message still updates the buddy's queued-message notice before it is queued
			// as type 103 for replay.
			BuddyRecord.NotifyQueuedMessage(pStrings[0], pStrings[1]);

			Event event = new Event(103, 0, 0, pStrings);
			QueueEvent(event);
			return;
		}

		buddyName = pStrings[0];
		message = pStrings[1];

		// bIsNewChat is set when a chat for this name already occupies a slot. The buddy record is
		// then taken from that chat, which also covers temporary records that are not in the buddy
		// table.
		int chatSlot = FindChatIndex(buddyName);

		if (chatSlot >= 0)
		{
			chatRecord = mChats[chatSlot];
			bIsNewChat = true;
		}

		if (bIsNewChat)
		{
			buddyRecord = chatRecord.Buddy();
		}
		else
		{
			buddyRecord = FindBuddyRecord(buddyName, true);
		}

		if (buddyRecord == null)
		{
			// With accept-messages on, an unknown sender is asked about through the accept alert
			// unless the name is blocked or declined, in which case the message is dropped. With
			// it off, a temporary record is made and the chat opens directly.
			if (IMPrefs.GetDoAcceptMessage() == 1)
			{
				if (!IMPrefs.IsBlockedUser(buddyName) && !IsDeclined(buddyName))
				{
					BuddyRecord.NotifyQueuedMessage(pStrings[0], pStrings[1]);
					DisplayAcceptMessageAlert(buddyName, pStrings);
					return;
				}
				else
				{
					return;
				}
			}
			else
			{
				buddyRecord = new BuddyRecord(this, null, buddyName, 0);	// Create a dummy buddy.
			}
		}

		// With accept-messages on, known senders are also dropped when their name is blocked or
		// declined.
		if (IMPrefs.GetDoAcceptMessage() == 1 &&
				(IMPrefs.IsBlockedUser(buddyRecord.DisplayName())
				|| IsDeclined(buddyRecord.DisplayName())))
		{
			return;
		}

		if (!bIsNewChat)		// No such (real or dummy) conversation. Make one.
		{
			// The new chat is added without being shown. When all ten slots are taken, AddChat
			// opens the replace dialog, and the screen still receives the message below, so the
			// text is there once ReplaceChat gives it a slot.
			chatRecord = new MessengerScreen(this, buddyRecord);
			AddChat(chatRecord, bHideChat);
		}

		if (IMTransaction.kProtocolVersion >= 4)
		{
			// The timestamp is used only when the timestamps preference is positive; otherwise it
			// stays -1 and the message is added without one. Link pairs start at index 3.
			if (IMPrefs.GetDoTimestamps() > 0)
				timestamp = StringUtils.toInt(pStrings[2]);
			if (pStrings.length > 3)
				ProcessGotoThingies(chatRecord, pStrings, 3);
		}

		if (timestamp > 0)
		{
			chatRecord.NewIncomingMessage(message, timestamp);
		}
		else
		{
			chatRecord.NewIncomingMessage(message);
		}

		if (bIsNewChat)
		{
			chatRecord.Buddy().ChatSlot(chatSlot);

			// The notification is quiet when the chat is the active screen window showing this
			// buddy. A chat created just now always uses the default notification.
			if (WindowManager.isScreenWindowActive(chatRecord) && chatRecord.getTitle().equalsIgnoreCase(chatRecord.Buddy().DisplayName()))
			{
				chatRecord.Buddy().NotifyNewMessage(message, false);
			}
			else
			{
				chatRecord.Buddy().NotifyNewMessage(message);
			}
		}
		else
		{
			buddyRecord.NotifyNewMessage(message);
		}

		mBrowseWindow.Update();
	}

	void PostNonBuddyIM(String[] strings)
	{
		String buddyName = strings[0];
		String message = strings[1];

		// Runs after the user accepts a non-buddy's message: a temporary record gets a visible
		// chat holding that message, and the notification is quiet.
		BuddyRecord buddyRecord = new BuddyRecord(this, null, buddyName, 0);	// Create a dummy buddy.
		MessengerScreen chatRecord = new MessengerScreen(this, buddyRecord);

		AddChat(chatRecord, true);
		chatRecord.NewIncomingMessage(message);
		chatRecord.Buddy().NotifyNewMessage(message, false);
		mBrowseWindow.Update();
	}

	//-------------------------------------------------------
	//    Buddy list management
	//-------------------------------------------------------

	BuddyGroup FindOrCreateBuddyGroup(String groupName)
	{
		int size = mGroups.size();

		for (int i = 0; i < size; ++i)
		{
			BuddyGroup buddyGroup = (BuddyGroup)mGroups.elementAt(i);

			// Group names compare without case, so "friends" finds "Friends". A new group gets its
			// saved folder state and goes to the end of the list.
			if (groupName.equalsIgnoreCase(buddyGroup.getTitle()))
			{
				return buddyGroup;
			}
		}

		BuddyGroup buddyGroup = new BuddyGroup(groupName);
		IMPrefs.RestoreFolderState(buddyGroup);
		mGroups.addElement(buddyGroup);

		return buddyGroup;
	}

	BuddyGroup FindBuddyGroup(String groupName)
	{
		int size = mGroups.size();

		for (int i = 0; i < size; ++i)
		{
			BuddyGroup buddyGroup = (BuddyGroup)mGroups.elementAt(i);

			if (groupName.equalsIgnoreCase(buddyGroup.getTitle()))
			{
				return buddyGroup;
			}
		}
		return null;
	}

	int GroupIndex(BuddyGroup buddyGroup)
	{
		return VectorUtils.eqIndexOf(mGroups, buddyGroup);
	}

	int NumBuddies()
	{
		// Sums group sizes, so a buddy in two groups counts twice. NumBuddiesOnline counts
		// distinct records instead.
		int num = 0;
		int size = mGroups.size();

		for (int i = 0; i < size; ++i)
		{
			BuddyGroup buddyGroup = (BuddyGroup)mGroups.elementAt(i);

			num += buddyGroup.numItems();
		}

		return num;
	}

	BuddyRecord FindBuddyRecord(String name, boolean normalize)
	{
		// Pass true for raw names. Pass false only for keys that are already normalized, such as
		// BuddyRecord.Name().
		if (normalize)
		{
			return (BuddyRecord)mBuddyHashtable.get(BuddyRecord.NormalizeName(name));
		}
		else
		{
			return (BuddyRecord)mBuddyHashtable.get(name);
		}
	}

	void AddBuddy(String buddyName, String groupName)
	{
		// A declined name is taken off the declined list before it is added. The record is found
		// or created by normalized name and linked to the group locally before the server is told,
		// with the names as typed.
		if (IsDeclined(buddyName))
			UndeclineUser(buddyName);

		// Add to local buddy list
		BuddyGroup buddyGroup = FindOrCreateBuddyGroup(groupName);

		BuddyRecord buddyRecord = FindBuddyRecord(buddyName, true);
		if (buddyRecord == null)
		{
			buddyRecord = NewBuddyInstance(buddyGroup, buddyName, -1);
		}

		buddyRecord.AddGroup(buddyGroup);
		buddyGroup.addItem(buddyRecord);

		// Add to server buddy list
		IMP_AddBuddy(buddyName, groupName);

		mBrowseWindow.Update(buddyRecord);
	}

	void MoveBuddyToNewGroup(BuddyRecord buddyRecord, BuddyGroup fromGroup, BuddyGroup toGroup)
	{
		MoveBuddyToNewGroup(buddyRecord, fromGroup, toGroup, -1);
	}

	void MoveBuddyToNewGroup(BuddyRecord buddyRecord, BuddyGroup fromGroup, BuddyGroup toGroup, int toIndex)
	{
		// Removing the buddy from toGroup when it is already there turns the call into a reorder.
		// An index of -1 appends; any other index inserts. This changes only the local lists and
		// logs the move; the method sends nothing itself.
		if (fromGroup != null)
			RemoveBuddyFromGroup(buddyRecord, fromGroup);	// Move

		if (buddyRecord.InGroup(toGroup) )
			RemoveBuddyFromGroup(buddyRecord, toGroup);	// Reorder

		if(toIndex < 0)
			toGroup.addItem(buddyRecord);	// Move to the end
		else
			toGroup.AddItem(buddyRecord, toIndex);	// Insert at index

		buddyRecord.AddGroup(toGroup);

		System.err.println("IM: IMP_MoveBuddy(" + buddyRecord.Name() + ", " +
			(fromGroup != null ? fromGroup.getTitle() : null) + ", " + toGroup.getTitle() + ", " + toIndex + ')');

		mBrowseWindow.Update();
	}

	void StartAutoChat(BuddyRecord buddyRecord)
	{
		// Starts a repeating 30-second timer with the buddy as its argument; HandleTimerEvent
		// sends one numbered test message per tick.
		buddyRecord.mAutoChatTimer = new Timer(kAutoChatFrequency, true, this, kTimer_AutoChat, buddyRecord);
		buddyRecord.mAutoChatTimer.start();
	}

	void StopAutoChat(BuddyRecord buddyRecord)
	{
		// Resets the numbering, so a restarted auto chat begins at #0 again.
		buddyRecord.mAutoChatTimer.stop();
		buddyRecord.mAutoChatTimer = null;
		buddyRecord.mAutoChatIndex = 0;
	}

	void Chat(BuddyRecord buddyRecord)
	{
		// Clears the buddy's unread count and opens or shows its chat. A buddy without a slot
		// first frees chats that hold nothing (not IsDirty). Then it reuses a chat found by name,
		// which can belong to another record with the same name, or adds a new visible chat.
		buddyRecord.PendingMessages(0);	// Reset counter to 0.

		int chatSlot = buddyRecord.ChatSlot();
		if (-1 == chatSlot)
		{
			CloseEmptyChats();

			int chatIndex = FindChatIndex(buddyRecord.Name());

			if (-1 == chatIndex)
			{
				AddChat(new MessengerScreen(this, buddyRecord), true);
			}
			else
			{
				mChats[chatIndex].show();
			}
			mBrowseWindow.invalidate();
		}
		else
		{
			MessengerScreen messengerScreen = mChats[chatSlot];
			// The chat is shown only when the slot still belongs to this record.
			if (buddyRecord == messengerScreen.Buddy())
				messengerScreen.show();
		}
	}

	boolean AddChat(MessengerScreen messengerScreen, boolean bIsNewChat)
	{
		// Are there any open slots?
		for (int i = 0; i < kMaxChats; ++i)
		{
			// Takes the first free slot and records it in the buddy. With all ten slots full, a
			// snapshot of the chats goes to the replace dialog, which opens only if none is
			// showing, and false is returned; the caller's screen has no slot until ReplaceChat
			// runs.
			if (mChats[i] == null)
			{
				mChats[i] = messengerScreen;
				messengerScreen.Buddy().ChatSlot(i);
				if (bIsNewChat)
				{
					messengerScreen.show();
				}
				return true;
			}
		}

		// All chat slots full. Ask the user which one
		// to replace.
		mSortedChats = GetChatsSortedByTime();

		if (mReplaceChatWindow == null)
		{
			mReplaceChatWindow = new ReplaceChatWindow(this, mSortedChats, messengerScreen, bIsNewChat);
			mReplaceChatWindow.show();
		}

		return false;
	}

	int FindChatIndex(String buddyName)
	{
		// Compares the normalized name with each chat buddy's Name(), so names that differ only in
		// what NormalizeName removes still match. -1 means no chat.
		String normalizedName = BuddyRecord.NormalizeName(buddyName);

		for (int i = 0; i < kMaxChats; ++i)
		{
			if (mChats[i] != null && normalizedName.equals(mChats[i].Buddy().Name()))
			{
				return i;
			}
		}

		return -1;
	}

	void CloseChatsForBuddy(String buddyName)
	{
		int chatSlot = FindChatIndex(buddyName);
		if (chatSlot >= 0)
		{
			CloseChat(mChats[chatSlot]);
		}
	}

	void ReplaceChat(int index, MessengerScreen chatRecord, boolean isNew)
	{
		// index refers to mSortedChats, not to mChats, so the chosen screen is matched by identity
		// to find its real slot.
		MessengerScreen toReplace = (MessengerScreen)mSortedChats.elementAt(index);

		for (int slot = 0; slot < kMaxChats; slot++)
		{
			if (toReplace == mChats[slot])
			{
				CloseChat(mChats[slot]);
				mChats[slot] = chatRecord;
				chatRecord.Buddy().ChatSlot(slot);
				break;
			}
		}

		mSortedChats = null;

		if (isNew)
		{
			chatRecord.show();
		}
	}

	Vector GetChatsSortedByTime()
	{
		Vector chats = new Vector(kMaxChats);

		for (int i = 0; i < kMaxChats; ++i)
		{
			chats.addElement(mChats[i]);
		}
		Collections.sort(chats);
		return chats;
	}

	void CloseChat(MessengerScreen messengerScreen)
	{
		MessengerScreen thisOne;
		boolean found = false;

		// Clears the buddy's unread count and slot, sends a leave command for a chat room, and
		// hides the screen. Afterwards the browser comes up, or the logon window when logged off.
		// A screen that is in no slot is ignored.
		for (int i = 0; i < kMaxChats; ++i)
		{
			thisOne = mChats[i];
			if (thisOne != null && messengerScreen == thisOne)
			{
				BuddyRecord buddyRecord = thisOne.Buddy();
				buddyRecord.PendingMessages(0);	// Reset counter to 0.
				buddyRecord.ChatSlot(-1);
				if (buddyRecord.IsChatRoom())
				{
					IMP_ChatLeave(buddyRecord.DisplayName());
				}
				found = true;
				mChats[i] = null;
				thisOne.hide();
				break;
			}
		}

		if (!found)
		{
			return;
		}

		if (mLoggedOn)
		{
			mBrowseWindow.show();
		}
		else
		{
			mLogonWindow.show();
		}
	}

	void CloseEmptyChats()
	{
		MessengerScreen thisOne;

		for (int i = 0; i < kMaxChats; ++i)
		{
			thisOne = mChats[i];
			if (thisOne != null)
			{
				// Frees only chats with nothing in them. Unlike CloseChat, it sends no room leave
				// and shows no other window.
				if (!thisOne.IsDirty())
				{
					BuddyRecord buddyRecord = thisOne.Buddy();
					buddyRecord.PendingMessages(0);	// Reset counter to 0.
					buddyRecord.ChatSlot(-1);
					mChats[i] = null;
					thisOne.hide();
				}
			}
		}
	}

	void CloseAllChats()
	{
		MessengerScreen thisOne;

		for (int i = 0; i < kMaxChats; ++i)
		{
			// Does the same slot cleanup as CloseChat for every occupied slot, without the server
			// or window follow-up.
			thisOne = mChats[i];
			if (thisOne != null)
			{
				BuddyRecord buddyRecord = thisOne.Buddy();
				buddyRecord.PendingMessages(0);	// Reset counter to 0.
				buddyRecord.ChatSlot(-1);
				mChats[i] = null;
				thisOne.hide();
			}
		}
	}

	void ReconnectOpenChats()
	{
		BuddyRecord nonBuddyRecord;
		BuddyRecord currRecord;
		int pending;
		MessengerScreen messengerScreen;

		// After a logon as the same name, each open chat is rebound to the new record for its
		// normalized name, which receives the unread count and the slot. A chat with no matching
		// record keeps its old record, whose count has already been cleared.
		for (int i = 0; i < kMaxChats; ++i)
		{
			messengerScreen = mChats[i];
			if (messengerScreen != null)
			{
				nonBuddyRecord = messengerScreen.Buddy();
				pending = nonBuddyRecord.PendingMessages();
				nonBuddyRecord.PendingMessages(0);

				currRecord = FindBuddyRecord(nonBuddyRecord.Name(), false);
				if (currRecord != null)
				{
					messengerScreen.Buddy(currRecord);
					currRecord.ChatSlot(i);
					if (pending > 0)
					{
						currRecord.PendingMessages(pending);
					}
				}
			}
		}
	}

	int NumChats()
	{
		int num = 0;

		for (int i = 0; i < kMaxChats; ++i)
		{
			if (mChats[i] != null)
				++num;
		}

		return num;
	}

	void UpdateChatWindows()
	{
		for (int i = 0; i < kMaxChats; ++i)
		{
			if (mChats[i] != null)
				mChats[i].UpdateHistoryWindow();
		}
	}

	public void AddChatMenuItems(MenuItem item)
	{
		MenuItem subItem;
		Menu subMenu = new Menu("");
		BuddyRecord buddyRecord;

		// One submenu entry is built per open chat, with that slot's shortcut and the buddy's
		// status icon. The entry whose name matches the title of the front window is checked and
		// disabled. With no chats, the item is disabled and gets no submenu.
		if ( NumChats() == 0 )
		{
			item.disable();
		}
		else
		{
			item.enable();
			for (int i = 0; i < kMaxChats; ++i)
			{
				if (mChats[i] != null)
				{
					buddyRecord = mChats[i].Buddy();

					subItem = subMenu.addItem(buddyRecord.DisplayName(), 4, 0, buddyRecord, null);
					subItem.setShortcut((char) BuddyRecord.ChatSlotToShortcut(buddyRecord.ChatSlot()));

					// Is this chat the front window?
					Window frontWindow = this.getFrontWindow();
					if ((frontWindow instanceof ScreenWindow) && ((ScreenWindow)frontWindow).getTitle().equals(buddyRecord.DisplayName()))
					{
						// It's active, mark it and disable it
						subItem.mark();
						subItem.disable();
					}

					// Set the icon
					Bitmap bitmap = buddyRecord.GetStatusIcon();
					if (bitmap != null)
						subItem.setIcon(bitmap);
				}
			}
			item.addSubMenu(subMenu);
		}
	}

	MessengerScreen GetChat(int chatHash)
	{
		// Returns null for an index outside 0 to 9 as well as for an empty slot.
		if (chatHash < 0)
		{
			return null;
		}

		if (chatHash >= kMaxChats)
		{
			return null;
		}

		return mChats[chatHash];
	}

	MessengerScreen NextChat(MessengerScreen currentChat)
	{
		int i, j;

		// Finds the slot of currentChat, then scans forward for the next occupied slot, wrapping
		// after slot 9. With chats in slots 2 and 5 and the current one in 5, the scan covers 6 to
		// 9, wraps and returns slot 2. If no other chat is open, the scan comes back to
		// currentChat and returns it. currentChat must occupy a slot, since the first loop ends
		// only when it finds it.
		i = 0;
		while (mChats[i++] != currentChat)
			i = i % kMaxChats;
		for (j = i % kMaxChats; mChats[j] != currentChat; ++j, j = j % kMaxChats)
		{
			if (mChats[j] != null)
				return mChats[j];
		}
		return  mChats[j];
	}

	MessengerScreen PreviousChat(MessengerScreen currentChat)
	{
		int i;

		// Mirrors NextChat, scanning backwards. With chats in slots 2 and 5 and the current one in
		// 2, it checks slots 1 and 0, wraps to 9 and returns slot 5.
		i = kMaxChats - 1;
		while (mChats[i--] != currentChat)
		{
			if (i < 0)
				i = kMaxChats - 1;
		}
		if (i < 0)
			i = kMaxChats - 1;
		while (mChats[i] != currentChat)
		{
			if (mChats[i] != null)
				return mChats[i];
			--i;
			if (i < 0)
				i = kMaxChats - 1;
		}
		return  mChats[i];
	}

	//-------------------------------------------------------

	int NumPendingMessages()
	{
		int i, totalPending;

		// Totals the unread counts of buddies with open chats; resume hides the title-bar icon
		// when the total is 0.
		totalPending = 0;

		for (i = 0; i < mChats.length; ++i)
		{
			if (null != mChats[i])
			{
				totalPending += mChats[i].Buddy().PendingMessages();
			}
		}

		return totalPending;
	}

	void RenameGroups(String[] pStrings)
	{
		int i = 0;

		// The strings are old/new name pairs. FindOrCreateBuddyGroup creates a missing old name,
		// which is then renamed, so a group with the new name exists either way.
		while (i < pStrings.length)
		{
			String oldName = pStrings[i++];
			String newName = pStrings[i++];
			BuddyGroup buddyGroup = FindOrCreateBuddyGroup(oldName);

			buddyGroup.setTitle(newName);
		}

		mBrowseWindow.Update();
	}

	void MoveBuddies(String[] pStrings)
	{
		System.err.println("IM: ***MoveBuddies not supported***");
	}

	int NumBuddiesOnline()
	{
		int i = 0;

		// Counts distinct records whose status is not -1.
		Enumeration buddyList = mBuddyHashtable.elements();

		while(buddyList.hasMoreElements())
		{
			BuddyRecord buddyRecord = (BuddyRecord) buddyList.nextElement();

			if (-1 != buddyRecord.Status())
			{
				++i;
			}
		}

		return i;
	}

	BuddyRecord NewBuddyInstance(BuddyGroup buddyGroup, String name, int state)
	{
		// Returns the single record for a normalized name, creating and registering it when
		// absent. An existing record gains the group and takes the new state.
		String normalizedName = BuddyRecord.NormalizeName(name);
		BuddyRecord buddyRecord = (BuddyRecord)mBuddyHashtable.get(normalizedName);

		if (null == buddyRecord)
		{
			buddyRecord = new BuddyRecord(this, buddyGroup, name, state);
			mBuddyHashtable.put(normalizedName, buddyRecord);
		}
		else
		{
			buddyRecord.AddGroup(buddyGroup);
			buddyRecord.Status(state);
		}
		return buddyRecord;
	}

	public void SwitchToChat(int chatHash)
	{
		MessengerScreen chatRecord;

		// Nothing happens for an index outside 0 to 9, an empty slot, or a chat that is already in
		// front.
		if (chatHash < 0)
		{
			return;
		}

		if (chatHash >= kMaxChats)
		{
			return;
		}

		chatRecord = mChats[chatHash];

		if (null == chatRecord)
		{
			return;
		}

		if (chatRecord == getFrontWindow())
		{
			return;
		}

		chatRecord.show();
	}

	//-------------------------------------------------------
	// Manage external events, like alerts and theme changes

	public void TouchWindows()
	{
		mBrowseWindow.invalidate();

		// for each visible chat, redraw it
		for (int i = 0; i < kMaxChats; ++i)
		{
			MessengerScreen messengerScreen = mChats[i];

			if (messengerScreen != null && messengerScreen.isVisible())
			{
				messengerScreen.invalidate();
			}
		}
	}

	public void renderSplashScreen(View view, Pen pen)
	{
		mPreviewScreen.Paint(view, pen);
	}

	void ActiveIMWindowHasChanged()
	{
		if (mActiveIMWindow instanceof MessengerScreen)
			((MessengerScreen)mActiveIMWindow).Update();
	}

	Object GetActiveIMWindow() { return mActiveIMWindow; }

	void SetActiveIMWindow(Object active)
	{
		// Changes made while the app is in the background are ignored. On a real change, a chat
		// that becomes active updates itself through ActiveIMWindowHasChanged.
		if (IM.mIMIsActive)		// Ignore this if we're not the active app.
		{
			if (mActiveIMWindow != active)
			{
				mActiveIMWindow = active;
				ActiveIMWindowHasChanged();
			}
		}
	}

	void ShowTitleBarIcon()
	{
		if ( !IMIsShowing() )
			NotificationManager.setPendingIconVisible("im", true);
	}

	void HideTitleBarIcon()
	{
		NotificationManager.setPendingIconVisible("im", false);
	}

	boolean IMIsShowing()
	{
		boolean result;

		// The app counts as showing when the active window is the browser, the logon window or one
		// of the open chats. ShowTitleBarIcon and Disconnect use this to decide whether to alert.
		if ( (mActiveIMWindow == mBrowseWindow)		||
			 (mActiveIMWindow == mLogonWindow)		||
			 (ActiveChatWindow() != null) )
		{
			result = true;
		}
		else
		{
			result = false;
		}

		return result;
	}

	MessengerScreen ActiveChatWindow()
	{
		for (int i = 0; i < mChats.length ; i++)
		{
			if ( (mChats[i] != null) && (mActiveIMWindow == mChats[i]) )
			{
				return mChats[i];
			}
		}
		return null;
	}

	final void DoMarqueeAlert(String message, Bitmap icon, int justification)
	{
		// Only one marquee is kept: the previous one is removed before the new one is posted.
		if (mMarqueeAlert != null) {
			NotificationManager.marqueeAlertRemove(mMarqueeAlert);
		}

		mMarqueeAlert = new MarqueeAlert(message, icon, justification);
		NotificationManager.marqueeAlertNotify(mMarqueeAlert);
	}

	//-------------------------------------------------------
	// smiley utilities

	static int GetSmileyHeight()
	{
		// Every smiley is taken to have the height of the first bitmap.
		return mSmileys[0].getHeight();
	}

	public static SmileyInfo FindNextSmiley(SmileyInfo smileyInfo, String message, int index)
	{
		char c1, c2;
		// Scans from index for the first emoticon and returns smileyInfo, or a new one when it is
		// null, with the bitmap, start and length set. When none is found, mStartIndex is -1. For
		// "hi :-)" scanned from 0, it stops at 3 with the smiling bitmap and length 3.
		SmileyInfo si = smileyInfo;
		int msgLen = message.length();
		int i = index;

		if (si == null)
		{
			si = new SmileyInfo();
		}

		while (i < msgLen)
		{
			// The bitmap is cleared at each position, so a non-null bitmap after the branches
			// means a match at mStartIndex, with i already past it.
			si.mBitmap = null;
			si.mStartIndex = i;
			c1 = message.charAt(i);

			if (c1 == ':')
			{
				c2 = (i + 1 < msgLen) ? message.charAt(i + 1) : '\0';

				// The two-character forms ":(" and ":)" are tried first. The three-character test
				// below then sees c2 as '(' or ')', which none of its cases match, so a match is
				// never overwritten.
				if (i + 1 < msgLen)
				{
					switch (c2)
					{
					case '(':
						si.mBitmap = mSmileys[kFrowning];
						i += 2;
						break;
					case ')':
						si.mBitmap = mSmileys[kSmiling];
						i += 2;
						break;
					}
				}

				if (i + 2 < msgLen)
				{
					switch (c2)
					{
					case '\'':	// ":'("
						if (i + 2 < msgLen && message.charAt(i + 2) == '(')
						{
							si.mBitmap = mSmileys[kCrying];
							i += 3;
						}
						break;
					case '-':
						// For ":-" forms the third character picks the face, and i moves by 3 only
						// when one matched.
						switch (message.charAt(i + 2))
						{
						case ')':
							si.mBitmap = mSmileys[kSmiling];
							break;
						case '(':
							si.mBitmap = mSmileys[kFrowning];
							break;
						case '$':
							si.mBitmap = mSmileys[kMoneyMouth];
							break;
						case '*':
							si.mBitmap = mSmileys[kKissing];
							break;
						case 'P':
						case 'p':
							si.mBitmap = mSmileys[kStickingOutTongue];
							break;
						case 'D':
						case 'd':
							si.mBitmap = mSmileys[kLaughing];
							break;
						case '!':
							si.mBitmap = mSmileys[kFootInMouth];
							break;
						case '/':
						case '\\':
							si.mBitmap = mSmileys[kUndecided];
							break;
						case '[':
							si.mBitmap = mSmileys[kEmbarrassed];
							break;
						case 'X':
						case 'x':
							si.mBitmap = mSmileys[kLipsAreSealed];
							break;
						}
						if (si.mBitmap != null)
							i += 3;
						break;
					}
				}
			}
			else if (c1 == ';')		// ";)"
			{
				if (i + 1 < msgLen && message.charAt(i + 1) == ')')
				{
					si.mBitmap = mSmileys[kWinking];
					i += 2;
				}

				if (si.mBitmap == null)	// ";-)"
				{
					if (i + 2 < msgLen &&
						message.charAt(i + 1) == '-' &&
						message.charAt(i + 2) == ')')
					{
						si.mBitmap = mSmileys[kWinking];
						i += 3;
					}
				}
			}
			else if (c1 == '=')
			{
				c2 = (i + 1 < msgLen) ? message.charAt(i + 1) : '\0';
				if (c2 == '-' && i + 2 < msgLen)
				{
					char c3 = message.charAt(i + 2);
					if (c3 == 'o' || c3 == 'O')		// "=-o"
					{
						si.mBitmap = mSmileys[kSurprised];
						i += 3;
					}
					else if (c3 == ')')
					{
						si.mBitmap = mSmileys[kSmiling];
						i += 3;
					}
					else if (c3 == '(')
					{
						si.mBitmap = mSmileys[kFrowning];
						i += 3;
					}
					else if (c3 == '/')
					{
						si.mBitmap = mSmileys[kUndecided];
						i += 3;
					}
					else if (c3 == 'P' || c3 == 'p')
					{
						si.mBitmap = mSmileys[kMrYuck];
						i += 3;
					}
				}
			}
			else if (c1 == '>' && i + 2 < msgLen)
			{
				// The '>' forms accept ':' or '=' as eyes, with or without a '-' nose, so ">:)"
				// and ">:-)" both give the evil grin.
				c2 = message.charAt(i + 1);
				if (c2 == ':' || c2 == '=')
				{
					char c3 = message.charAt(i + 2);
					if (c3 == 'o' || c3 == 'O')
					{
						si.mBitmap = mSmileys[kYelling];
						i += 3;
					}
					else if (c3 == ')')
					{
						si.mBitmap = mSmileys[kEvilGrin];
						i += 3;
					}
					else if (c3 == 'p' || c3 == 'P')
					{
						si.mBitmap = mSmileys[kMrYuck];
						i += 3;
					}
					else if (c3 == '-' && i + 3 < msgLen)
					{
						char c4 = message.charAt(i + 3);
						if (c4 == ')')
						{
							si.mBitmap = mSmileys[kEvilGrin];
							i += 4;
						}
						else if (c4 == 'p' || c4 == 'P')
						{
							si.mBitmap = mSmileys[kMrYuck];
							i += 4;
						}
					}
				}
				else if (c2 == ';')
				{
					char c3 = message.charAt(i + 2);
					if (c3 == ')')
					{
						si.mBitmap = mSmileys[kEvilWink];
						i += 3;
					}
					else if (c3 == 'p' || c3 == 'P')
					{
						si.mBitmap = mSmileys[kWinkingYuck];
						i += 3;
					}
					else if (c3 == '-' && i + 3 < msgLen)
					{
						char c4 = message.charAt(i + 3);
						if (c4 == ')')
						{
							si.mBitmap = mSmileys[kEvilWink];
							i += 4;
						}
						else if (c4 == 'p' || c4 == 'P')
						{
							si.mBitmap = mSmileys[kWinkingYuck];
							i += 4;
						}
					}
				}
			}
			else if (c1 == '8')
			{
				if (i + 2 < msgLen && message.charAt(i + 1) == '-' && message.charAt(i + 2) == ')')
				{
					si.mBitmap = mSmileys[kCool];
					i += 3;
				}
			}
			else if ((c1 == 'o' || c1 == 'O') && i + 3 < msgLen)
			{
				if (message.charAt(i + 1) == ':' && message.charAt(i + 2) == '-' && message.charAt(i + 3) == ')')
				{
					si.mBitmap = mSmileys[kInnocent];
					i += 4;
				}
			}
			else if (c1 == '@' && i + 5 < msgLen)
			{
				// "@(oo)@" is matched one character at a time, reusing c1; at least six characters
				// must remain from i.
				if (message.charAt(i + 1) == '(')
				{
					c1 = message.charAt(i + 2);
					if (c1 == 'o' || c1 == 'O')
					{
						c1 = message.charAt(i + 3);
						if (c1 == 'o' || c1 == 'O')
						{
							c1 = message.charAt(i + 4);
							if (c1 == ')')
							{
								c1 = message.charAt(i + 5);
								if (c1 == '@')
								{
									si.mBitmap = mSmileys[kMonkey];
									i += 6;
								}
							}
						}
					}
				}
			}
			else if (c1 == ')' && i + 5 < msgLen)
			{
				// ")<###!" also maps to the monkey bitmap.
				if (message.charAt(i + 1) == '<' && message.charAt(i + 2) == '#' && message.charAt(i + 3) == '#' &&
					message.charAt(i + 4) == '#' && message.charAt(i + 5) == '!')
				{
					si.mBitmap = mSmileys[kMonkey];
					i += 6;
				}
			}

			if (si.mBitmap != null)
			{
				// The length is the distance advanced: 3 for ":-)" and 6 for "@(oo)@".
				si.mLength = i - si.mStartIndex;
				return si;
			}

			++i;
		}

		si.mStartIndex = -1;
		return si;
	}

	//-------------------------------------------------------
	// static loading functions

	public void LoadStrings()
	{
		// load error strings for logon window
		mLogonErrorTitles = new String[4];
		// LogonFailed indexes these tables by 4 plus the error code, so entry 0 is for -4 and
		// entry 3 for -1.
		mLogonErrorTitles[0] = getString(204);
		mLogonErrorTitles[1] = getString(202);
		mLogonErrorTitles[2] = getString(198);
		mLogonErrorTitles[3] = getString(196);

		mLogonErrorMessages = new String[4];
		mLogonErrorMessages[0] = getString(205);
		mLogonErrorMessages[1] = getString(203);
		mLogonErrorMessages[2] = getString(199);
		mLogonErrorMessages[3] = getString(197);

		mAwayMessages = new String[6];
		// Predefined away messages, selected by event data 37 to 42 in HandleAwayMessages.
		mAwayMessages[0] = getString(166);
		mAwayMessages[1] = getString(168);
		mAwayMessages[2] = getString(170);
		mAwayMessages[3] = getString(172);
		mAwayMessages[4] = getString(174);
		mAwayMessages[5] = getString(176);

		mDefaultGroups = new String[3];
		// Groups created in LogonSucceeded for an account that has none.
		mDefaultGroups[0] = getString(212);
		mDefaultGroups[1] = getString(213);
		mDefaultGroups[2] = getString(214);
	}

	public void LoadBitmaps()
	{
		mSmallAppIcon = getBitmap(-1005);
		mChatBalloon = getBitmap(20);
		mDottedLine = getBitmap(21);
		mDoorOpenedIcon = getBitmap(18);
		mDoorClosedIcon = getBitmap(19);
		mScrollUpIcon = getBitmap(26);
		mScrollDownIcon = getBitmap(27);

		// Status icons and smileys are loaded from the id tables, so their order follows those
		// tables.
		LoadStatusIcons();
		LoadSmileyBitmaps();
	}

	public void LoadStatusIcons()
	{
		int i, numElems;

		numElems = kStatusIconIDs.length;
		mStatusIcons = new Bitmap[numElems];

		for (i = 0; i < numElems; ++i)
		{
			mStatusIcons[i] = getBitmap(kStatusIconIDs[i]);
		}
	}

	public void LoadSmileyBitmaps()
	{
		int i, numElems;

		numElems = kSmileyIDs.length;
		// mSmileys is indexed by the face constants such as kSmiling. The menu bitmaps, names and
		// strings are loaded next, each 16 long and filled in id order.
		mSmileys = new Bitmap[numElems];

		for (i = 0; i < numElems; ++i)
		{
			mSmileys[i] = getBitmap(kSmileyIDs[i]);
		}

		numElems = kSmileyMenuIDs.length;
		mMenuSmileys = new Bitmap[numElems];

		for (i = 0; i < numElems; ++i)
		{
			mMenuSmileys[i] = getBitmap(kSmileyMenuIDs[i]);
		}

		numElems = kSmileyNameIDs.length;
		mSmileyNames = new String[numElems];

		for (i = 0; i < numElems; ++i)
		{
			mSmileyNames[i] = getString(kSmileyNameIDs[i]);
		}

		numElems = kSmileyStringIDs.length;
		mSmileyStrings = new String[numElems];

		for (i = 0; i < numElems; ++i)
		{
			mSmileyStrings[i] = getString(kSmileyStringIDs[i]);
		}
	}

	//-------------------------------------------------------
	// class registration

	public void RegisterHandlers()
	{
		// Registers this app as the listener for four network object classes, whose objects arrive
		// in networkEvent, and claims the im: and aim: URL schemes that openURL handles.
		NetworkObject.registerHandler(6, this, this);
		NetworkObject.registerHandler(53, this, this);
		NetworkObject.registerHandler(54, this, this);
		NetworkObject.registerHandler(61, this, this);
		Registrar.registerURLSchemeHandler(kStr_IM_Protocol);
		Registrar.registerURLSchemeHandler(kStr_AIM_Protocol);
	}

	public void CreateWindows()
	{
		// The browser receives mGroups itself, which is why ResetGroups empties that Vector in
		// place.
		mPendingWindow = new PendingWindow(this);
		mBrowseWindow = new BuddyBrowser(this, mGroups);
		mLogonWindow = new LogonWindow(this);
		mPreviewScreen = new PreviewScreen(this);
		updatePreviewScreen();
	}

	public int StatusIconMaxWidth()
	{
		int i, len, maxWidth = 0;

		// Takes the maximum over all eight loaded status icons, starting from 0;
		// StatusIconMaxHeight below does the same for height.
		for (i = 0, len = kStatusIconIDs.length; i < len; ++i)
		{
			maxWidth = Math.max(maxWidth, mStatusIcons[i].getWidth());
		}

		return maxWidth;
	}

	public int StatusIconMaxHeight()
	{
		int i, len, maxHeight = 0;

		for (i = 0, len = kStatusIconIDs.length; i < len; ++i)
		{
			maxHeight = Math.max(maxHeight, mStatusIcons[i].getHeight());
		}

		return maxHeight;
	}

	//-------------------------------------------------------
	// constructor

	public IM()
	{
		// Bitmaps and strings load first, then the shared structures, the preference store and the
		// network handlers, and only then the windows.
		LoadBitmaps();
		LoadStrings();

		// these variables must be set up before windows
		// are created as windows may access and use them
		ResetGroups();
		mEventQueue = new Vector();
		mIMStrings1 = new String[1];
		mIMStrings2 = new String[2];
		mIMStrings3 = new String[3];
		mIMStrings4 = new String[4];
		mIMTransaction = new IMTransaction();

		ToneGallery.register(mIMTonePool, 0x10000);
		RegisterHandlers();

		IMPrefs.Init(this);

		CreateWindows();

		// The logon timer object is created after the windows. BeginBuddyListProcessing and the
		// -501 handler give it kLogonFlurryDuration.
		mLoggedOnTimer = new SystemTimer();
		mSkipCurrentChatSounds = Settings.skipCurrentChatSounds();
		mEnableAutoChat = Settings.enableAutoChat();

		if (mEnableAutoChat == true)
		{
			mAutoChatBuddies = new Vector();
		}

		// Registers the "im" pending icon that ShowTitleBarIcon, HideTitleBarIcon and the other
		// calls switch by that key.
		NotificationManager.registerPendingIcon("im", Bitmaps.get(-1172), Bitmaps.get(-1173));

		// The probe is sent last, once the handlers and windows exist to receive a reply.
		LogonProbe();
	}

	//-------------------------------------------------------
}
