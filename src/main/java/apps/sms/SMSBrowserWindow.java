/*
 * Drives the main message browser screen, which holds a folder view of message containers, a
 * preview pane showing the selected message's body, and an action menu rebuilt for whatever is
 * selected. onDecoded binds the widgets, and most methods rely on mFolderView being set there.
 * Most menu commands are not acted on here but re-posted to the application instance, carrying the
 * selected container or its phone number. Showing a message in the preview starts a timer whose
 * event later marks that message read. RenderSplashScreen draws a summary of one folder's unread
 * messages onto a view it is given.
 */
package apps.sms;

import danger.app.AppResources;
import danger.app.Application;
import danger.app.Event;
import danger.app.Timer;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.ScreenWindow;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.Folder;
import danger.util.StringUtils;

public class SMSBrowserWindow extends ScreenWindow implements SMSCommands, SMSConstants, AppResources
{
    /**
     * Fetches the folder view and preview pane by child ID once the window's layout is decoded. It
     * then takes the settings and folder-manager singletons and registers this window with the
     * folder manager. Focus goes to the folder view so navigation keys reach the list first.
     */
    public void onDecoded()
    {
        mFolderView = (SMSMessageFolderView) getDescendantWithID(1);
        mPreviewPane = (StaticTextBox) getDescendantWithID(2);
        setBackgroundColor(mStyle.getColor(28));
            //## Init preferences
        mSettings = SMSSettings.Instance();
        mFolderManager = SMSFolderManager.Instance();
        mFolderManager.AddObserver(this);

        setFocusedChild(mFolderView);
    }
    
    /**
     * The menu is emptied and rebuilt on every call, so relabelled or disabled items never carry
     * over from an earlier selection. A message selection loads one menu resource and a folder
     * selection another. The two layouts put the empty-trash and sort items under different IDs (9
     * and 7 versus 4 and 2), which is why purgeMenuID and sortmenuID are chosen per branch.
     */
    public void adjustActionMenuState()
    {
        Menu actionMenu = getActionMenu();

        actionMenu.removeAllItems();
        
        int sortmenuID;
        int sortOrderID = 1;
        int purgeMenuID;
        Object o;
        if((o = mFolderView.getSelection()) instanceof SMSMessageContainer)
        {
            SMSMessageContainer messageContainer = ((SMSMessageContainer)o); 
            actionMenu.addFromResource(SMS.sInstance.getResources(), 
                95, this);
            
            purgeMenuID = 9;
            sortmenuID  = 7;
                
            if(messageContainer.IsInTrash())
            {
            	// Item 6 is repurposed to send kCmd_RetrieveMessage to this window, and its
            	// shortcut is cleared so it no longer triggers from the keyboard.
            	MenuItem menuItem = actionMenu.getItemFromID(6);
                //Change the delete from trash to a restore
            	menuItem.setTitle(SMSResources.GetString(24));
                menuItem.setEvent(SMSBrowserWindow.this,
                        kCmd_RetrieveMessage, 0, null);
                menuItem.setShortcut((char)0);
                                
            }
            else if(messageContainer.IsInSentFolder())
            {
                //Change the reply menu item to a "resend" menu item
                MenuItem menuItem = actionMenu.getItemFromID(2);
                
                
                menuItem.setTitle(SMSResources.GetString(20));
                menuItem.setEvent(SMSBrowserWindow.this, kCmd_ResendMessage, 0, null);
                menuItem.setShortcut('M');

                //Disable the resend and delete menu items in this mode
                if(messageContainer.GetMode() == 4)
                {
                    actionMenu.disableItemWithID(2);
                    actionMenu.disableItemWithID(6);
                }
            }
        }
        else
        {
        	actionMenu.addFromResource(SMS.sInstance.getResources(), 
                96, this);
        	
        	purgeMenuID = 4;
            sortmenuID = 2;
        }
        
        //Disable the empty folder menu item if the trash folder is empty
        if(SMSFolderManager.Instance().GetTrashFolder().numItems() < 1)
        {
            actionMenu.disableItemWithID(purgeMenuID);
        }
           
        int i = mSettings.GetSortOrder();

        //Set the value of the check mark for the menu item for the sort order
        Menu sortMenu = actionMenu.getItemFromID(sortmenuID).getSubMenu();
        //Get the menu number
        int index = 0;
        // sortOrderID is 1, so the check mark lands on ID 1 + (1 - index). A descending setting
        // gives index 1 and marks item 1; any other stored value leaves index 0 and marks item 2.
        if(i == SMSCommands.kSort_Descending)
        {
            index = 1;
        }
        sortMenu.markItemWithID(sortOrderID+(1-index));

        if(SMSDebug.DEBUG_BUILD)
        {
            // Debug builds append a divider and a test-suite item after the rebuilt menu.
            DebugAddDebugMenuItems(actionMenu);
        }
    }
    
