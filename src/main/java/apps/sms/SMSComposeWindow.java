/*
 * Runs the message compose screen, which has an address field, a body editor, a character-count
 * label and a send button. onDecoded binds the widgets, and SetComposeFields must then set the
 * mode, title, field contents and focus before the window is shown. Key events refresh the count
 * and re-check the send button. Sending wraps the address and body in a delivery task set, queues
 * it on the shared worker thread and hides the window.
 */
package apps.sms;

import danger.app.Event;
import danger.internal.DialTextField;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

public class SMSComposeWindow extends ScreenWindow implements SMSCommands, SMSConstants
{
    /**
     * Edits to the address field post kCmd_AddressFieldContentsChanged back to this window, which
     * keeps the send button in step. The mode starts as new-message until SetComposeFields changes
     * it.
     */
    public void onDecoded()
    {
        mAddressLabel = (StaticText) getDescendantWithID(1);
        mAddressTextField = (DialTextField) getDescendantWithID(2);
        mBodyEditText = (SMSEditText) getDescendantWithID(3);
        mStatusLabel = (StaticText) getDescendantWithID(4);
        mSendButton = (Button) getDescendantWithID(5);
        setBackgroundColor(mStyle.getColor(28));
        mAddressLabel.setBackgroundColor(mStyle.getColor(28));
        mAddressLabel.setFont(Font.findBoldSystemFont());
        mAddressTextField.setContentsChangedEvent(new Event(this, kCmd_AddressFieldContentsChanged));
        mStatusLabel.setBackgroundColor(mStyle.getColor(28));

        mComposeMode = kNewMessageComposeMode;
        setFocusedChild(mAddressTextField);
    }
    
    /**
     * The reply branch keeps the number but empties the body and focuses it. The resend branch
     * keeps both and focuses the send button so one press resends. The default branch accepts null
     * for either argument, and focuses the address field only when no number was given. Every
     * branch ends by re-checking the send button and count, because filling fields in code raises
     * no key events.
     */
    public void SetComposeFields(int mode, String phoneNumber, String body, SMSMessageContainer pContainer)
    {
        mComposeMode = mode;
        mReferenceMessage = pContainer;
        
        if(mComposeMode == kReplyMessageComposeMode)
        {
            setTitle(SMSResources.GetString(19));
            
            mAddressTextField.setPhoneNumber(phoneNumber);
            mBodyEditText.clear();
            
            setFocusedChild(mBodyEditText);
        }
        else if(mComposeMode == kForwardMessageComposeMode)
        {
            setTitle(SMSResources.GetString(21));
            
            mAddressTextField.setPhoneNumber("");
            // The editor is emptied first (the window is reused); insert, not setText, so that
            // the 160-septet limit applies to the prefixed body.
            mBodyEditText.clear();
            mBodyEditText.insert(new StringBuffer().append(SMSResources.GetString(55)).append(body).toString());
            
            setFocusedChild(mAddressTextField);
        }
        else if(mComposeMode == kResendMessageComposeMode)
        {
            setTitle(SMSResources.GetString(50));
            
            mAddressTextField.setPhoneNumber(phoneNumber);
            mBodyEditText.clear();
            mBodyEditText.insert(body);
            
            setFocusedChild(mSendButton);
        }
        else
        {
            setTitle(SMSResources.GetString(50));
            
            mAddressTextField.setPhoneNumber(phoneNumber != null ?  phoneNumber : "");
            // Unlike the reply, forward and resend branches, this branch replaces the body with
            // setText instead of clear plus insert.
            mBodyEditText.setText(body != null ? body : "");
            
            if(phoneNumber == null)
            {
                setFocusedChild(mAddressTextField);
            }
            else
            {
                setFocusedChild(mBodyEditText);
            }
        }
        
        UpdateSendButton();
        RefreshCountString();
    }
    
