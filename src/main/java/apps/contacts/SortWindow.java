/*
 * Shows a small dialog with two popups, the name to sort by (first or last) and the direction (A
 * to Z or Z to A), plus a Done button. The caller passes the starting popup values, an event type
 * and a listener. When Done is pressed or the matching key event arrives, HandleDone sends one
 * Event of that type to the listener carrying both selections, then hides the dialog.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;

class SortWindow extends DialogWindow implements Resources, ContactCommands, SystemStrings
{
	PopupMenu mSortByPopup;
	PopupMenu mSortOrderPopup;

	Listener mListener;
	int mEventType;

	public boolean receiveEvent(danger.app.Event ev)
	{
		switch (ev.type)
		{

		// Type -10 goes to the base dialog first. Only if the base leaves it unhandled and ev.what
		// is -3 is it treated as Done.
		case -10:
			if (!super.receiveEvent(ev))
			{
				switch (ev.what)
				{
				case -3:
					HandleDone();
					return true;
				default:
					return false;
				}
			}
			else
				return true;

		// 24 is the event the Done button is created with in the constructor.
		case 24:
			HandleDone();
			break;	

		default:
			return super.receiveEvent(ev);
		}
		return true;
	}

	final void HandleDone()
	{
		// The order value comes before the sort-by value, the reverse of the constructor's
		// parameter order, so receivers must read them in this order.
		sendEventToWindow(new Event(
			mListener,
			mEventType,
			mSortOrderPopup.getValue(),
			mSortByPopup.getValue(),
			null));

		hide();
	}

	public SortWindow(int sortByValue, int sortOrderValue, int eventToSend, Listener destListener)
	{
		super(Contacts.GetAppString( kStr_SortWindowTitle ));

		StaticText label;

		Font.findBoldSystemFont();

		int width = 230;
		int height = 120;

		mEventType = eventToSend;
		mListener = destListener;

		// The size is set before the content rect is read, because every control is placed from
		// that rect.
		setSize( width, height );

		Rect windowRect = getContentRect();

		int left, top;

		left = windowRect.left;
		top = windowRect.top;

		centerOnScreen();

		//
		// Create the controls
		//

		//
		// Sort By Popup
		//

		label = new StaticText( Contacts.GetAppString( kStr_SortByLabel ));
		label.setFont(Contacts.mBoldFont);

		label.setPosition(left + 6, top + 5);
		addChild(label);
		label.show();

		View anchor = label;
		PopupMenu m;

		m = new PopupMenu("");

		Layout.positionToRight(m, label, label.getTop() - 2, 2);

		// Widens the popup by the bold-font width of its first choice.
		m.setWidth(
			m.getWidth()
			+ Contacts.mBoldFont.getWidth( Contacts.GetAppString( kStr_FirstName )));

		m.addItem(Contacts.GetAppString( kStr_FirstName ));
		m.addItem(Contacts.GetAppString( kStr_LastName ));
		m.setValue(sortByValue);
		addChild(m);
		m.show();

		mSortByPopup = m;

		//
		// Sort Order Popup
		//

		label = new StaticText( Contacts.GetAppString( kStr_SortOrderLabel ));
		label.setFont(Contacts.mBoldFont);

		// The x offset right-aligns the second label with the first. A 70-wide first label at x 6
		// and a 50-wide second label give x 26, so both end at 76.
		Layout.positionBelow(
			(View)label, anchor, anchor.getLeft() + (anchor.getWidth() - label.getWidth()), 7);

		addChild(label);
		label.show();

		m = new PopupMenu("");

		Layout.positionToRight(m, label, label.getTop() - 2, 2);

		m.setWidth(
			m.getWidth()
			+ Contacts.mBoldFont.getWidth( Contacts.GetAppString( kStr_AtoZ )));

		m.addItem(Contacts.GetAppString( kStr_AtoZ ));
		m.addItem(Contacts.GetAppString( kStr_ZtoA ));
		m.setValue(sortOrderValue);
		addChild(m);
		m.show();

		mSortOrderPopup = m;

		//
		// Instruction text
		//
		StaticTextBox text = new StaticTextBox();
		text.setHasBorder(false);
		Layout.positionBelow(text, m, 6);
		text.setSize(windowRect.getWidth() - 8, 38);
		text.setText(Contacts.GetAppString( kStr_SortMessage ));
		addChild(text);
		Layout.centerHorizontal(text);
		text.show();

		//
		// DoneButton
		//
		anchor = Button.makeDoneButton(this, 24);
		// Places the button in the bottom-right corner of the content area with a 4-pixel margin.
		anchor.setPosition(
			windowRect.left + (windowRect.getWidth() - anchor.getWidth() - 4),
			windowRect.top+ (windowRect.getHeight() - anchor.getHeight() - 4));
		addChild(anchor);
		anchor.show();

		setFocusedChild(mSortByPopup);
}
}
