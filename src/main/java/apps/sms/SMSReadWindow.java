/*
 * Shows one SMS: onDecoded looks up its widgets and sets their colours, then SetMessage fills the
 * address, date, body and link buttons, lays them out and starts a timer that marks the message
 * read. User actions from menus, keys and buttons are forwarded as events to the SMS app's window,
 * usually with the current message as argument, and many of them also hide this window.
 * adjustActionMenuState rewrites the Action menu to match the message's folder, using the same
 * event numbers SetMessage gives the reply and discard buttons. SetMessage must run after
 * onDecoded and before any handler that reads mMessage.
 */
package apps.sms;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.Button;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

public class SMSReadWindow
    extends ScreenWindow
    implements SMSCommands, SMSConstants
{
    /**
     * Used by the backspace handler to tell whether the message is in the trash.
     */
    private SMSFolderManager    mFolderManager = SMSFolderManager.Instance();

    private ScrollView          mScrollView;

    private StaticText          mAddressLabel;
    private StaticText          mAddressField;
    private StaticText          mDateField;
    private Button              mCallBackButton;
    private Button              mDiscardButton;
    private Button              mReplyButton;
    private StaticTextBox       mBodyTextBox;
    private SMSLinksButtonView  mLinkView;

    private SMSMessageContainer mMessage;
    /**
     * Pending mark-read timer; null when none is running or after it has fired.
     */
    private Timer mMarkReadTimer;

    /**
     * Resolves children by resource ID and caches them; SetMessage relies on these fields, so it
     * must run after this.
     */
    public void onDecoded()
    {
        mScrollView = (ScrollView)getDescendantWithID( 1 );
        mScrollView.setBackgroundColor( mStyle.getColor(28) );
        mScrollView.setHasScrollbar( true );

        mAddressLabel = (StaticText)getDescendantWithID( 2 );
        mAddressField = (StaticText)getDescendantWithID( 3 );
        mDateField = (StaticText)getDescendantWithID( 5 );
        mCallBackButton = (Button)getDescendantWithID( 6 );
        mReplyButton = (Button)getDescendantWithID( 10 );
        mDiscardButton = (Button)getDescendantWithID( 9 );
        mBodyTextBox = (StaticTextBox)getDescendantWithID( 7 );
        mLinkView = (SMSLinksButtonView)getDescendantWithID( 8 );

        // Places the discard button to the left of reply with a 2-pixel gap.
        Layout.positionToLeft( mDiscardButton, mReplyButton, 2 );

        mAddressLabel.setBackgroundColor( mStyle.getColor(28) );
        ((StaticText)getDescendantWithID( 4 )).setBackgroundColor( mStyle.getColor(28) );
        mAddressField.setBackgroundColor( mStyle.getColor(28) );
        mDateField.setBackgroundColor( mStyle.getColor(28) );
    }

    /**
     * Reconfigures the Action menu by folder: trash rewrites item 6 only; sent rewrites item 2 and
     * disables items 2 and 6 when the mode is 4; any other folder rewrites and enables both. In
     * the sent branch with another mode, items 2 and 6 keep their previous enabled state.
     */
    public void adjustActionMenuState()
    {
        Menu menu = getActionMenu();

        if (mMessage.IsInTrash())
        {
            MenuItem menu_item = menu.getItemFromID(6);
            menu_item.setTitle(SMSResources.GetString(24));
            menu_item.setEvent(this, 18, 0, null);
            menu_item.setShortcut((char)0);
        }
        else
        if (mMessage.IsInSentFolder())
        {
            MenuItem menu_item = menu.getItemFromID(2);
            menu_item.setTitle(SMSResources.GetString(20));
            menu_item.setEvent(this, 23, 0, null);
            menu_item.setShortcut('R');

            if (mMessage.GetMode() == 4)
            {
                menu.disableItemWithID(2);
                menu.disableItemWithID(6);
            }
        }
        else
        {
            MenuItem menu_item = menu.getItemFromID(2);
            menu_item.setTitle(SMSResources.GetString(19));
            menu_item.setEvent(this, 2, 0, null);
            menu_item.setShortcut('R');

            menu_item = menu.getItemFromID(6);
            menu_item.setTitle(SMSResources.GetString(30));
            menu_item.setEvent(this, 4, 0, null);
            menu_item.setShortcut('\b');

            menu.enableItemWithID(2);
            menu.enableItemWithID(6);
        }

        // Next and previous items follow the app's own navigation state, whatever the folder.
        if (SMS.sInstance.ShouldEnableNextMessageMenuItem())
            menu.enableItemWithID(7);
        else
            menu.disableItemWithID(7);

        if (SMS.sInstance.ShouldEnablePreviousMessageMenuItem())
            menu.enableItemWithID(8);
        else
            menu.disableItemWithID(8);
    }

    public boolean receiveEvent(Event event)
    {
        switch(event.type)
        {
            case -33:
                /* Mark-read timer expired */
                {
                    // Uses the message captured when the timer started, not mMessage; SetMessage
                    // stops any older timer before replacing the message.
                    SMSMessageContainer mc = (SMSMessageContainer)event.argument;
                    mc.GetFolder().MarkMessageRead(mc);
                }
                // Cleared so SetMessage knows there is no timer left to stop.
                mMarkReadTimer = null;
                return true;
            // These actions are passed on to the app window with the shown message, then this
            // window closes.
            case 1:
            case 2:
            case 3:
            case 4:
            case 18:
            case 23:
            case 30:
                sendEventToWindow( new Event(SMS.GetInstance(), event.type,0,0,mMessage));
                hide();
                return true;
            // These pass only the phone number and leave the window open.
            case 10:
            case 19:
                sendEventToWindow( new Event(SMS.GetInstance(),
                            event.type,0,0,mMessage.GetPhoneNumber()));
                return true;
        }

        return super.receiveEvent(event);
    }

    /**
     * Backspace discards: in the trash it sends 30 and closes; otherwise, if a next message exists
     * it sends 26 and stays open, else it sends 4 and closes. Space and @ page the scroll view.
     */
    public final boolean eventKeyUp(char ch, Event ev)
    {
        switch (ch)
        {
            case '\b':
                if (mMessage.GetFolder() == mFolderManager.GetTrashFolder())
                {
                    sendEventToWindow( new Event(SMS.sInstance, 30, 0, 0, mMessage) );
                    hide();
                }
                else
                if ( SMS.sInstance.ShouldEnableNextMessageMenuItem())
                {
                    sendEventToWindow( new Event(SMS.sInstance, 26, 0, 0, mMessage) );
                }
                else
                {
                    sendEventToWindow( new Event(SMS.sInstance, 4, 0, 0, mMessage) );
                    hide();
                }
                return true;
            case ' ':
                mScrollView.pageDown();
                return true;
            case '@':
            {
                mScrollView.pageUp();
                return true;
            }
        }
        return(super.eventKeyUp(ch,ev));
    }

    /**
     * Only paging repeats while a key is held; backspace is handled on key up alone.
     */
    public boolean eventKeyRepeat(char ch, Event ev)
    {
        switch (ch)
        {
            case ' ':
            {
                mScrollView.pageDown();
                return true;
            }
            case '@':
            {
                mScrollView.pageUp();
                return true;
            }
        }
        return(super.eventKeyRepeat(ch,ev));
    }

    /**
     * Buttons -7 and -5 send events with a null argument and keep the window open; -3 just hides
     * it.
     */
    public boolean eventWidgetUp(int id, Event ev)
    {
        switch(id)
        {
            case -7:
                sendEventToWindow( new Event(SMS.sInstance, 13, 0, 0, null) );
                return true;
            case -5:
                sendEventToWindow( new Event(SMS.sInstance, 14, 0, 0, null) );
                return true;
            case -3:
                hide();
                return true;
        }
        return(super.eventWidgetUp(id,ev));
    }

    /**
     * Consumes the press for -7 and -5 so only their release in eventWidgetUp acts.
     */
    public final boolean eventWidgetDown(int id, Event ev)
    {
        switch(id)
        {
            case -7:
            case -5:
                return true;
        }
        return(super.eventWidgetDown(id,ev));
    }

    public void SetMessage( SMSMessageContainer mc )
    {
        // Stops the previous message's timer so it cannot mark that message read after it is
        // replaced.
        if (mMarkReadTimer != null)
            mMarkReadTimer.stop();

        mMessage = mc;
        mAddressField.setText( mc.GetPhoneNumberPretty() );

        Date when = mc.GetDate();
        String date;

        // A message without a date shows an empty date line.
        if (when != null)
            date = when.getDateString() + ' ' + when.getTimeString();
        else
            date = "";

        mDateField.setText( date );
        mBodyTextBox.setText( mc.GetBody() );

        // The link view is repositioned after the body text is set, since the body's height
        // follows its text.
        Layout.positionBelow( mLinkView, mBodyTextBox, 0, 4 );

        mLinkView.ClearLinks();
        mLinkView.AddLinksFromBuffer(mMessage.GetBody());

        // With no links the view is hidden, though the buttons are still placed below its frame.
        if (mLinkView.GetLinkCount() == 0)
            mLinkView.hide();
        else mLinkView.show();

        Layout.positionBelow( mReplyButton, mLinkView, 4 );
        Layout.positionBelow( mDiscardButton, mLinkView, 4 );

        // Pushes the buttons to the window bottom when content is short, e.g. height 160 with
        // reply bottom 120 sets reply bottom to 159 and aligns discard's top with it.
        if (mReplyButton.getFrame().bottom < (getHeight() -1))
        {
            mReplyButton.setBottom(getHeight()-1);
            Layout.alignTop(mDiscardButton, mReplyButton);
        }

        // Recomputes the scroll extent after all the moves above.
        mScrollView.calcBottom();

        mAddressLabel.setText( mMessage.IsInSentFolder() ? SMSResources.GetString(53) : SMSResources.GetString(47) );
        mReplyButton.setTitle( mMessage.IsInSentFolder() ? SMSResources.GetString(20) : SMSResources.GetString(19) );
        // Same event numbers adjustActionMenuState uses, so the reply button and menu item act
        // alike.
        int event_type = mMessage.IsInSentFolder() ? 23 : 2;
        mReplyButton.setEvent( new Event(this,event_type,0,0,null) );
        int event_type2 = mMessage.IsInTrash() ? 30 : 4;
        mDiscardButton.setEvent( new Event(this,event_type2,0,0,null) );
        mScrollView.setFocusedChild( mCallBackButton );

        // One-second timer carrying this message; its expiry arrives in receiveEvent, which marks
        // the message read.
        mMarkReadTimer = new Timer( 1000, false, this, mMessage );
        mMarkReadTimer.start();
    }
}
