/*
 * Draws and edits the tree of SMS folders and messages. It registers with SMSFolderManager as an
 * observer and redraws on folder-change events. Folder rows show an unread/total count and message
 * rows show sender, body, date and a disposition icon. Backspace turns the selection into delete
 * events for the window. AddItem inserts messages in the user's sort order while keeping the
 * selection.
 */
package apps.sms;

import danger.util.DEBUG;

public class SMSMessageFolderView extends danger.ui.FolderView implements SMSCommands, SMSConstants
{
	/**
	 * Pixel offsets and widths for the row layout.
	 */
	static final int kPhoneIndent = 20;
	static final int kBodyIndent = 100;
	static final int kDispositionIndent = 1;
	static final int kPhoneColumnWidth = 78;
	static final int kSplashFromColumnWidth = 35;

    /**
     * Static, so they are shared by all views and reloaded by each constructor.
     */
    private static danger.ui.Font mFontDate;
    private static danger.ui.Bitmap mReplyIcon, mSendErrorIcon, mPendingIcon, mForwardIcon, mSendingIcon;

    public boolean receiveEvent(danger.app.Event inEvent)
    {
        switch (inEvent.type)
        {
            // Delivered because the constructor registers this view with SMSFolderManager; both
            // events only trigger a redraw.
            case 4000:
        	    DEBUG.p("SMS: MessageFolderView.kCmd_MessageAddedToFolder");
                invalidate();
                return true;
                
            case 4001:
                invalidate();
                return true;
                
            default:
                return super.receiveEvent(inEvent);
        }
    }

	public boolean eventKeyUp(char inChar, danger.app.Event inEvent)
	{ 
	    // Handle Backspace
		if ('\b' == inChar)
		{
		    // When either index is -1 the selection is a folder row rather than a message.
		    if (mCurrentFolder == -1 || mCurrentItem == -1)
		    {
		        // ----- Delete FOLDER
		        SMSMessageFolder myFolder = (SMSMessageFolder)getSelection();
		        // Empty folders are ignored; a non-empty folder goes to the window as event 20.
		        if (myFolder != null && myFolder.numItems() > 0)
		        {
                    sendEventToWindow(new danger.app.Event(SMS.GetInstance(), 20, 0, 0, (Object)myFolder));
		        }
		    }
		    else
		    {
    		    // ----- Delete MESSAGE
    			SMSMessageContainer message = (SMSMessageContainer)getSelection();
    
    			if (message != null)
    			{
    				// Messages in mode 4, the mode drawn with the sending icon, cannot be deleted.
    				if (message.GetMode() != 4)
    				{
    					SMSMessageFolder folder = message.GetFolder();
				
    					// A folder whose title equals resource string 45 sends event 30; every
    					// other folder sends event 4.
    					if (folder.getTitle().equals(SMSResources.GetString(45)))
    					{
    					    sendEventToWindow(new danger.app.Event(SMS.sInstance, 30, 0, 0, (Object)message));
    					}
    					else 
    					{
    						sendEventToWindow(new danger.app.Event(SMS.sInstance, 4, 0, 0, (Object)message));
    					}
    				}
    			}
		    }
			
			return true;
		}
		else
		{
			return super.eventKeyUp(inChar, inEvent);
		}
	}

    public void drawFolderLine(danger.ui.Pen pen, Object item, danger.ui.Rect bounds, boolean invertDirection)
    { 
        SMSMessageFolder folder = (SMSMessageFolder)item;

        String folderName = folder.getTitle();
        int numItems = folder.numItems();
        
        // Append the unread/total count, or the empty label, to the folder title
        if (!folderName.equals(SMSResources.GetString(44)))
        {    
            // Every folder except the one titled with resource string 44 gets a suffix: empty
            // folders add resource string 46, and others add the counts, for example " (2/5)" for
            // 2 unread of 5.
            folderName += ((numItems == 0) ? (" " + SMSResources.GetString(46)) : (" (" + folder.NumUnread() + '/' + numItems + ')'));
        }
     
        danger.ui.Rect myBounds = new danger.ui.Rect(bounds);

        // Draw the title
        pen.setFont(((folder.NumUnread() > 0) ? mFontBold : mFontPlain));
        pen.drawText(myBounds.left + kPhoneIndent, myBounds.top + mAscent, folderName);

        danger.ui.Bitmap bitmap;
        if (folder.isOpen())
        {
            bitmap = folder.getOpenIcon();
        }
        else
        {
            bitmap = folder.getClosedIcon();
        }

        // Centres the icon vertically: (top + bottom - height) / 2.
        pen.drawBitmap(myBounds.left + 1, (myBounds.top + myBounds.bottom - bitmap.getHeight()) / 2, bitmap);
    }

