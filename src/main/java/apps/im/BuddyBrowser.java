package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Strings;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.StaticText;
import danger.ui.TextInputAlertWindow;
import danger.util.StringUtils;
import danger.util.VectorUtils;
import danger.util.format.StringFormat;

import java.util.Hashtable;
import java.util.Vector;

public class BuddyBrowser
extends ScreenWindow
implements IMResources, IMCommands, ResourceIDs, SystemStrings
{
	static int mNumDisplayLines;
	static int mLineHeight;
	
	// the buddy groups, in display order
	static Vector	mBuddyGroups;
	// flattened display list: BuddyGroup and BuddyRecord objects
	static Vector	mBuddyIndex;
	
	// Used to track offline status of buddies in more than one group
	static Hashtable mOfflineBuddyHashTable;

	static int 		mBuddyListCount;
	static int 		mCurrentSelection;
	static int 		mCurrentSelectionColor;
	
	static int		mFirstDisplayedEntry;	// first visible entry of the index
	
	static int kAscent;

	static Font			mFontPlain;
	static Font			mFontBold;
	static Font			mFontItalic;
	static Font			mFontBoldItalic;
	
	static BuddyGroup 	mOfflineFolder;
	static String		mOfflineFolderName;
	static int			mOfflineFolderTotal;
	static int			mOfflineFolderOffline;
	
	static BuddyGroup	mChatRoomFolder;
	
	// Global pointer to the Delete Group dialog if it's up
	static DialogWindow mDeleteGroupDialog;
	
	private static IM mApp;

	private static Menu mContextMenu;
	private static String mContextMenuTitle;
	private static Rect mSelectionRect;
	private static Bitmap sOpenFolder;
	private static Bitmap sClosedFolder;

	private static String			mPartialBuddyName;
	private static int 				mLastKeyUp;

	private static Object 			mObjectToMove;
	private static BuddyGroup 		mOldBuddyGroup;
	private static BuddyGroup 		mNewBuddyGroup;
	private static int				mNewOffset;
	
	private static Vector			mMoveIndex;
	private static boolean 			mMoving;
	private static Bitmap			mMoveBuddySelector;
	
	// The browser's own commands come after the IMCommands codes: the events it passes on to IM
	// without a listener (3 sign off, 4 chat, 6 ...) reach this window first.
	static final int kCmd_ConfirmDeleteBuddy = 201;
	static final int kCmd_ConfirmDeleteGroup = 202;
	static final int kCmd_PlaceBuddy = 203;
	static final int kCmd_CancelMove = 204;
	static final int kCmd_PlaceGroup = 205;
	static final int kCmd_Move = 206;
	
	static final int kFolderTextIndent   = 29;
	static final int kChatSlotWidth      = 13;
	static final int kShortcutWidth      = 9;
	static final int kPendingWindowWidth = 25;
	static final int kDottedLineWidth    = 30;
	static final int kUserTextIndent     = 35;
	
	static final int kScroll_Margin = 2;
	
	// debug support
	static final boolean _DEBUG					= false;
	static final int kEvent_Debug 				= 999;
	
	// interface.. w/ Screen ...............................................

	// reset the selection to the top
	public final void Reset()
	{
		mCurrentSelection = 0;
	}
	
	public final void UpdateTitle( String s )
	{
		// set the window title
		setTitle( StringFormat.fromRsrc( 244, s ) );
		invalidate();
	}
	
	public final void Update()
	{
		RebuildIndex();
		invalidate();
	}

	public final void Update( Object select )
	{
		RebuildIndex();
		if ( !mMoving )
			SetHilite( select );
		invalidate();
	}

	public final void show()
	{
		RebuildIndex();
		super.show();
	}

	//	rebuild the weak-consistent list of pointers into
	//	groups, dereferencing open groups to buddies
	final void RebuildIndex()
	{
		// this flag prevents repeated rebuilds of the buddy list
		// until the startup sync is complete

		if ( !IM.mInitialBuddyList )
		{
			if ( mMoving )
			{
				if ( mObjectToMove instanceof BuddyRecord )
					RebuildMoveBuddyIndex();
				else
					RebuildMoveGroupIndex();
			}
			else
				RebuildBuddyIndex();
		}
	}

	// Rebuild the weak consistent display of buddy groups
	// Save a lot of entries by doing an extra buddy iteration
	// to check offline buddy counts for folders.	
	final void RebuildBuddyIndex()
	{
		// first clean out the existing weak-consistent index
		mBuddyIndex.removeAllElements();

		int gr, groupCount = mBuddyGroups.size();	// buddy groups

		// The buddy index
		for ( gr = 0; gr < groupCount; gr++ )
		{
			BuddyGroup grx = (BuddyGroup)mBuddyGroups.elementAt(gr);
			
			mBuddyIndex.addElement( grx );	// add the folder
			
			if ( grx.isOpen())
			{
				int bd, buddyCount = grx.numItems();	// items in a buddy group
				
				for ( bd = 0; bd < buddyCount; bd++ )
				{
					BuddyRecord br = (BuddyRecord)grx.getItem(bd);
					
					// Add buddies that are online or have door status 2
					if ( (br.Status() != -1) ||
						 (br.DoorStatus() == 2 ))
					{
						// Blocked users are left out of their group
						if ( !IMPrefs.IsBlockedUser( br.DisplayName()))
							mBuddyIndex.addElement(grx.getItem(bd));
					}
				}
			}
		}

		// Add the ChatRoomFolder if we have any Chat Rooms open
		if ( mChatRoomFolder.numItems() > 0 )
		{
			mBuddyIndex.addElement( mChatRoomFolder );
			
			if ( mChatRoomFolder.isOpen() )
			{
				int bd, buddyCount = mChatRoomFolder.numItems();	// items in chat room folder
			
				for ( bd = 0; bd < buddyCount; bd++ )
				{
					mBuddyIndex.addElement( mChatRoomFolder.getItem(bd) );
				}
			}
		}
		
		// Add the Offline Folder last
		mBuddyIndex.addElement( mOfflineFolder );

		// Use a hashtable indexed with buddy name
		// to keep track of which offline buddies to add to the Offline Buddies folder
		mOfflineBuddyHashTable = new Hashtable( 200 );

		// Second pass, to count offline buddies
		groupCount = mBuddyGroups.size();
		for ( gr = 0; gr < groupCount; gr++ )
		{
			int offlineBuddyCount = 0;
			BuddyGroup grx = (BuddyGroup)mBuddyGroups.elementAt(gr);
			
			int bd, buddyCount = grx.numItems();
			for ( bd = 0; bd < buddyCount; bd++ )
			{
				BuddyRecord br = (BuddyRecord)grx.getItem(bd);

				// Check to see if we should add this buddy to the offline list
				Integer hashKey = new Integer( br.Name().hashCode());
				
				// Check offline buddies whether or not they're blocked
				if ((( br.Status() == -1 ) &&
					  ( br.DoorStatus() == 0 )) ||
					IMPrefs.IsBlockedUser( br.DisplayName()))
				{
					// Add this buddy to the offline list if the buddy is offline,
					// and the offline Buddies folder is open, and the hashtable
					// doesn't already have this buddy
					offlineBuddyCount++;
					if ( mOfflineFolder.isOpen())
					{
						if ( !mOfflineBuddyHashTable.containsKey( hashKey ))
						{
							// Add hash key to offline buddy list hash table
							// so that we don't duplicate this offline buddy
							mOfflineBuddyHashTable.put( hashKey, br.Name() );
							
							// Add to the Offline Buddies folder
							mBuddyIndex.addElement(grx.getItem(bd));
						}
					}	// end if ( mOfflineFolder.isOpen() )
				}
			}	// end for bd
			
			grx.SetOfflineBuddyCount( offlineBuddyCount );
		}	// end for gr
		
		// Release the hashtable.
		mOfflineBuddyHashTable = null;
		
		// cache the entry count
		mBuddyListCount = mBuddyIndex.size();
	}
	
	// Create the index of buddies and groups to place
	// mObjectToMove is left out of its old group and shown at the current selection
	final void RebuildMoveBuddyIndex()
	{
		// first clean out the existing weak-consistent index
		mMoveIndex.removeAllElements();

		int i = 0;
		int gr, groupCount = mBuddyGroups.size();	// buddy groups
		for ( gr = 0; gr < groupCount; gr++ )
		{
			BuddyGroup grx = (BuddyGroup)mBuddyGroups.elementAt(gr);
			
			if ( i == mCurrentSelection )
			{
				mMoveIndex.addElement( mObjectToMove );
				mNewBuddyGroup = grx;
				i++;
			}
			mMoveIndex.addElement( grx );	// add the folder
			i++;
			int bd, buddyCount = grx.numItems();	// items in a buddy group
			int buddyIndex = 0;
			for ( bd = 0; bd < buddyCount; bd++ )
			{
				BuddyRecord br = (BuddyRecord)grx.getItem(bd);
				
				if ( i == mCurrentSelection )
				{
					// Selection is before this buddy
					mNewBuddyGroup = grx;
					mNewOffset = buddyIndex;
					mMoveIndex.addElement( mObjectToMove );
					i++;
				}
				if ( br != mObjectToMove || grx != mOldBuddyGroup )
				{
					mMoveIndex.addElement( grx.getItem(bd) );
					i++;
					buddyIndex++;
				}
			}
			if ( i == mCurrentSelection )
			{
				// Selection is at the Bottom of a Buddy Group
				mNewBuddyGroup = grx;
				mNewOffset = buddyIndex;
				mMoveIndex.addElement( mObjectToMove );
				i++;
			}
		}	// end for gr

		// cache the entry count
		mBuddyListCount = mMoveIndex.size();
	}

	
	// Create the index of buddy groups to place
	// Index excludes the group represented by mObjectToMove
	final void RebuildMoveGroupIndex()
	{
		// first clean out the existing weak-consistent index
		mMoveIndex.removeAllElements();

		int i = 0;
		int gr, groupCount = mBuddyGroups.size();	// buddy groups
		for ( gr = 0; gr < groupCount; gr++ )
		{
			BuddyGroup grx = (BuddyGroup)mBuddyGroups.elementAt(gr);
			
			if ( i == mCurrentSelection )
			{
				mMoveIndex.addElement( mObjectToMove );
				mNewBuddyGroup = grx;
				mNewOffset = i;
				i++;
			}
			if ( grx != mObjectToMove )
			{
				mMoveIndex.addElement( grx );	// add the folder
				i++;
			}
			if ( i == mCurrentSelection )
			{
				mNewBuddyGroup = grx;
				mNewOffset = i;
				mMoveIndex.addElement( mObjectToMove );
				i++;
			}
		}
		// cache the entry count
		mBuddyListCount = mMoveIndex.size();
	}

	private final void RecalcDisplayArea() {
		mLineHeight = kAscent + mFontPlain.getDescent() + kScroll_Margin;
		mNumDisplayLines = (getBounds().bottom - 6) / mLineHeight;
	}

	private final int RecalcFirstEntry() {

		int delta = mCurrentSelection - mFirstDisplayedEntry;
	
		// don't allow current selection to fall within kScroll_Margin entries of top
		if (delta < kScroll_Margin) {

			mFirstDisplayedEntry = mCurrentSelection - kScroll_Margin;

		} else if (delta > mNumDisplayLines - kScroll_Margin - 1) {

			mFirstDisplayedEntry = mCurrentSelection - (mNumDisplayLines - kScroll_Margin - 1);
			if (mFirstDisplayedEntry + mNumDisplayLines > mBuddyListCount)
				mFirstDisplayedEntry = mBuddyListCount - mNumDisplayLines;
		}
		
		if (delta < mNumDisplayLines
		&& mFirstDisplayedEntry + mNumDisplayLines > mBuddyListCount)
			mFirstDisplayedEntry = mBuddyListCount - mNumDisplayLines;

		// clamp to the top of the list
		if (mFirstDisplayedEntry < 0)
			mFirstDisplayedEntry = 0;

		return mFirstDisplayedEntry;
	}
	
	
	public final void paint( Pen p )
	{		
		Rect cref = getBounds();

		Rect c    = getBounds();

		mApp.SetActiveIMWindow( this );	// tell app that buddy window's up, for icon state

		Vector index;
		if ( mMoving )
			index = mMoveIndex;
		else
			index = mBuddyIndex;

		CalcOfflineFolderCounts();

		int entry  = RecalcFirstEntry();
		int endPos = entry + mNumDisplayLines;

		if( endPos > mBuddyListCount )
			endPos = mBuddyListCount;

		// erase canvas
		clear(p);
		
		// draw the border
		c.right--;
		c.bottom--;

		Rect border = new Rect(c);
		border.bottom = border.top + 4 + ((mBuddyListCount - entry) * mLineHeight);
		border.top -= (entry * mLineHeight);
		
		p.setColor(mStyle.getColor(28));
		p.setSize(2, 2);
		p.drawRoundRect( border, 3, 3 );
		p.setSize(1, 1);
		
		c.inset(3, 3);
		
		// fill in background for entries that are visible
		p.setColor( mStyle.getBackgroundColor( true, false ));
		
		c.bottom = c.top + ((endPos - entry) * mLineHeight);
		p.fillRoundRect(c, 3, 3);
		
		c.left += 2;
		c.right -= 2;
		c.bottom = c.top + mLineHeight;
		
		// display the buddy list
		for (int en = entry; en < endPos; en++) {

			Object item = index.elementAt( en );

			// draw the hilight
			if ( en == mCurrentSelection ) {
				
				mSelectionRect.left = c.left;
				mSelectionRect.top = c.top;
				mSelectionRect.right = c.right - kPendingWindowWidth; // Leave room on the right for the pending window
				mSelectionRect.bottom = c.bottom;

				if ( mMoving ) {

					int ydiff = (mSelectionRect.bottom - mSelectionRect.top - mMoveBuddySelector.getHeight())/2;
					p.drawBitmap( mSelectionRect.left, mSelectionRect.top+ydiff, mMoveBuddySelector );

				} else {
					p.setColor( mCurrentSelectionColor );
					p.fillRoundRect( mSelectionRect, 3, 3 );
				}
			}

			// draw the actual item
			if ( item instanceof BuddyGroup )
			{
				DrawFolderLine( p, item, c, ( en == mCurrentSelection ) && !mMoving );
				c.translate(0, mLineHeight);
			}
			else if ( item instanceof BuddyRecord )
			{
				DrawBuddyLine( p, item, c, ( en == mCurrentSelection ) && !mMoving );
				c.translate(0, mLineHeight);
			}
		}
		
		if ( entry != 0 )
			p.drawBitmap( (cref.left+cref.right)/2 - 1, cref.top, IM.mScrollUpIcon );

		if ( endPos < mBuddyListCount )
			p.drawBitmap( (cref.left+cref.right)/2 - 1, cref.bottom - 3, IM.mScrollDownIcon );

		// draw pending window
		IM.mPendingWindow.Paint( p, getWidth() - kPendingWindowWidth, 3);
	}
	
	private final void CalcOfflineFolderCounts()
	{
		mOfflineFolderTotal = 0;
		mOfflineFolderOffline = 0;

		int grx, groups = mBuddyGroups.size();
		for ( grx = 0; grx < groups; grx++ ) {

			mOfflineFolderTotal += ((BuddyGroup)mBuddyGroups.elementAt( grx )).numItems();
			mOfflineFolderOffline += ((BuddyGroup)mBuddyGroups.elementAt( grx )).GetOfflineBuddyCount();
		}
	}
	
	private final void DrawFolderLine( Pen p, Object o, Rect c, boolean highlit )
	{
		BuddyGroup group = (BuddyGroup) o;

		// The caller has already made space for the folder.
		// Fill it in with colors, & leave the border for the highlight.

		String title = group.getTitle();

		int items;
		int count;	// online buddies, or offline buddies for the offline folder
		if ( title.equals(mOfflineFolderName))
		{
			items = mOfflineFolderTotal;
			count = mOfflineFolderOffline;
		}
		else
		{
			items = group.numItems();
			count = group.NumOnlineBuddies();
		}

		// Set correct font
		if ( IM.mConnectStatus == 1 )
			p.setFont( mFontBold );
		else
			p.setFont( mFontBoldItalic );

		boolean dim = false;
		
		// set dim to display offline folders in light text
		if ( group == mOfflineFolder )
			dim = true;
		
		if ( dim ) {

			p.setColor( this.mStyle.getLightTextColor(highlit) );

		} else {

			p.setColor( this.mStyle.getLabelColor(highlit) );
		}

		if( this.mMoving )
			p.drawText( c.left + kFolderTextIndent, c.top+kAscent, title );
		else
			p.drawText
				( c.left + kFolderTextIndent, c.top+kAscent,
				  title+" ("+count+'/'+items+')')
				;
		if ((!group.isOpen()) && !this.mMoving)
		{
			p.drawBitmap( c.left+4, c.top+1, sClosedFolder );
		}
		else
		{
			p.drawBitmap( c.left+4, c.top+1, sOpenFolder );
		}
	}

	private final void DrawBuddyLine( Pen p, Object o, Rect c, boolean highlit )
	{
		BuddyRecord record = (BuddyRecord) o;
		String displayName = record.DisplayName();
		int buddyStatus = record.Status();

		// The caller has already made space for the buddy.
		// Fill it in with colors, & leave the border for the highlight.

		// Set correct font
		Font myFont;
		boolean blockedUser = IMPrefs.IsBlockedUser( displayName );
		if ( IM.mConnectStatus == 1 )
			myFont = mFontPlain;
		else
			myFont = mFontItalic;

		if (( -1 == buddyStatus ) || blockedUser )
			myFont = mFontItalic;

		boolean dim = false;
		
		// set dim to display buddy is offline or blocked in light text
		if (( -1 == buddyStatus ) || blockedUser )
			dim = true;
		
		if ( dim )
			p.setColor( mStyle.getLightTextColor(highlit ));
		else
			p.setColor( mStyle.getLabelColor(highlit ));

		int titleWidth = c.getWidth() - 114;

		String displayNameTruncated = record.TruncatedNameForBrowser();
		if (displayNameTruncated == null)
		{
			displayNameTruncated = StringUtils.truncate(displayName, titleWidth, myFont, 2);
			record.TruncatedNameForBrowser(displayNameTruncated);
		}

		p.setFont( myFont );
		p.drawText( c.left + kUserTextIndent, c.top+kAscent, displayNameTruncated );

		Bitmap icon = record.GetStatusIcon();
		
		// Display chat slot, if any
		int chatSlot = record.ChatSlot();
		if ( chatSlot != -1 )
		{
			p.drawBitmap
			(  c.right-kPendingWindowWidth-kShortcutWidth-kChatSlotWidth-kDottedLineWidth - 2,
			   c.top + 2,
			   IM.mDottedLine
			);
			p.drawBitmap
			(  c.right-kPendingWindowWidth-kShortcutWidth-kChatSlotWidth - 2,
			   c.top + 2,
			   MenuItem.getShortcutDiamondBitmap()
			);
			p.drawText
			(  c.right - kPendingWindowWidth - kChatSlotWidth - 1,
			   c.top + kAscent,
			   String.valueOf( (char) BuddyRecord.ChatSlotToShortcut( chatSlot )) 
			);
		}
		
		if ( icon != null )
			p.drawBitmap
			( c.left + kUserTextIndent - icon.getWidth() - 2,
			  c.top + 1,
			  icon );
	}

	// interface for the event routing nervous system .........................
	
	public final boolean receiveEvent( Event e )
	{
		switch ( e.type )
		{
			case kCmd_ConfirmDeleteBuddy:
				DisplayDeleteDialog();
				return ( true );
				
			case 59:	// delete group confirmed in the dialog
				mApp.DeleteGroup( (BuddyGroup) e.argument );
				mDeleteGroupDialog.hide();
				mDeleteGroupDialog = null;
				return ( true );
				
			case kCmd_ConfirmDeleteGroup:
				DisplayDeleteDialog();
				return ( true );

			case kCmd_PlaceBuddy:
				PlaceBuddy();
				return ( true );
				
			case kCmd_CancelMove:
				CancelMoveBuddy();
				return( true );
			
			case kCmd_PlaceGroup:
				PlaceGroup();
				return ( true );

			case kCmd_Move:
				if ( e.argument instanceof BuddyRecord )
					MoveBuddy((BuddyRecord)e.argument);
				else
					MoveGroup((BuddyGroup)e.argument);
				return ( true );

			case kEvent_Debug:
				DoDebug();
				return ( true );
		}
		return super.receiveEvent( e );
	}
	
	
	public boolean eventKeyDown (char c, Event e) {
		
		switch (c) {
			case '@':				
				ReverseHiliteByPage();
				return ( true );
				
			case ' ':
				AdvanceHiliteByPage();
				return ( true );
				
			default:
				return false;
		}
	}

	public boolean eventKeyRepeat (char c, Event e) {
		eventKeyDown(c, e);
		return true;
	}

	public final boolean eventWidgetDown( int widget, Event event )
	{
		switch ( widget )
		{
			case -1:
			case -8:	// "navigate"
				mPartialBuddyName = "";
				if ( 2 == ( event.modifiers & 2))
					AdvanceHiliteByGroup();
				else
					AdvanceHilite();
			return ( true );
			
			case -6:	// "navigate"
				mPartialBuddyName = "";
				if ( 2 == ( event.modifiers & 2))
					ReverseHiliteByGroup();
				else
					ReverseHilite();
			return ( true );

			case -12:
				mPartialBuddyName = "";
				AdvanceHiliteByPage();
			return ( true );
		}
		return super.eventWidgetDown( widget, event );
	}

	public final boolean eventWidgetUp( int widget, Event event )
	{
		switch ( widget )
		{
			case -1:	// "navigate"
				mPartialBuddyName = "";
				if ( 2 == ( event.modifiers & 2))
					ReverseHiliteByGroup();
				else
					ReverseHilite();
			return ( true );

			case -2:	// "select"
				if ( mMoving )
				{
					if ( mObjectToMove instanceof BuddyRecord )
						PlaceBuddy();
					else
						PlaceGroup();
				}
				else
				{
					if ( mBuddyIndex.elementAt( mCurrentSelection ) instanceof BuddyGroup )
					{
						// Open or close a folder by clicking on the current selection
						BuddyGroup folder = (BuddyGroup)mBuddyIndex.elementAt( mCurrentSelection );
						
						if ( folder.isOpen())
							folder.close();
						else
							folder.open();
						
						IMPrefs.SaveFolderState( folder );
						
						// redraw list
						RebuildBuddyIndex();
						invalidate();
					}
					else // Message the selected entry
						sendEventToWindow( new Event( 4, 0, 0, mBuddyIndex.elementAt( mCurrentSelection )));
				}
			return ( true );

			case -3:
				// with modifier 1 held, post event 63 instead
				if ( 1 == ( event.modifiers & 1 ))
					sendEventToWindow( new Event( 63 ));
				else
				{
					if ( mMoving )
						CancelMoveBuddy();
					else
						getApplication().returnToLauncher();
				}
			return ( true );

			case -11:
				mPartialBuddyName = "";
				ReverseHiliteByPage();
			return ( true );
		}
		return super.eventWidgetUp( widget, event );
	}
	

	// shortcut/keypad support
	public final boolean eventKeyUp( char c, Event event )
	{
		if ( c < 1 )
			return false;
		
		// set selection on current chat slot for updating chat status
		if ( c >= '0' && c <= '9' )
		{
			MessengerScreen ms = mApp.GetChat( BuddyRecord.ShortcutToChatSlot( c ));
			if ( ms != null )
				SetHilite( ms.Buddy());
		}

		switch ( c )
		{
			case 8:							// backspace: delete
				DisplayDeleteDialog();
			break;
				
			case 13: // 'open' key
				if ( mBuddyIndex.elementAt( mCurrentSelection ) instanceof BuddyGroup )
				{
					// Open or close a folder by clicking on the current selection
					BuddyGroup folder = (BuddyGroup)mBuddyIndex.elementAt( mCurrentSelection );
					
					if ( folder.isOpen())
						folder.close();
					else
						folder.open();
					
					IMPrefs.SaveFolderState( folder );
					
					// redraw list
					RebuildBuddyIndex();
					invalidate();
				}
				else // Message the selected entry
					sendEventToWindow( new Event( 4, 0, 0, mBuddyIndex.elementAt( mCurrentSelection )));
				invalidate();
			break;

			default:	// check for partial name hilite
				if (( Hardware.getAbsoluteTime() - mLastKeyUp ) >2 )
				{
					mPartialBuddyName = String.valueOf( c );
				}
				else
					mPartialBuddyName += c;
				mLastKeyUp = Hardware.getAbsoluteTime();
				
				SetHilite( mPartialBuddyName.toLowerCase() );
				invalidate();
			break;
		}
		
		return ( true );
	}

	public final boolean eventShortcut( char c )
	{
		// set current chat slot
		if ( '0' <= c && '9' >= c )
		{
			mApp.SwitchToChat( BuddyRecord.ShortcutToChatSlot( c ));
			return ( true );
		}
		
		switch ( c )
		{
			case 'P':
			case 'p':
			return ( true );
		
			case '.':	// Show selected chat screen
			{
				Object co = GetSelectedObject();
				
				if ( co instanceof BuddyRecord )
				{
					MessengerScreen ms = ((BuddyRecord)co).Chat();
					
					if ( ms != null )
						sendEventToWindow( new Event( 7, 0, 0, ms ));
					
					return ( true );
				}
			}
			break;
			
			case 'J':
			case 'j':
			{
				TextInputAlertWindow alert = new TextInputAlertWindow( null );
				alert.setTitle( "Join Chat Room" );
				alert.addTextField( "Room Name", null, 32, false );
				alert.addButton( mApp.getString( 236 ), 65, 0, null, 0 );
				alert.setListener( mApp );
				alert.show();
			}
			return ( true );
			
			case 'I':
			{
				TextInputAlertWindow alert = new TextInputAlertWindow( null );
				alert.setTitle( "Set idle timeout" );
				alert.setMessage( "(in seconds, 0 = off)" );
				alert.addTextField( "Idle timeout", String.valueOf( IMPrefs.GetIdleTimeout()), 5, false );
				alert.addButton( mApp.getString( 236 ), 68, 0, null, 0 );
				alert.setListener( mApp );
				alert.show();
			}
			return ( true );
			
			case 'C':
			{
				TextInputAlertWindow alert = new TextInputAlertWindow( null );
				alert.setTitle( "Manual config entry" );
				alert.setMessage( "Mrs. Hoover?  Was President Lincoln okay?" );
				alert.addTextField( "name", "", 25, false );
				alert.addTextField( "value", "", 45, false );
				alert.addButton( mApp.getString( 236 ), 76, 0, null, 0 );
				alert.setListener( mApp );
				alert.show();
			}
			return( true );
		}
		
		return super.eventShortcut( c );
	}

	public final boolean eventWidgetHeld( int widget, Event event )
	{
		if ( widget == -2 )
		{
			ShowContextMenu();
			return( true );
		}
		return super.eventWidgetHeld( widget, event );
	}

	private final void ShowContextMenu()
	{
		Menu menu = mContextMenu;
		
		Object o = GetSelectedObject();
		if ( o == null )
			return;
		
		BuddyRecord br = null;
		BuddyGroup bg = null;
		String title = null;

		if ( o instanceof BuddyRecord )
		{
			br = (BuddyRecord)o;
			title = mApp.getString( 114 );
		}
		else
		{
			bg = (BuddyGroup)o;
			title = mApp.getString( 115 );
		}
		
		//~ special prohibition for offline folder
		if ( bg == mOfflineFolder ) return;

		if ( menu == null || !title.equals( mContextMenuTitle ))
		{
			menu = mContextMenu = new Menu( title, false );
			mContextMenuTitle = title;
			menu.setWindow( getWindow() );
			menu.setShowTitle( true );
		}

		menu.removeAllItems();

		if ( br != null )
			BuildContextMenu( menu, br );
		else
			BuildContextMenu( menu, bg );
		
		Rect bbox = localToGlobal( new Rect( mSelectionRect ));
		
		menu.setPosition( 70, ( bbox.top + bbox.bottom )/2 );
		menu.enterMenu( true );
	}

	/** Hilite by string matching */
	void SetHilite( String name )
	{ int i;
		Object ox; BuddyRecord br;
		Vector index;
		
		if ( mMoving )
			index = mMoveIndex;
		else
			index = mBuddyIndex;
		
		int indexSize = index.size();
		for ( i = 0; i < indexSize; i++ ) {

			if (( ox = index.elementAt(i) ) instanceof BuddyRecord ) {

				br = (BuddyRecord)ox;
				
				if ( br.Name().toLowerCase().startsWith( name )) {
					
					mCurrentSelection = i;
					return;
				}
			}
		}
	}

	// hilite by identity
	void SetHilite( Object record )
	{
		Vector index;
		
		if ( mMoving )
			index = mMoveIndex;
		else
			index = mBuddyIndex;
		
		int i = VectorUtils.eqIndexOf( index, record );

		// if this id is off the list, maintain last highlight
		if ( i >= 0) {

			mCurrentSelection = i;
		}
	}

	void SetHilite( BuddyRecord record, BuddyGroup group )
	{
		Vector index;
		
		if ( mMoving )
			index = mMoveIndex;
		else
			index = mBuddyIndex;
		
		int i = VectorUtils.eqIndexOf( index, group );

		// if this id is off the list, maintain last highlight
		if ( i >= 0)
		{
			while ( i < index.size())
				if ( index.elementAt( i++ ) == record )
				{
					mCurrentSelection = i - 1;
					return;
				}
		}
	}

	void AdvanceHilite() {

		int old = mCurrentSelection;
		
		mCurrentSelection++;
		if (mCurrentSelection >= mBuddyListCount) {

			mCurrentSelection = old;
			NotificationManager.notify(1879048202);
		}

		if ( mMoving )
			RebuildIndex();
		
		invalidate();
	}

	void ReverseHilite() {

		int old = mCurrentSelection;
		
		int oldest = 0;
		if (mMoving && mObjectToMove instanceof BuddyRecord)
			oldest = 1;	// dont set current selection before group on buddy move
		
		mCurrentSelection--;
		if (mCurrentSelection < oldest) {

			mCurrentSelection = old;
			NotificationManager.notify(1879048202);
		}
		if ( mMoving )
			RebuildIndex();
		
		invalidate();
	}
		
	void AdvanceHiliteByPage() {
		
		int last = mBuddyListCount;
		int delta = mNumDisplayLines / 2;

		if (mCurrentSelection < delta)
			mCurrentSelection += (delta - mCurrentSelection);

		mCurrentSelection += (mNumDisplayLines - 1);

		if (mCurrentSelection >= last) {
			
			mCurrentSelection = last - 1;
			NotificationManager.notify(1879048202);
		}

		if ( mMoving )
			RebuildIndex();
		
		invalidate();
	}

	void ReverseHiliteByPage() {

		int last = mBuddyListCount - mNumDisplayLines/2;
		int oldest = 0;
		
		if (mMoving && mObjectToMove instanceof BuddyRecord)
			oldest = 1;	// dont set current selection before group on buddy move
		
		if (mCurrentSelection > last)
			 mCurrentSelection = mCurrentSelection - (mCurrentSelection - last);
	
		mCurrentSelection -= mNumDisplayLines - 1;

		if (mCurrentSelection < oldest) {

			mCurrentSelection = oldest;
			NotificationManager.notify(1879048202);
		}

		if ( mMoving )
			RebuildIndex();
		
		invalidate();
	}

	void AdvanceHiliteByGroup()
	{
		BuddyGroup current = GetSelectedGroup();

		//~ special prohibition for offline folder
		if ( current == mOfflineFolder )
		{
			NotificationManager.notify(1879048202);
			return;
		}

		BuddyGroup next;
		int currentIndex = VectorUtils.eqIndexOf( mBuddyGroups, current );
		
		if (( currentIndex + 1 ) < mBuddyGroups.size())
			next = (BuddyGroup)mBuddyGroups.elementAt( currentIndex+1 );
		else
			next = mOfflineFolder;

		SetHilite( next );
		invalidate();
	}

	void ReverseHiliteByGroup() {

		// retrieve current folder
		BuddyGroup current = GetSelectedGroup();
		
		// if the current item is not a folder, move the highlight to the top of it
		if (GetSelectedObject() instanceof BuddyRecord) {

			SetHilite(current);
			invalidate();
			return;

		} else {

			int previousIndex = 0;
			
			if (current == mOfflineFolder || current == mChatRoomFolder) {
				
				previousIndex = mBuddyGroups.size() - 1;
			
			} else {
				
				// retrieve previous group index and verify not already front
				previousIndex = VectorUtils.eqIndexOf( mBuddyGroups, current );
				
				if (previousIndex == 0) {
					
					NotificationManager.notify(1879048202);
					return;
					
				} else {
					
					previousIndex --;
				}
			}
			
			SetHilite( (BuddyGroup)mBuddyGroups.elementAt( previousIndex ));
			invalidate();
		}
	}

	public final Object GetSelectedObject()
	{
		if ( mMoving )
			return mMoveIndex.elementAt( mCurrentSelection );

		return mBuddyIndex.elementAt( mCurrentSelection );
	}

	/**
	@return The selected folder, or the folder above the selected buddy.
	*/
	public final BuddyGroup GetSelectedGroup() {
		int currentOffset = mCurrentSelection;
		Object x;

		Vector index;
		
		if ( mMoving )
			index = mMoveIndex;
		else
			index = mBuddyIndex;
		
		x = index.elementAt( currentOffset );
	
		// walk up to the folder above the selection
		while ( currentOffset >= 0 && x instanceof BuddyRecord )
			x = index.elementAt( --currentOffset );

		return (BuddyGroup) x;
	}
	
	/**
	@return The folder above the selected buddy.  For the offline folder, the buddy's
	only group, or null if the buddy is in several groups.
	*/
	public final BuddyGroup GetSelectedGroupOrNull() {
		int currentOffset = mCurrentSelection;
		Object x;
		BuddyRecord buddyRecord;

		Vector index;
		
		if ( mMoving )
			index = mMoveIndex;
		else
			index = mBuddyIndex;
		
		x = index.elementAt( currentOffset );
		buddyRecord = (BuddyRecord)x;
		
		// walk up to the folder above the selection
		while ( currentOffset >= 0 && x instanceof BuddyRecord )
			x = index.elementAt( --currentOffset );
		
		BuddyGroup bg = (BuddyGroup)x;
		if ( bg == mOfflineFolder )
		{
			// If the buddy is in only one group, return it
			if (( buddyRecord.NumGroups()) == 1 )
				bg = buddyRecord.Group( 0 );
			else
				bg = null;
		}
		return bg;
	}

	private final void BuildContextMenu( Menu menu, BuddyRecord record )
	{		
		if ( record.ChatSlot() == -1 ) 
			menu.addItem( mApp.getString( 161 ), 4, 0, record, null ); // buddy goes to chat ...
		else
		{
			int chatSlot = record.ChatSlot();
			menu.addItem
			( mApp.getString( 146 ),
			  7,
			  0,
			  IM.mChats[chatSlot],
			  null ).setShortcut( '.' );
		}

		menu.addItem( mApp.getString( 106 ), 10, 0, record, null)
			.setIcon( Bitmaps.get( -3060 ));
		if ( IMPrefs.IsBlockedUser( record.DisplayName()))
			menu.addItem( mApp.getString( 189 ), 34, 0, record, null );
		else
			menu.addItem( mApp.getString( 107 ), 33, 0, record, null );
		menu.addItem( mApp.getString( 108 ), kCmd_Move, 0, record, this).setShortcut('O');
		menu.addItem( mApp.getString( 109 ), kCmd_ConfirmDeleteBuddy, 0, record, this).setShortcut('\b');
	}


	private final void BuildContextMenu( Menu menu, BuddyGroup group )
	{
		// groups only offer a move
		menu.addItem( mApp.getString( 108 ), kCmd_Move, 0, group, this).setShortcut('O');
	}

	//	Rebuild the action menu for the current selection and move state.
	public final void adjustActionMenuState()
	{
		Object o = GetSelectedObject();
		Menu actionMenu = getActionMenu();
		MenuItem mi;
		
		actionMenu.removeAllItems();
		
		if ( mMoving )
		{
			if ( mObjectToMove instanceof BuddyRecord )
			{
				actionMenu.addItem( mApp.getString( 227 ), kCmd_PlaceBuddy, 0, null, this);
				mi = actionMenu.addItem( mApp.getString( 229 ), kCmd_CancelMove, 0, null, this);
				mi.setShortcut('\u0002');
			}
			else
			{
				actionMenu.addItem( mApp.getString( 228 ), kCmd_PlaceGroup, 0, null, this);
				mi = actionMenu.addItem( mApp.getString( 230 ), kCmd_CancelMove, 0, null, this);
				mi.setShortcut('\u0002');
			}
			return;
		}

		// ordinary online buddy browse state, no move in progress
		mi = actionMenu.addItem
		(  mApp.getString( 101 ),
		   30,
		   0,
		   null,
		   null
		);
		mi.setShortcut( 'M' );

		actionMenu.addDivider();
		
		MenuItem editItem = actionMenu.addItem
		(  Strings.get( -9154 )
		);
		
		Menu editMenu = new Menu("");
		
		mi = editMenu.addItem
		(  mApp.getString( 103 ),
		   31,
		   0,
		   null,
		   null
		);
		
		if ( o instanceof BuddyRecord )
			mi.setShortcut( 'N' );
		
		editMenu.addDivider();

		mi = editMenu.addItem
		(  mApp.getString( 158 ),
		   57,
		   0,
		   null,
		   null
		);
		
		if ( o instanceof BuddyGroup )
			mi.setShortcut( 'N' );
		
		editItem.addSubMenu( editMenu );

		if ( o instanceof BuddyRecord )
		{
			actionMenu.addDivider();
			
			mi = actionMenu.addItem
			(  mApp.getString( 106 ),
			   10,
			   0,
			   o,
			   null
			);
			mi.setShortcut( 'E' );

			mi.setIcon( Bitmaps.get( -3060 ));
			if ( IMPrefs.IsBlockedUser( ((BuddyRecord)o).DisplayName()))
			{
				mi = actionMenu.addItem
				(  mApp.getString( 189 ),
				   34,
				   0,
				   o,
				   null
				);
			}
			else
			{
				mi = actionMenu.addItem
				(  mApp.getString( 107 ),
				   33,
				   0,
				   o,
				   null
				);
			}

			mi = actionMenu.addItem
			(  mApp.getString( 108 ),
			   kCmd_Move,
			   0,
			   o,
			   this
			);
			mi.setShortcut( 'O' );
			
			mi = actionMenu.addItem
			(  mApp.getString( 109 ),
			   kCmd_ConfirmDeleteBuddy,
			   0,
			   null,
			   this
			);
			mi.setShortcut( '\b' );
			
		}
		else
		{
			actionMenu.addDivider();
			
			mi = actionMenu.addItem
			(  mApp.getString( 217 ),
			   58,
			   0,
			   o,
			   null
			);
			mi.setShortcut( 'E' );
		
			if ( o == mOfflineFolder )
				mi.disable();
			
			mi = actionMenu.addItem
			(  mApp.getString( 219 ),
			   kCmd_Move,
			   0,
			   o,
			   this
			);
			mi.setShortcut( 'O' );

			if ( o == mOfflineFolder )
				mi.disable();
			
			mi = actionMenu.addItem
			(  mApp.getString( 109 ),
			   kCmd_ConfirmDeleteGroup,
			   0,
			   null,
			   this
			);
			mi.setShortcut( '\b' );
			
			if ( o == mOfflineFolder )
				mi.disable();
		}
		// end of no-move-in-progress state

		Menu style;

		actionMenu.addDivider();
		MenuItem viewItem = actionMenu.addItem( mApp.getString( 110 ) );
		viewItem.setShortcut( 'W' );

		// View By...
		style = new Menu("");
		mi = style.addItem
		(  mApp.getString( 164 ),
		   32,
		   43,
		   null,
		   null
		);
		mi.setIcon( mApp.getBitmap( 17 ));
		
		style.addDivider();
		
		style.addItem
		(  mApp.getString( 165 ),
		   32,
		   37,
		   null,
		   null
		);
		style.addItem
		(  mApp.getString( 167 ),
		   32,
		   38,
		   null,
		   null
		);
		style.addItem
		(  mApp.getString( 169 ),
		   32,
		   39,
		   null,
		   null
		);
		style.addItem
		(  mApp.getString( 171 ),
		   32,
		   40,
		   null,
		   null
		);
		style.addItem
		(  mApp.getString( 173 ),
		   32,
		   41,
		   null,
		   null
		);
		style.addItem
		(  mApp.getString( 175 ),
		   32,
		   42,
		   null,
		   null
		);
		viewItem.addSubMenu( style );

		actionMenu.addItem( mApp.getString( 112 ), 3, 0, null, null);
		actionMenu.addDivider();
		
		actionMenu.addItem( mApp.getString( 111 ), 12, 0, null, null)
			.setIcon( Bitmaps.get( -3060 ));

		mi = actionMenu.addItem( mApp.getString( 192 ) );

		mApp.AddChatMenuItems( mi );
	}
	
	private final void DisplayDeleteDialog()
	{
		if ( mBuddyIndex.elementAt( mCurrentSelection ) instanceof BuddyRecord )
		{
			BuddyRecord buddy = (BuddyRecord)mBuddyIndex.elementAt( mCurrentSelection );
			String text = 
				StringFormat.fromRsrc( 247, buddy.DisplayName() );
			
			StandardAlertWindow dialog = new StandardAlertWindow( text, false /*not hot*/ );
			
			dialog.setTitle( mApp.getString( 225 ) );
			dialog.setBitmap( Bitmaps.get( -1428 ));
			
			dialog.addFrameButton( 0, null, 8, 0, 0, null, '\u0002' );
			dialog.addFrameButton( 1, null, 2, 6, 0, null, '\0' );

			// we'll listen for dialog events from returned Object
			dialog.setListener( mApp );
			
			dialog.show();
		}
		else
		{
			BuddyGroup grp = (BuddyGroup)mBuddyIndex.elementAt( mCurrentSelection );

			// deny a request to delete the offline folder
			if ( grp == mOfflineFolder )
			{
				NotificationManager.notify(1879048194);
				return;
			}
				
			mDeleteGroupDialog = mApp.getResources().getDialog( 266, mApp );

			// fill in the group's texts w/ real info
			StaticText staticText =
				(StaticText)mDeleteGroupDialog.getDescendantWithID( 3 );

			staticText.setText
			( StringUtils.truncate
			  ( StringFormat.fromRsrc( 267, grp.getTitle()),
				staticText.getWidth(),
				Font.findBoldSystemFont(),
				2
			  )
			);

			staticText = (StaticText)mDeleteGroupDialog.getDescendantWithID( 4 );
			staticText.setText
			( StringUtils.truncate
			  ( StringFormat.fromRsrc(268, String.valueOf( grp.numItems())),
				staticText.getWidth(),
				Font.findBoldSystemFont(),
				2
			  )
			);
			// and titles for all the members .....
			ListView list =
				(ListView)mDeleteGroupDialog.getDescendantWithID( 5 );

			list.removeAllItems();
			int i = 0, len = grp.numItems();
			while ( i < len )
				list.addItem( ((BuddyRecord)grp.getItem(i++)).DisplayName());

			// now send the dialog the grp reference.
			Button b = (Button)mDeleteGroupDialog.getDescendantWithID( 6 );
			b.setEvent( this, 59, 0, grp );
			mDeleteGroupDialog.show();
		}
	}
	
	public void MoveBuddy( BuddyRecord buddy )
	{
		mOldBuddyGroup = GetSelectedGroup();
		mObjectToMove = null;
		mCurrentSelection = -1;
		RebuildMoveBuddyIndex();
		mObjectToMove = buddy;
		mMoving = true;
		SetHilite( buddy, mOldBuddyGroup );
		RebuildMoveBuddyIndex();
		invalidate();
	}
	
	public void MoveGroup( BuddyGroup group )
	{
		mCurrentSelection = -1;
		mObjectToMove = null;
		RebuildMoveGroupIndex();
		mObjectToMove = group;
		mMoving = true;
		SetHilite( group );
		RebuildMoveGroupIndex();
		invalidate();
	}
	
	public void CancelMoveBuddy()
	{
		mMoving = false;		// invalidate() will cause repaint, which will now show buddy list

		RebuildBuddyIndex();	// rebuild to show the buddy in its old place
		SetHilite( mObjectToMove );
		RebuildBuddyIndex();	// rebuild to use new selection as starting point

		invalidate();
	}
	
	public void PlaceBuddy()
	{
		BuddyRecord buddy = (BuddyRecord)mObjectToMove;
		
		// Move the buddy to its new group
		mApp.MoveBuddyToNewGroup( buddy, mOldBuddyGroup, mNewBuddyGroup, mNewOffset );

		// open the new group it if needed
		if (! mNewBuddyGroup.isOpen())
			mNewBuddyGroup.open();
		
		// Also open the offline folder if buddy is offline
		if ( buddy.Status() == -1 )
			mOfflineFolder.open();
		
		// Rebuild the weak consistent index
		mMoving = false;
		mObjectToMove = null;

		RebuildBuddyIndex();			// show buddy in new position, & retrieve full index
		SetHilite( buddy, mNewBuddyGroup );	// select the buddy that was just moved
		RebuildBuddyIndex();			// rebuild to use new selection as starting point
		
		invalidate();					// position/selection/everything!
	}
	
	public void PlaceGroup()
	{
		BuddyGroup group = (BuddyGroup)mObjectToMove;

		// Move buddy group, rebuild view
		VectorUtils.eqRemoveElement( mBuddyGroups, mObjectToMove );
		mBuddyGroups.insertElementAt( group, mNewOffset );

		// Rebuild the weak consistent index
		mMoving = false;
		mObjectToMove = null;

		RebuildBuddyIndex();	// show group in new position, & retrieve full index
		SetHilite( group );		// select the group that was just moved
		RebuildBuddyIndex();	// retrieve index
		invalidate();			// position/selection/everything!
		
		// pass the new group order to the app
		mApp.IMP_ReorderGroups( mBuddyGroups );
	}
	
	private final void DoDebug()
	{
	}
	
// shared by all BuddyBrowser instances ...........................
	
	public static BuddyGroup GetChatRoomFolder()
	{
		return mChatRoomFolder;
	}
		
	// create ..............................................................
	
	public BuddyBrowser( IM app, Vector groups )
	{
		mApp = app;

		setIcon( IM.mSmallAppIcon );
		
		sOpenFolder = mApp.getBitmap( 7 );
		sClosedFolder = mApp.getBitmap( 8 );
		mMoveBuddySelector = mApp.getBitmap( 29 );
		mOfflineFolderName = mApp.getString( 193 );
		mOfflineFolder = new BuddyGroup( mOfflineFolderName );
		mChatRoomFolder = new BuddyGroup( "Open Chat Rooms" );
		// reference in
		mBuddyGroups = groups;
		
		mBuddyIndex = new Vector();
		mMoveIndex = new Vector();	
		RebuildBuddyIndex();		// allocate the weak-consistent index

		mFontPlain = Font.findSystemFont();
		mFontBold = Font.findBoldSystemFont();
		mFontItalic = Font.findItalicSystemFont();
		mFontBoldItalic = Font.findBoldItalicSystemFont();
		kAscent = mFontPlain.getAscent();
		
		RecalcDisplayArea();
		
		mSelectionRect = new Rect();

		mCurrentSelectionColor = mStyle.getColor( 30 );
	}
}