    public void adjustActionMenuState()
    {
        Menu actionMenu = getActionMenu();
                
        // Item 1 tracks the same dialable-selection test as the send button, while item 2 needs
        // only a non-empty number.
        if(mAddressTextField.hasDialableSelection())
        {
            actionMenu.enableItemWithID(1);
        }
        else
        {
            actionMenu.disableItemWithID(1);
        }
        
        if(mAddressTextField.getPhoneNumber().length() > 0)
        {
            actionMenu.enableItemWithID(2);
        }
        else
        {
            actionMenu.disableItemWithID(2);
        }
        
        
        if(SMSDebug.DEBUG_BUILD)
        {
          DebugAddDebugMenuItems(actionMenu);
        }
    }
    
    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
            case kCmd_Discard:
            {
                hide();
                return true;
            }
            case kCmd_SendMessage:
            {
                // Queuing happens before hide, so the transaction is built from the field contents
                // while they are still in place.
                SendMessage();
                hide();
                return true;
            }
            case kCmd_AddToContacts:
            {
                sendEventToWindow(new Event(SMS.sInstance, event.type,
                    0, 0, mAddressTextField.getPhoneNumber()));
                return true;
            }
            case kCmd_AddressFieldContentsChanged:
            {
                UpdateSendButton();
                return true;
            }
            case kDebug_CreateDefaultAlphabet:
            {
                DebugCreateDefaultAlphabet();
                return true;
            }
			case kDebug_UseCommonEncodingExt:
			{
				SMSTestSuite.DecodeUsingCommonEncodingExtension(mAddressTextField.getPhoneNumber());
				return true;
			}
            case kDebug_CreateBody:
            {
                // The menu item's numeric argument arrives in event.data and is used as the body
                // length.
                DebugCreateDebugBody(event.data);
                return true;
            }
        }

        return super.receiveEvent(event);
    }
    
    public boolean eventKeyUp(char aChar, Event theEvent)
    {
        // The superclass runs first so the keystroke is already in the field when the count is
        // read. The send button is re-checked only while the address field has focus, since typing
        // in the body cannot change the recipient.
        super.eventKeyUp(aChar, theEvent);
        RefreshCountString();
        
        if(mAddressTextField.isFocused())
        {
            UpdateSendButton();
        }
        
          
        return true;
    }
    
    public boolean eventKeyRepeat(char aChar, Event theEvent)
    {
        super.eventKeyRepeat(aChar, theEvent);
        RefreshCountString();
        
        if(mAddressTextField.isFocused())
        {
            UpdateSendButton();
        }
        return true;
    }
    
    public boolean eventWidgetUp(int widgetID, Event theEvent)
    {
        switch (widgetID)
        {
            case -3:
            {
                // Any typed address or body text triggers alert 103 instead of closing, so input
                // is not dropped silently; an empty form closes at once.
                if(!mAddressTextField.isEmpty() || mBodyEditText.numChars() != 0)
                {
                    SMS.sInstance.getResources().getAlert(103, this).show();
                }
                else
                {
                    hide();
                }
                return true;
            }
        }
        return super.eventWidgetUp(widgetID, theEvent);
    }

    private final void SendMessage()
    {
        SMSTransaction transaction = new SMSTransaction(mAddressTextField.getPhoneNumber(), mBodyEditText.getString());
        
        SMSTaskContainer taskContainer = new SMSTaskContainer();
        taskContainer.SetTask(kTask_DeliverMessage);
        taskContainer.SetPayload(transaction);
            
        SMSTaskSet taskSet = new SMSTaskSet();
        // The set holds this single delivery task and asks for a progress window while the worker
        // thread processes it.
        taskSet.SetShowProgressWindow(true);
        taskSet.AddTask(taskContainer);
            
        mWorkerThread.QueueTaskSet(taskSet);
    }
    
    private final void RefreshCountString()
    {
        // The count comes from SMSEditText.GetCharacterCount and is formatted through string
        // resource 90.
        String numberStr = String.valueOf(mBodyEditText.GetCharacterCount());
        String countStr = StringFormat.fromRsrc(90, numberStr);
        mStatusLabel.setText(countStr);
        mStatusLabel.invalidate();
    }
    
    private final void UpdateSendButton()
    {
        if(mAddressTextField.hasDialableSelection())
        {
            mSendButton.enable();
        }
        else
        {
            mSendButton.disable();
        }
    }

	private final void DebugAddDebugMenuItems(Menu actionMenu)
	{
        actionMenu.addDivider();
        actionMenu.addItem("150 Character Body", SMSCommands.kDebug_CreateBody, 150, null, this);
        actionMenu.addItem("155 Character Body", SMSCommands.kDebug_CreateBody, 155, null, this);
        actionMenu.addItem("160 Character Body", SMSCommands.kDebug_CreateBody, 160, null, this);

        actionMenu.addItem("Show Default Alphabet", SMSCommands.kDebug_CreateDefaultAlphabet, 0, null, this);
	}

    /**
     * Builds a body exactly length characters long when length has three digits. For 150, the text
     * is "150", then 146 loop characters (a space whenever count is a multiple of 10, otherwise
     * 'a' plus count mod 26, so count 1 gives 'b'), then a final period: 3 + 146 + 1 = 150.
     */
    private final void DebugCreateDebugBody(int length)
    {
        String body = new StringBuffer().append("").append(length).toString();

        for(int count = 0; count < length - 4; count++)
        {
            if(count % 10 == 0)
                body = new StringBuffer().append(body).append(' ').toString();
            else
                body = new StringBuffer().append(body).append((char)('a' + (count % 26))).toString();
        }
       
        body = new StringBuffer().append(body).append('.').toString();

        mBodyEditText.setText(body);
    }

    private final void DebugCreateDefaultAlphabet()
    {
        String alphabetString =
                  "@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\0\u00c6\u00e6\u00df\u00c9 !\"#\u00a4%&'()*+,-./0123456789:;<=>?\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0";

        mBodyEditText.setText(alphabetString);
    }

    //Private

    private StaticText          mAddressLabel;
    private DialTextField       mAddressTextField;
    private SMSEditText            mBodyEditText;
    private StaticText          mStatusLabel;
    private Button              mSendButton;
    
    private int mComposeMode;
    private SMSMessageContainer mReferenceMessage;
    
    private SMSWorkerThread mWorkerThread;

    public SMSComposeWindow()
    {
        // The worker-thread singleton is taken at construction, before onDecoded runs, and every
        // send from this window uses it.
        mWorkerThread = SMSWorkerThread.Instance();
    }
}