    public void drawItemLine(danger.ui.Pen inPen, Object inMessage, danger.ui.Rect inBounds, boolean isSelected)
    { 
		SMSMessageContainer message = (SMSMessageContainer)inMessage;

		if (message == null)
        {
			return;
        }

		try
		{					
			// Draw phone number
			danger.ui.Font font;
			if (message.IsUnread())
			{
				font = mFontBold;
			} 
			else 
			{
				font = mFontPlain;
			}
			
			String phoneNumber;
            // A contact name from the Contacts lookup is preferred, and the formatted number is
            // shown otherwise.
            if ((message.GetName() != null) && (message.GetName().compareTo("") != 0))
            {
                phoneNumber = message.GetName();
            }
            else
            {
                phoneNumber = message.GetPhoneNumberPretty();
            }

			String stringToDraw = danger.util.StringUtils.makeDisplayString(phoneNumber, kPhoneColumnWidth, font);
			inPen.setFont(font);
			inPen.drawText(inBounds.left + kPhoneIndent, inBounds.top + mAscent, stringToDraw);

			// Draw the date right-aligned
			String date = message.GetDateString();
			// The date is right-aligned, so its width sets where the body must stop.
			int dateLength = mFontDate.getWidth(date);
			inPen.setFont(mFontDate);
			inPen.drawText(inBounds.right - dateLength, inBounds.top + mAscent, message.GetDateString());

			inPen.setFont(font);
            String body = message.GetBody();
            // The body fills the space from x=100 to 4 pixels short of the date; with right=240
            // and a 40-pixel date, that is 240-40-100-4 = 96 pixels.
            int maxLength = (inBounds.right - dateLength) - kBodyIndent - 4;
            stringToDraw = danger.util.StringUtils.makeDisplayString(body, maxLength, font);
            inPen.drawText(inBounds.left + kBodyIndent, inBounds.top + mAscent, stringToDraw);

			// Draw the disposition icon in front of the phone number
			switch (message.GetMode())
			{
				// Modes without a case here, such as plain read or unread, draw no icon.
				case 6:
					inPen.drawBitmap(inBounds.left + kDispositionIndent, inBounds.top + 2, mForwardIcon, isSelected);
					break;

				case 5:
					inPen.drawBitmap(inBounds.left + kDispositionIndent, inBounds.top + 3, mReplyIcon, isSelected);
					break;

				case 2:
					inPen.drawBitmap(inBounds.left + kDispositionIndent, inBounds.top + 2, mPendingIcon, isSelected);
					break;

				case 4:
					inPen.drawBitmap(inBounds.left + kDispositionIndent, inBounds.top + 2, mSendingIcon, isSelected);
					break;

				case 7:
					inPen.drawBitmap(inBounds.left + kDispositionIndent, inBounds.top + 2, mSendErrorIcon, isSelected);
					break;
			}
		}
   	    catch (Exception e)
    	{
    	    SMSDebug.Print(1, "SMSMessageFolderView.DrawItemLine() caught exception = " + e);
            SMSDebug.Print(1, "*** SHOW MORGAN ***");
            SMSDebug.PrintStackTrace(e);
    	}
    }

    public void selectItem(Object inItem)
    { 
        // Hands the selected item to the window as event 5.
        sendEventToWindow(new danger.app.Event(5, 0, 0, inItem));
    }

    public boolean AddItem(SMSMessageContainer inMessage, SMSMessageFolder inFolder)
    { 
        // Tell the SMSMessage what folder it belongs to.
        if (inFolder == null)
        {
            return false;
        }

        inMessage.SetFolder(inFolder);
        
        recordSelection();
    
        SMSContainerComparator comparator = new SMSContainerComparator();
		// Sort order 0 sorts the comparator in descending order.
		if (SMSSettings.Instance().GetSortOrder() == 0)
		{
			comparator.setDescending();
		}

		inFolder.AddItemSorted(comparator, inMessage);

        restoreSelection();
        invalidate();

        return true;
    }
    
    public void setSelection(int x, int y)
    {
        super.setSelection(x, y);
        // Tells the window, with event 16, after every selection change.
        sendEventToWindow (new danger.app.Event (getWindow(), 16));
    }
    
    public SMSMessageFolderView()
    { 
        // mFontPlain, mFontBold and mAscent are inherited fields that the drawing methods rely on,
        // so they must be set before the first draw.
        mFontPlain = danger.ui.Font.findSystemFont();
        mFontBold = danger.ui.Font.findBoldSystemFont();
        mFontDate = danger.ui.Font.findFont("HamiltonCond6");
        mAscent = mFontPlain.getAscent();
        
        // To receive newly added message events
        SMSFolderManager.Instance().AddObserver(this);

        mForwardIcon = SMSResources.GetBitmap(5);
        mReplyIcon = SMSResources.GetBitmap(6);
        mPendingIcon = SMSResources.GetBitmap(7);		
        mSendingIcon = SMSResources.GetBitmap(8);		
        mSendErrorIcon = SMSResources.GetBitmap(9);
    }
}
