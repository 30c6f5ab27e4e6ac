/*
 * Dialog that lets the user pick saved screen names from a popup and queue them for removal,
 * applying the removals only when Done is pressed. Remove moves the selected name from the popup
 * into a pending list. Done deletes each pending name from the preferences; if a name matches the
 * logon window's screen-name field, it also clears that field and the password and disables
 * sign-on. The back event is mapped to Done, so leaving the dialog with back also applies the
 * queue.
 */
package apps.im;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

import java.util.Vector;

class RemoveNamesWindow extends DialogWindow implements IMResources, SystemStrings 
{
    private static IM mApp;
    
	static final int kCmd_Remove	= 0;
	static final int kCmd_Done		= 1;
	static final int kCmd_Name		= 2;

    StaticText	mTextBox;
    PopupMenu   mNameMenu;
    Button		mRemoveButton;
    Button		mDoneButton;
    /**
     * Holds names taken out of the popup but not yet deleted from preferences; it is read only on
     * Done.
     */
    Vector mNamesToRemove;
	
	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
			case kCmd_Remove:
				{
					String name = mNameMenu.getItemText(mNameMenu.getValue());
					mNamesToRemove.addElement(name);
					mNameMenu.removeItem(mNameMenu.getValue());
					// The selection resets to the first remaining item, so it stays within the
					// shortened list.
					mNameMenu.setValue(0);
					// Once the popup is empty, both controls are disabled and focus moves to Done,
					// as in the constructor's empty case.
					if (mNameMenu.itemCount() == 0)
					{
						mNameMenu.disable();
						mRemoveButton.disable();
						setFocusedChild(mDoneButton);
					}
					invalidate();
				}
				return true;
			case kCmd_Done:
				{
					int size = mNamesToRemove.size();
					for (int i = 0; i < size; i++)
					{
						String name = (String)mNamesToRemove.elementAt(i);
						// The comparison ignores case, so a saved name typed with different
						// capitals still clears the logon fields.
						if (name.equalsIgnoreCase(IM.mLogonWindow.mScreenNameField.getString()))
						{
							IM.mLogonWindow.mScreenNameField.clear();
							IM.mLogonWindow.mPasswordField.clear();
							IM.mLogonWindow.mSignOnButton.disable();
							IM.mLogonWindow.invalidate();
						}
						IMPrefs.RemoveUserName(name);
					}
					hide();
				}
				// Unlike Remove, Done falls through to the base class after hiding the dialog.
				break;
		}
		return super.receiveEvent(event);
	}
	
	RemoveNamesWindow(IM app)
	{
		super(app.getString(139));
		mApp = app;
		String names[] = IMPrefs.GetUserNames();
		mNamesToRemove = new Vector();
		mTextBox = new StaticText(mApp.getString(140));
		mTextBox.setTop(10);
		mTextBox.setLeft(10);
		mTextBox.setWidth(200);
		addChild(mTextBox);
		mTextBox.show();
		// With no saved names the popup is built empty, and the code at the end of the constructor
		// disables it.
		if (names != null && names.length > 0)
		{
			mNameMenu = new PopupMenu(names[0]);
			for (int i = 0; i < names.length; i++)
			{
				mNameMenu.addItem(names[i], kCmd_Name, i, null, this);
			}
		}
		else
			mNameMenu = new PopupMenu("");
		mNameMenu.setLeft(mTextBox.getLeft()+10);
		mNameMenu.setTop(mTextBox.getTop()+15);
		mNameMenu.setWidth(120);
		addChild(mNameMenu);
		mNameMenu.show();
		StaticTextBox otherText = new StaticTextBox();
		otherText.setHasBorder(false);
		otherText.setAutoResize(false);
		otherText.setLeft(mNameMenu.getLeft());
		otherText.setTop(mTextBox.getTop()+40);
		otherText.setWidth(200);
		otherText.setHeight(50);
		otherText.setText(mApp.getString(138));
		addChild(otherText);
		otherText.show();
		mRemoveButton = new Button(Strings.get(-9228));
		mRemoveButton.setEvent(this, kCmd_Remove, 0, 0, null);
		mRemoveButton.setTop(mNameMenu.getTop());
		mRemoveButton.setLeft(150);
		addChild(mRemoveButton);
		mRemoveButton.show();
		mDoneButton = Button.makeDoneButton(this, kCmd_Done);
		mDoneButton.setWidth(mRemoveButton.getWidth());
		mDoneButton.setTop(otherText.getTop()+30);
		mDoneButton.setLeft(mRemoveButton.getLeft()+10);
		addChild(mDoneButton);
		mDoneButton.show();
		setBackEvent(new Event(this, kCmd_Done, 0, 0, null));
		snapToChildren(5, 5, 5, 5);
		centerOnScreen();
		if (mNameMenu.itemCount() == 0)
		{
			mNameMenu.disable();
			mRemoveButton.disable();
			setFocusedChild(mDoneButton);
		}
		else
			setFocusedChild(mRemoveButton);
	}
}
