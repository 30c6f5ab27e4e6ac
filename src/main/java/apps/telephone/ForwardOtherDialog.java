/*
 * Asks for a phone number to forward one class of calls to, and reports it through the event
 * supplied by the caller. Pressing the bottom button sends that event with the entered number as
 * its argument, then hides the dialog. Showing and hiding also tell Telephone.sMe that a secondary
 * window has opened or closed.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.PhoneNumberTextField;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.StaticText;

class ForwardOtherDialog extends DialogWindow implements Resources, SystemStrings
{
	final static int kEventOK = 0;

	Event				mEvent;
	PhoneNumberTextField	mField;
	
	public void show()
	{
		super.show();
		Telephone.sMe.OnSecondaryWindowShow();
	}
	
	public void hide()
	{
		super.hide();
		Telephone.sMe.OnSecondaryWindowHide();
	}
	
	public boolean receiveEvent(Event ev)
	{
		switch(ev.type)
		{
		case kEventOK:
			{
				String s = mField.getString();
				// An empty field is reported as a null argument rather than an empty string.
				mEvent.argument = (s.length() == 0) ? null : s;
				mEvent.sendToTarget();
				hide();
			}
			return true;
		}
		return super.receiveEvent(ev);
	}
	
	ForwardOtherDialog(int whichCalls, Event ev)
	{
		super(Telephone.sMe.getString(248), 2);
		mEvent = ev;
		
		String labelString = "";
		// Only the values 0 to 3 pick a label; any other value leaves it empty.
		switch(whichCalls)
		{
		case 0:
			labelString = Telephone.sMe.getString(238);
			break;
		case 1:
			labelString = Telephone.sMe.getString(239);
			break;
		case 2:
			labelString = Telephone.sMe.getString(240);
			break;
		case 3:
			labelString = Telephone.sMe.getString(241);
			break;
		}
		
		StaticText label = new StaticText(labelString, Font.findBoldSystemFont());
		addChild(label);
		label.show();
		label.setLeft(10);
		
		mField = new PhoneNumberTextField();
		addChild(mField);
		mField.show();
		mField.setWidth(130);
		setFocusedChild(mField);
		
		// The field is placed right of the label, whose left is 10, before the two are aligned
		// vertically.
		Layout.positionToRight(mField, label, 2);
		mField.setTop(2);
		Layout.alignVertical(label, mField);
		
		addBottomFrameButton(Strings.get(-9071), kEventOK, 0, null, 2);
		snapToChildren(5, 5, 5, 5);
	}
}
