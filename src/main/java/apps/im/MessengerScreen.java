package apps.im;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.system.Bitmaps;
import danger.system.NoServiceErrorHandler;
import danger.ui.EditText;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.util.Pasteboard;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////////////////////////
////	MessengerScreen.java
/////////////////////////////////////////////////////////////////////////////////////////////

public class MessengerScreen extends ScreenWindow implements Comparable, IMResources, ResourceIDs, IMCommands, IMNetworkEvents {

	private static IM mApp;

	static final int kMinTimeBetweenIMs = 1;	// seconds must wait between IMs to not be considered spamming
	static final int kMaxRapidIMs = 5;			// if go beyond this number of spams, warn the user
	static final int kCmd_Smiley = 200;
	static final int kMax_Message_Length = 1024;

	private BuddyRecord mBuddy;				// buddy associated with this history window
	private ChatHistory mHistory;
	private EditText mMessage;
	private Date mLastMsgDate;				// date of last message (sent or received)
	private boolean mDirty;					// true once there has been activity in this conversation
	private boolean mPendingOutput;			// true if there is pending data in the history window (to be sent, not yet coming back from host)
	private boolean mLastMsgStringDirty;
	private String mLastMsgString;			// cached string to display in subtitle view
	private int mRapidIMCounter;			// number of recently sent IMs that are considered to be spam
	private Vector mURLs;
	private Vector mEmailAddresses;
	private Vector mPhoneNumbers;

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	compareTo - implements interface Comparable
	/////////////////////////////////////////////////////////////////////////////////////////////
	public int compareTo(Object other) {
		MessengerScreen othermChatWindow = (MessengerScreen)other;

		// order by date of last message
		return mLastMsgDate.compareTo(othermChatWindow.mLastMsgDate);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	/////	receiveEvent
	/////////////////////////////////////////////////////////////////////////////////////////

	public final boolean receiveEvent(Event ev) {

		switch (ev.type) {

			case 73:
				// Copy the whole conversation to the pasteboard
				Pasteboard.setString(GetConversation());
				return true;

			case kCmd_Smiley:
				mMessage.insert(mApp.mSmileyStrings[ev.data]);
				return true;

			default:
				return super.receiveEvent(ev);
		}
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	eventKeyUp
	/////////////////////////////////////////////////////////////////////////////////////////////
	public boolean eventKeyUp(char c, Event e) {

		switch (c) {
			case '\r': {
				// Return key event:
				if (e.modifiers == 1)
					break;

				// Send message to buddy, displays any messages as sent to user's history window.
				if (IMPrefs.IsBlockedUser(mBuddy.DisplayName())) {
					StandardAlertWindow mNoGo = new StandardAlertWindow(mApp.getString(216));
					mNoGo.setTitle(mApp.getString(215));
					mNoGo.setFloating(true);
					mNoGo.show();
					break;
				}
				String SendMessage[] = new String[2];
				if (mBuddy.IsChatRoom())
					SendMessage[0] = mBuddy.DisplayName();
				else
					SendMessage[0] = mBuddy.Name();
				SendMessage[1] = mMessage.getString();
				SendOutgoingMessage(SendMessage);
				break;
			}
			default: mMessage.eventKeyUp(c, e);
		}
		return true;
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	eventKeyDown
	/////////////////////////////////////////////////////////////////////////////////////////////
	public boolean eventKeyDown(char c, Event e)
		{

			if (c < '\001')
				return false;

			mDirty = true;

			switch (c) {
				case '\r':
					// Shift-Return inserts a newline
					if (e.modifiers == 1)
						mMessage.insert('\n');
					return true;

				default: return mMessage.eventKeyDown(c, e);
			}
		}

	/////////////////////////////////////////////////////////////////////////////////////////
	///// eventWidgetUp
	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean eventWidgetUp(int widgetId, Event e) {

		switch (widgetId)
		{
			case -3:
				// Exit chat window, go to browse window
	 			if (mDirty == true) {

	 				// Pull up change status window
	 				if (1 == (e.modifiers & 1)) {
	 					sendEventToWindow(new Event(63));
	 				}
	 				else {
			 			// Pull up window, let user choose an action.
						if (mApp.mLoggedOn) {
							mApp.mBrowseWindow.Update(Buddy());
							sendEventToWindow(new Event(1));
		 				}
		 				else {
		 					mApp.mLogonWindow.show();
		 				}
	 				}
	 			}
	 			else {
					// Return to the home window.
	 				sendEventToWindow(new Event(7, 0, 0, this));
	 			}
				return true;

			case -10:
			case -1:
			if (!e.modifierIsActive(2))
			{
				mHistory.ScrollUp();
				mHistory.invalidate();
				return true;
				}
			break;

			case -11: // Page Up
				mHistory.PageUp();
				mHistory.invalidate();
				return true;

			case -2:
				// Send message button, forward to known code
				eventKeyUp('\r', e);
				return true;

			default:
				break;
			}
		return super.eventWidgetUp(widgetId, e);
	}

	public boolean eventWidgetDown(int widgetId, Event e)
	{
		switch (widgetId) {
			case -12:
				mHistory.PageDown();
				mHistory.invalidate();
				return true;

			case -10:
			case -1:
				if (!e.modifierIsActive(2))
				{
					mHistory.ScrollDown();
					mHistory.invalidate();
					return true;
				}
				break;

			case -7:
				// Scan Next Chat
				if (e.modifierIsActive(16))
				{
					MessengerScreen curr = mApp.NextChat(this);
					if (curr != this) curr.show();
					return true;
				}
				break;

			case -5:
				// Scan Previous Chat
				if (e.modifierIsActive(16))
				{
					MessengerScreen curr = mApp.PreviousChat(this);
					if (curr != this) curr.show();
					return true;
				}
				break;

			default:
				break;
			}

		return super.eventWidgetDown(widgetId, e);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	/////eventShortcut
	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean eventShortcut(char key) {
		// Special case keys 0 - 9:
		if ( ('0' <= key) && ('9' >= key) ) {
			// First send done to return to home window
			if (mDirty == false) {
				sendEventToWindow(new Event(7, 0, 0, this));
				}
			mApp.SwitchToChat(BuddyRecord.ShortcutToChatSlot(key));
			return true;
		}
		switch (key) {
			case 'M' :
			case 'm' :
			sendEventToWindow(new Event(mApp, 60, 0, 0, this));
				return true;
			default:
				return super.eventShortcut(key);
			}
		}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	show()
	/////////////////////////////////////////////////////////////////////////////////////

	public void show() {
		super.show();
		// Initialize the last message date if not set yet
		if (mLastMsgDate == null)
			UpdateLastMsgSent(false);
		mBuddy.PendingMessages(0);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	Update()
	////	Clears pending messages for chat window
	/////////////////////////////////////////////////////////////////////////////////////

	public void Update() {
		mBuddy.PendingMessages(0);
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	paint
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void paint(Pen pen) {
		mApp.SetActiveIMWindow(this);

		super.paint(pen);
		setSubTitle(GetLastMsgString());

		// Finally, paint pending alarm clock on top of subtitle area.
		mApp.mPendingWindow.Paint(pen, (getWidth()-23), 3);
		}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	NewStatusMessage
	/////////////////////////////////////////////////////////////////////////////////////////
	public void NewStatusMessage(
		String Message) {
		mHistory.AddInput(Message);
		mHistory.invalidate();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	NewIncomingMessage
	/////////////////////////////////////////////////////////////////////////////////////////
	public void NewIncomingMessage(
		String Message) {
		mHistory.AddInput(Message);
		UpdateLastMsgSent(false);
		mDirty = true;

		if (!Screen.isScreenWindowActive(this))
			mBuddy.PendingMessages(1);
		mHistory.invalidate();
	}
	
	/////////////////////////////////////////////////////////////////////////////////////////
	////	NewIncomingMessage -- re-sent IM directly
	/////////////////////////////////////////////////////////////////////////////////////////
	public void NewIncomingMessage(
		String Message,
		int reCaps) {
		mHistory.AddInput(Message);
		mHistory.invalidate();
		UpdateLastMsgSent(false);
		mDirty = true;

		if (!Screen.isScreenWindowActive(this))
			mBuddy.PendingMessages(1);
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	NewOutgoingMessage
	/////////////////////////////////////////////////////////////////////////////////////////
	public void NewOutgoingMessage(
		String Message) {
		mDirty = true;

		mMessage.insert(Message);
		}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	SendOutgoingMessage
	/////////////////////////////////////////////////////////////////////////////////////////
	public void SendOutgoingMessage(
		String SendMessage[]) {

		mMessage.clear();
		if (SendMessage[1].length() == 0)
			{
			return;
			}
		boolean isOKSoFar = SendIMMessage(SendMessage);
		UpdateLastMsgSent(true);

		/* if this is a chat room, the server will echo the string
		   to us (that is, add it to our inline buffer) */
		if (!mBuddy.IsChatRoom()) {
			if (isOKSoFar)
				mHistory.AddOutput(SendMessage[1]);
			else {
				mPendingOutput = true;
				mHistory.AddOutputPending(SendMessage[1]);
				}
			mHistory.invalidate();
			}

		// If recent history shows we're entering messages too rapidly, assume
		// user is spamming and ask to confirm send again.
		if (mRapidIMCounter > kMaxRapidIMs)
			sendEventToWindow(new Event(102));

		mDirty = true;
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	SendIMMessage
	/////////////////////////////////////////////////////////////////////////////////////////
	public boolean SendIMMessage(
		String aStrings[]) {

		IMTransaction request = new IMTransaction();

		// Message for chat room vs. buddy personal message
		if (mBuddy.IsChatRoom())
			request.mCommand = -534;
		else {
			request.mCommand = -500;
			}

		request.mNumStrings = aStrings.length;
		request.mStrings = aStrings;
		try {
			Service.send_ThrowError(request);
			return true;
			}
		catch (NoServiceException e) {
			switch (e.getResult()) {
				// Host errors that require notification to the user:
				case -999:
 				case 1:
 				case 2:
 				case 3:
 				case 4:
 				case 5:
 				case 7:
 				case 8:
 				case 11:
 				case 13:
 				case 14:
 				case 15:
 				case 17: {
						NoServiceErrorHandler.AlertHandleError(e.getResult(), mApp.getString(99), true);
 						break;
 						}

				case 18: {
 						NoServiceErrorHandler.priority2AlertHandleError(e.getResult());
 						break;
 					}
				default:
					break;
				}
		} catch (IOException e) {
			// Other I/O errors are ignored; the message is reported as not sent.
			}
		return false;
	}


	/////////////////////////////////////////////////////////////////////////////////////////
	////	Buddy
	/////////////////////////////////////////////////////////////////////////////////////////
	public BuddyRecord Buddy() {
		return mBuddy;
		}

	public void Buddy(BuddyRecord buddy) {
		mBuddy = buddy;
		}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	NotifyLogon
	////	Prints who & when logged on to this window.
	/////////////////////////////////////////////////////////////////////////////////////////
	public final void NotifyLogon() {

		Date now = new Date();

		// Only report once the logon flurry is over:
		if (Buddy().AfterLogonFlurry()) {
			NewStatusMessage(StringFormat.fromRsrc(257, mBuddy.DisplayName(),
				DateFormat.fromRsrc(262, now)));
			}
		}

	/////////////////////////////////////////////////////////////////////////////////////////
	////	NotifyLogoff
	////	Prints who & when logged off to this window.
	/////////////////////////////////////////////////////////////////////////////////////////
	public final void NotifyLogoff() {

		Date now = new Date();

		// Only report once the logon flurry is over:
		if (Buddy().AfterLogonFlurry()) {
			NewStatusMessage(StringFormat.fromRsrc(258, mBuddy.DisplayName(),
				DateFormat.fromRsrc(262, now)));
			}
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	adjustActionMenuState
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void adjustActionMenuState()
		{
		Menu m = getActionMenu();

		m.removeAllItems();
		m.addItem(mApp.getString(146), 7, 0, this, null).setShortcut('.');
		m.addItem(mApp.getString(145), 1, 0, null, null).setShortcut('\u0002');

		m.addDivider();

		// Buddy options:
		if (mBuddy.NumGroups() == 0)
			m.addItem(mApp.getString(105), 31, 0, this, null).setShortcut('N');
		else {
			MenuItem editItem = m.addItem(mApp.getString(106), 10, 0, mBuddy, null);
			editItem.setShortcut('E');
			editItem.setIcon(Bitmaps.get(-3060));
			}

		if(IMPrefs.IsBlockedUser(mBuddy.DisplayName()))
			m.addItem(mApp.getString(189), 34, 0, mBuddy, null);
		else
			m.addItem(mApp.getString(107), 33, 0, mBuddy, null);

		m.addDivider();

		// Smiley menu:
		MenuItem smileyItem = m.addItem(mApp.getString(147));
		Menu smileySubMenu = new Menu("");
		for (int i=0; i<IM.mSmileyNames.length; i++)
			smileySubMenu.addItem(IM.mSmileyNames[i], kCmd_Smiley, i, null, this).setIcon(IM.mMenuSmileys[i]);
		smileyItem.addSubMenu(smileySubMenu);
		smileyItem.setShortcut('Y');

		// Bold menu:
		MenuItem boldMenuItem = m.addItem(mApp.getString(110));
		boldMenuItem.setShortcut('W');
		Menu boldSubMenu = new Menu("");
		boldSubMenu.addItem(mApp.getString(164), 32, 43, null, null).setIcon(mApp.getBitmap(17));
		boldSubMenu.addDivider();
		boldSubMenu.addItem(mApp.getString(165), 32, 37, null, null);
		boldSubMenu.addItem(mApp.getString(167), 32, 38, null, null);
		boldSubMenu.addItem(mApp.getString(169), 32, 39, null, null);
		boldSubMenu.addItem(mApp.getString(171), 32, 40, null, null);
		boldSubMenu.addItem(mApp.getString(173), 32, 41, null, null);
		boldSubMenu.addItem(mApp.getString(175), 32, 42, null, null);
		boldMenuItem.addSubMenu(boldSubMenu);
		boldMenuItem.setShortcut('W');

		if (mURLs.size() > 0)
		{// Build Links menu:
			Menu linksMenu = new Menu("");
			for (int i = 0, mc = mURLs.size(); i < mc; i++)
			{
				GotoThingy url = (GotoThingy)mURLs.elementAt(i);
				linksMenu.addItem(url.name, 66, 1, url.data, null);
			}
			m.addItem(mApp.getString(148)).addSubMenu(linksMenu);
		}
		if (mEmailAddresses.size() > 0)
		{
			Menu emailMenu = new Menu("");
			for(int i=0, mc = mEmailAddresses.size(); i<mc; i++)
			{
				GotoThingy email = (GotoThingy)mEmailAddresses.elementAt(i);
				emailMenu.addItem(email.name, 66, 2, email.data, null);
			}

			m.addItem(mApp.getString(149)).addSubMenu(emailMenu);
		}
		if (mPhoneNumbers.size() > 0)
		{
			Menu phoneMenu = new Menu("");
			for(int i=0, mc = mPhoneNumbers.size(); i<mc; i++)
			{
				GotoThingy phone = (GotoThingy)mPhoneNumbers.elementAt(i);
				phoneMenu.addItem(phone.name, 66, 3, phone.data, null);
			}

			m.addItem(mApp.getString(150)).addSubMenu(phoneMenu);
		}

		// Add copy-conversation item to the edit submenu:
		m.addTextEditItems(this).getSubMenu().addItemAtPosition(new MenuItem(mApp.getString(226),73,0,null, this),2);

		// Add autochat item to menu:
		m.addDivider();
		if(IM.mEnableAutoChat)
		{
			if(mBuddy.mAutoChatTimer==null)
				m.addItem("Auto Chat",54,0,mBuddy,null);
			else
				m.addItem("End Auto Chat",54,0,mBuddy,null);
		}

		// Add chat items to menu:
		MenuItem chatMenuItem = m.addItem(mApp.getString(192));
		mApp.AddChatMenuItems(chatMenuItem);

		// If not logged on, disable all but Home and Chats:
		if (!mApp.mLoggedOn) {
			for (int i=0, mc=m.itemCount(); i<mc; i++)
			{
				String title = m.getItemText(i);
				if (!title.equals(mApp.getString(146)) && !title.equals(mApp.getString(192)))
					m.getItem(i).disable();
				}
			}
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	UpdateBuddy
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void UpdateBuddy(){
		// Re-fetch the buddy record, keeping the current chat slot.
		BuddyRecord b;

		b = mApp.FindBuddyRecord(mBuddy.Name(),false);
		if (b != null) {
			b.ChatSlot(mBuddy.ChatSlot());
			mBuddy = b;
			}
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	UpdateLastMsgSent
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void UpdateLastMsgSent(boolean bCountRapid) {
		int oldTime;

		if (mLastMsgDate == null)
			mLastMsgDate = new Date();
		else {
			oldTime = mLastMsgDate.getTime();
			mLastMsgDate.setToday();
			if (bCountRapid) {
				if ((mLastMsgDate.getTime() - oldTime) <= kMinTimeBetweenIMs)
					mRapidIMCounter++;
				else
					mRapidIMCounter = 0;
				}
			}

		mLastMsgStringDirty = true;	// force recalculation of last message date
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	GetConversation
	/////////////////////////////////////////////////////////////////////////////////////////////
	public String GetConversation() {
		return mHistory.GetStringValue(mApp.mLogonWindow.mScreenNameField.getString(), Buddy().DisplayName());
		}

	public Date GetLastMsgDate() {
		return mLastMsgDate;
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	GetLastMsgString
	/////////////////////////////////////////////////////////////////////////////////////////////
	public String GetLastMsgString() {
		if (mLastMsgStringDirty) {
			if (mLastMsgDate == null)
				mLastMsgString = "";
			else
				mLastMsgString = StringFormat.fromRsrc(259, DateFormat.fromRsrc(261, mLastMsgDate));
			mLastMsgStringDirty = false;
			}
		return mLastMsgString;
		}

	public boolean IsDirty()
		{
		return mDirty;
		}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	UpdateHistoryWindow
	////	To be called when string sent to server is echoed back to us. Called only in non chat room mode.
	/////////////////////////////////////////////////////////////////////////////////////////////
	public void UpdateHistoryWindow() {
		if (mPendingOutput) {
			mHistory.OutputNoLongerPending();
			mPendingOutput = false;
			}
		}

	//////////////////////////////////////////////////////////////
	public void AddGotoThingy(Vector vector, String name, String data)
	//////////////////////////////////////////////////////////////
	{
		GotoThingy thingy = new GotoThingy(name, data);
		vector.addElement(thingy);
	}

	//////////////////////////////////////////////////////////////
	public void AddURL(String name, String data)
	//////////////////////////////////////////////////////////////
	{
		AddGotoThingy(mURLs, name, data);
	}

	//////////////////////////////////////////////////////////////
	public void AddEmailAddress(String name, String data)
	//////////////////////////////////////////////////////////////
	{
		AddGotoThingy(mEmailAddresses, name, data);
	}

	//////////////////////////////////////////////////////////////
	public void AddPhoneNumber(String name, String data)
	//////////////////////////////////////////////////////////////
	{
		AddGotoThingy(mPhoneNumbers, name, data);
	}

	/////////////////////////////////////////////////////////////////////////////////////////////
	////	Field initializers
	/////////////////////////////////////////////////////////////////////////////////////////////
	private final void initFields()
	/////////////////////////////////////////////////////////////////////////////////////////////
	{
		mLastMsgDate = null;
		mRapidIMCounter = 0;
	}
	/////////////////////////////////////////////////////////////////////////////////////////////
	////	MessengerScreen constructor
	////
	////	buddy: The buddy we're chatting with
	/////////////////////////////////////////////////////////////////////////////////////////////
public MessengerScreen(IM app, BuddyRecord buddy)
	/////////////////////////////////////////////////////////////////////////////////////////////
	{
		initFields();

			mApp = app;
			mBuddy = buddy;
		mLastMsgDate = null;
			mDirty = false;
			mPendingOutput = false;

			setTitle(buddy.DisplayName());
			setIcon(mApp.mSmallAppIcon);

		// Create the history view
		mHistory  = new ChatHistory(4096, mApp.GetSmileyHeight());
		mURLs = new Vector();
		mEmailAddresses = new Vector();
		mPhoneNumbers = new Vector();

			// History will be the size of whole screen minus the text entry box height
		mHistory.setWidth(getWidth());
		mHistory.setHeight(getHeight() - 32);
			mHistory.show();
			addChild(mHistory);

		// Create entry field below the history, filling the rest of the window.
 		mMessage = new EditText(true, true);
 		TextInputFilter filter = TextInputFilter.newNewlineFilter();
 		filter.attach(TextInputFilter.newLengthFilter(kMax_Message_Length));
 		mMessage.setInputFilter(filter);
		Layout.positionBelow(mMessage, mHistory, 0, 2);
		mMessage.setSize(getWidth(), getHeight()- mMessage.getTop());
		mMessage.show();
 		addChild(mMessage);
 		setFocusedChild(mMessage);
	}
 }
