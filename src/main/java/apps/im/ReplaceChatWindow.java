/*
 * Dialog shown when a new chat needs a slot: it lists existing chats in a popup and asks which one
 * to replace with the new chat. Picking an entry records its index. Yes or the back key sends
 * event 46 to the app with the show flag, the chosen index and the new chat. Cancel sends event 61
 * with the new buddy's name and drops the new chat.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

import java.util.Vector;

public class ReplaceChatWindow extends DialogWindow implements IMResources, IMCommands {
    private static IM mApp;
	static final int	kCmd_Yes = 0;
	static final int	kCmd_Name = 1;
	static final int	kCmd_Cancel = 99;
    
	PopupMenu			mNameMenu;
	Button				mYesButton;
	MessengerScreen		mReplacementChat;
	boolean				mShowFlag;
	/**
	 * Index into the names vector of the chat to replace; it stays 0, the first entry, when
	 * nothing is picked.
	 */
	int					mNameIndex;

	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case kCmd_Yes:
				// The boolean show flag is encoded as 1 or 0 in the event.
				sendEventToWindow(new Event(mApp, 46, mShowFlag ? 1 : 0, mNameIndex, mReplacementChat));
				break;
			case kCmd_Name:
				mNameIndex = event.data;
				break;
			case kCmd_Cancel:
				sendEventToWindow(new Event(mApp, 61, 0, 0, mReplacementChat.Buddy().Name()));
				mReplacementChat = null;
				break;
		}
		return super.receiveEvent(event);
	}
	
    private final void initFields()
    {
        mNameIndex            = 0;
    }
    
	ReplaceChatWindow( IM app, Vector names, MessengerScreen newChat, boolean show )
	{
		super(true);
        initFields();
        mApp = app;
		setTitle(mApp.getString(207));
		mReplacementChat = newChat;
		mShowFlag = show;
		StaticTextBox	text = new StaticTextBox();
		text.setHasBorder(false);
		text.setAutoResize(false);
		text.setWidth(200);
		text.setHeight(50);
		// The prompt names the first listed chat, which is also the default selection.
		text.setText(StringFormat.fromRsrc(252,
											   ((MessengerScreen)names.elementAt(0)).Buddy().DisplayName(), mReplacementChat.Buddy().DisplayName()));
		addChild(text);
		text.show();

		mNameMenu = new PopupMenu("");
		if (names != null && names.size() > 0)
		{
			int size = names.size();
			for (int i = 0; i < size; i++)
			{
				MessengerScreen name = (MessengerScreen)names.elementAt(i);
				mNameMenu.addItem(name.Buddy().DisplayName(), kCmd_Name, i, null, this);
			}
		}
		Layout.positionBelow(	mNameMenu, text, 5 );
		mNameMenu.setWidth(120);
		addChild(mNameMenu);
		mNameMenu.show();
		mYesButton = Button.makeDoneButton(this, kCmd_Yes);
		mYesButton.setTitle(mApp.getString(126));
		mYesButton.setEvent(this, kCmd_Yes, 0, 0, null);
		mYesButton.setTop(mNameMenu.getTop());
		mYesButton.setRight(200);
		addChild(mYesButton);
		// Back is mapped to Yes, so dismissing with back replaces the default or picked chat
		// rather than cancelling.
		setBackEvent(new Event(this, kCmd_Yes, 0, 0, null));
		mYesButton.show();
		setCancelButtonEvent(new Event(this, kCmd_Cancel, 0, 0, null));
		snapToChildren(5, 5, 5, 5);
		centerOnScreen();
		setFocusedChild(mYesButton);
	}
}/* class ReplaceChatWindow */