    public void AddMessageFolder(SMSMessageFolder pFolder)
    {
        mFolderView.addFolder(pFolder);                    
    }
    
    /**
     * Commands that need the application (compose, settings, trash confirmation, message actions)
     * are re-posted to SMS.sInstance via sendEventToWindow. Every listed case returns true, so
     * those events never reach the superclass; unlisted types fall through to super.receiveEvent.
     */
    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case kCmd_NewMessage:
            {
                sendEventToWindow(new Event(SMS.sInstance, event.type, 0, 0, null));
              
                return true;
            }
            case kCmd_ConfirmEmptyTrash:
            {
                // The trash folder travels as the event argument, so the receiver knows which
                // folder the confirmation is about.
                sendEventToWindow(new Event(SMS.sInstance, event.type, 0, 0,
                        mFolderManager.GetTrashFolder()));
                
                return true;
            }
            case kCmd_SortNewerAtTop:
            {
                // The order must be stored first, because ResortFolderItems reads it back from the
                // settings singleton instead of taking a parameter.
                mSettings.SetSortOrder(kSort_Descending);
                        
                ResortFolderItems();
                        
                return true;
            }
            case kCmd_SortNewerAtBottom:
            {
                mSettings.SetSortOrder(kSort_Ascending);
                        
                ResortFolderItems();
                return true;
            }
            case kCmd_ShowSettingsScreen:
            {
                sendEventToWindow(new Event(SMS.sInstance, event.type, 0, 0, null));
                
                return true;
            }
            case kCmd_ForwardMessage:
            case kCmd_MoveToTrash:
            case kCmd_AddToContacts:
            case kCmd_ReplyMessage:
            case kCmd_ResendMessage:
            case kCmd_RetrieveMessage:
            case kCmd_CallBack:
            {
                // With no message selected (nothing, or a folder), these commands are swallowed
                // silently: the case still returns true.
                if(SelectedMessage() != null)
                {
                    // Add-to-contacts receives only the phone number string; every other command
                    // in this group gets the whole container.
                    if(event.type == kCmd_AddToContacts)
                    {
                        sendEventToWindow(new Event(SMS.sInstance, event.type, 0, 0,
                                SelectedMessage().GetPhoneNumber()));
                                
                    }
                    else
                    {
                        sendEventToWindow(new Event(SMS.sInstance, event.type, 0, 0,
                               SelectedMessage()));
                    }
                }
                        
                return true;
            }
            case kCmd_UpdateMessagePreview:
            {
                UpdateMessagePreview();
                
                return true;
            }
            case -33:
            {
                //The mark-read timer has fired for the previewed message
                SMSMessageContainer pContainer =
                    (SMSMessageContainer)event.argument;
                SMSMessageFolder pFolder = null;
                
                // Unread state is read before MarkMessageRead can change it, so the preview screen
                // is refreshed only when this timer actually turned an unread message into a read
                // one.
                boolean bIsUnread = pContainer.IsUnread();
                
                if((pFolder = pContainer.GetFolder()) != null)
                {
                    pFolder.MarkMessageRead(pContainer);
                }
                
                if(bIsUnread)
                {
                    SMS.sInstance.updatePreviewScreen();
                }
                // Clearing the field tells UpdateMessagePreview that there is no pending timer
                // left to stop.
                mMarkReadTimer = null;
                invalidate();
                
                return true;
            }
            case kCmd_MessageAddedToFolder:
            case kCmd_MessageRemovedFromFolder:
            {
                // Adding a message to, or removing one from, a folder only refreshes the subtitle
                // here; the list itself is not resorted or redrawn by this case.
                UpdateWindowSubtitle();
                
                return true;
            }
        }

        return super.receiveEvent(event);
    }

    public boolean eventWidgetUp(int widgetID, Event theEvent)
    {
        switch (widgetID)
        {
            case -3:
            {
                // Widget -3 on this screen leaves the app for the launcher instead of just closing
                // the window.
                getApplication().returnToLauncher();
              
                return true;
            }
        }

        return super.eventWidgetUp(widgetID, theEvent);
    }

    public boolean eventShortcut(char aChar)
    {
        if(SMSDebug.DEBUG_BUILD)
        {
          DebugHandleDebugShortcutKey(aChar);
        }

        return super.eventShortcut(aChar);
    }

    public final void paint(Pen thePen)
    {
            // The application's new-message indication is switched off on every repaint, before
            // the window draws.
            SMS.sInstance.SetNewMessagesIndication(false);
        super.paint(thePen);
    }

    public SMSBrowserWindow()
    {
        // Both bitmaps are static and shared by all instances, yet each construction reloads them
        // from the current application; RenderSplashScreen chooses between them by unread count.
        sSplashScreenBackground
            = Application.getCurrentApp().getBitmap(-1006);
        sSplashScreenBackgroundEmpty
            = Application.getCurrentApp().getBitmap(0x1);
    }

    public SMSMessageContainer SelectedMessage()
    {
        Object o;
        // Any selection that is neither null nor a Folder is cast straight to SMSMessageContainer,
        // so the folder view must hold only those two kinds of object.
        if((o = mFolderView.getSelection()) == null || o instanceof Folder)
        {
            return null;
        }
        return (SMSMessageContainer)o;
    }
    
    /**
     * Moves the selection forward by vNum within the current folder, clamping at the last item. It
     * returns false without moving when there is no message selection or the message is already
     * last. Example: at index 3 of a 5-item folder, vNum 4 gives 7, which is not below 5, so index
     * 4 is selected.
     */
    public boolean AdvanceSelectedMessage(int vNum)
    {
        Object o;
        if((o = mFolderView.getSelection()) == null
                || o instanceof Folder)
        {
            return false;
        }
                
        SMSMessageContainer selMessage = (SMSMessageContainer)o;
        if(mFolderView.getCurrentItemIndex() ==
            selMessage.GetFolder().numItems() - 1)
        {
            return false;
        }
        else if((mFolderView.getCurrentItemIndex() + vNum) <
            selMessage.GetFolder().numItems())
        {
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex() + vNum);
        }
        else
        {
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), selMessage.GetFolder().numItems() - 1);
        }
    
        return true;
    }
    
    /**
     * Mirrors AdvanceSelectedMessage but clamps at index 0. At index 5, vNum 3 selects index 2;
     * vNum 7 would give -2, so index 0 is selected instead. It returns false only with no message
     * selection or when already at index 0.
     */
    public boolean ReverseSelectedMessage(int vNum)
    {
        Object o;
        if((o = mFolderView.getSelection()) == null
                || o instanceof Folder)
        {
            return false;
        }
                
        if(mFolderView.getCurrentItemIndex() == 0)
        {
            return false;
        }
        else if((mFolderView.getCurrentItemIndex() - vNum) > 0)
        {
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), mFolderView.getCurrentItemIndex() - vNum);
        }
        else
        {
            mFolderView.setSelection(mFolderView.getCurrentFolderIndex(), 0);
        }
    
        return true;
    }
    
    /**
     * True exactly in the cases where AdvanceSelectedMessage would move the selection: a message
     * is selected and it is not the last item of its folder.
     */
    public boolean NextSelectedItemIsMessage()
    {
        Object o;
        if((o = mFolderView.getSelection()) == null
                || o instanceof Folder)
        {
            return false;
        }
                
        SMSMessageContainer selMessage = (SMSMessageContainer)o;
        if(mFolderView.getCurrentItemIndex() ==
            selMessage.GetFolder().numItems() - 1)
        {
            return false;
        }
    
        return true;
    }
    
    /**
     * True exactly in the cases where ReverseSelectedMessage would move the selection: a message
     * is selected and it is not at index 0.
     */
    public boolean PreviousSelectedItemIsMessage()
    {
        Object o;
        if((o = mFolderView.getSelection()) == null
                || o instanceof Folder)
        {
            return false;
        }
                
        if(mFolderView.getCurrentItemIndex() == 0)
        {
            return false;
        }
    
        return true;
    }
    
    /**
     * A non-message selection clears the pane and cancels any pending mark-read timer. A message
     * selection shows its body, and any earlier timer is stopped before a new one is made for this
     * message. As a result, only the message previewed last can be marked read when a timer fires.
     */
    void UpdateMessagePreview()
    {
        Object o;
        if((o = mFolderView.getSelection()) == null
                || !(o instanceof SMSMessageContainer))
        {
            mPreviewPane.clear();
            if(mMarkReadTimer != null)
            {
                mMarkReadTimer.stop();
                mMarkReadTimer = null;
            }
        }
        else
        {
            SMSMessageContainer msg = (SMSMessageContainer)o;
            mPreviewPane.setText(msg.GetBody());
            // Calls scrollDown repeatedly until it reports no further movement, leaving the end of
            // the body in view.
            do {} while(mPreviewPane.scrollDown());
            if(mMarkReadTimer != null)
            {
                mMarkReadTimer.stop();
            }
            mMarkReadTimer = new Timer(1000, false, this, msg);
            mMarkReadTimer.start();
        }
        mPreviewPane.invalidate();
    }

    /**
     * Draws one of two backgrounds depending on whether the folder named by string 42 has unread
     * messages. It then draws two outlined header lines, a count line, and one row per unread
     * message, with the sender in a 65-pixel column and the body from x 71. maxWidth is the view
     * width minus 67, so a 240-pixel view gives 173.
     */
    public void RenderSplashScreen(View FolderView, Pen pen)
    {
        Font displayFont;
        Font nameFont;
        displayFont = Font.findSystemFont();
        nameFont = Font.findBoldSystemFont();
        
        int lineHeight = displayFont.getAscent()
            + displayFont.getDescent() + 1;
        
        int maxWidth = FolderView.getWidth() - SMSBrowserWindow.kNameColumnWidth
            - SMSBrowserWindow.kColumnGap;
        
        Point pt;
        SMSMessageFolder mFolder;
        mFolder = (SMSMessageFolder)mFolderView.getFolder(SMSResources.GetString(42));
        

        pen.drawBitmap(0,0,(mFolder.NumUnread() == 0) ?
                sSplashScreenBackgroundEmpty : sSplashScreenBackground);
        
        pt = new Point(4, 46);
        
        // Counts the rows that fit below y 46, where lineHeight is ascent plus descent plus 1.
        // After the count line, 2 is taken from this budget, so one fewer message row is drawn
        // than would fit.
        int maxNumLines = (FolderView.getHeight() - pt.v) / lineHeight;
        int currMessage = 0;
        
        pen.setFont(Font.findBoldOutlineSystemFont());
        pen.setColor(FolderView.getStyle().getColor(49));
        pen.setTextOutlineColor(FolderView.getStyle().getColor(50));
        int x = 69;
        int y = 16;
        pen.drawText(x, y, new StringBuffer().append(SMSResources.GetString(58)).append(' ').append(SMSResources.GetString(60)).toString());
        
        x = 108;
        y = 29;
        pen.drawText(x, y, SMSResources.GetString(59));
        
        String tempInt;

        // A zero count shows string 57 in place of a number.
        if(mFolder.NumUnread() > 0)
        {
            tempInt = Integer.toString(mFolder.NumUnread());
        }
        else
        {
            tempInt = SMSResources.GetString(57);
        }
        
        pen.drawText(pt.h, pt.v, new StringBuffer().append(tempInt).append(' ').append(SMSResources.GetString(56)).toString());

        pt.translate(0, lineHeight);
        maxNumLines -= 2;
        
        SMSMessageContainer mMessage = null;
        
        mStyle.getTextColor(true, false);
        
        for (int lineNumber = 0; lineNumber < maxNumLines; lineNumber++)
        {
            SMSMessageContainer aMessage = null;
            
            // Scans forward from currMessage, skipping read messages, and returns from the whole
            // method once the folder runs out, so fewer rows than maxNumLines may be drawn. A null
            // from GetMessage also ends the scan; that row is then consumed without drawing
            // anything.
            do
            {
                if(mFolder.numItems() == currMessage)
                {
                    return;
                }
                mMessage = mFolder.GetMessage(currMessage);

                currMessage++;
            
            }
            while(mMessage != null && !mMessage.IsUnread());
            
            if(mMessage != null)
            {
                String     nameStr;
                String     msgStr;
                
                // Falls back to the formatted phone number when the name is null or empty. The
                // colon is appended before the string is trimmed to the 65-pixel column.
                if((mMessage.GetName() != null) && (mMessage.GetName().compareTo("") != 0))
                {
                    nameStr = mMessage.GetName();
                }
                else
                {
                    nameStr = mMessage.GetPhoneNumberPretty();
                }
                
                nameStr = StringUtils.makeDisplayString(new StringBuffer().append(nameStr).append(':').toString(),
                    kNameColumnWidth, nameFont);
                
                pen.setFont(nameFont);
                pen.drawText(pt.h, pt.v, nameStr);
                
                int offset = nameFont.getWidth(nameStr) + 1;
                
                // The body is trimmed to whatever width remains after the name column and the gap.
                msgStr = StringUtils.makeDisplayString(mMessage.GetBody(), maxWidth, displayFont);
                
                pen.setFont(displayFont);
                pen.drawText(pt.h + kNameColumnWidth + kColumnGap,
                    pt.v, msgStr);

                pt.translate(0, lineHeight);
            }
        }    
    }
    
    public void ResortFolderItems()
    {      
        // The comparator is switched to descending only when the stored order equals
        // kSort_Descending; otherwise its default order applies. All folders in the view are
        // resorted together.
        SMSContainerComparator comparator = new SMSContainerComparator();
        
        if(SMSSettings.Instance().GetSortOrder() == SMSCommands.kSort_Descending)
            comparator.setDescending();
        
        mFolderView.sortAllFolderItems(comparator);
    }

    private final void UpdateWindowSubtitle()
   {
   	mFolderManager.GetSimMessageCount();
   	
       setSubTitle("?");
   }

	private final void DebugAddDebugMenuItems(Menu actionMenu)
	{
        actionMenu.addDivider();
        actionMenu.addItem("Debug Test Suite", SMSCommands.kDebug_ShowTestSuite, 0, null, this);
	}

	private final void DebugHandleDebugShortcutKey(char aChar)
	{
	}

    private static Bitmap sSplashScreenBackground;
    private static Bitmap sSplashScreenBackgroundEmpty;
 
    private SMSMessageFolderView mFolderView;
    private StaticTextBox mPreviewPane;
    
    private SMSSettings mSettings;
    private SMSFolderManager mFolderManager;
    
    /**
     * Pending mark-read timer for the previewed message, or null when none is running;
     * UpdateMessagePreview sets it and the timer event clears it.
     */
    private Timer mMarkReadTimer;
    
    /**
     * Pixel width of the sender column on the splash screen; kColumnGap is the space between that
     * column and the message text.
     */
    private static final int kNameColumnWidth = 65;
    private static final int kColumnGap = 2;

}
