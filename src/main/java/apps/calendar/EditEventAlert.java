package apps.calendar;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.util.format.StringFormat;

/*
apps.calendar.EditEventAlert

An alert that asks if you want to modify just this event, or the whole series

Upon selection, sends the event for the selected option to the listener

*/
public class EditEventAlert extends DialogWindow
implements CalendarEvents, Resources
	{

//
// constants
//

	static final int kEvent_JustThisEvent =  10000;
	/**
	 * The three codes are consecutive, so receiveEvent maps them to 0, 1 and 2 by subtraction.
	 */
	static final int kEvent_SeriesOnward =   10001;
	static final int kEvent_EntireSeries =   10002;


//
// formal members
//

	// event type forwarded to the listener
	int mEventType;
	int mEventTypeCancel;

	// event being edited, passed on to the listener
	EventRecord mEvent;

	// message inserted into the dialog texts
	String mMessage;

	// caller - gets the selected dialog option plus event data
	Listener mListener;


//
// Alert Methods
//

	public final void Layout()
					{
		// Layout reads mEvent, so it must run after the constructor.
		ImageView premius = new ImageView(ResourceDatabase.getSysBitmap(-1428));

		addChild(premius);
		premius.show();

		// one button per option
		int[] msgIds = new int[]{55, 56, 57};
		// Pairs with msgIds by index.
		int[] subIds = new int[]{kEvent_JustThisEvent, kEvent_SeriesOnward, kEvent_EntireSeries};

		Button lastLayout = null;
		Button editButton;
		Button firstButton = null;
		int v = msgIds.length;
		for (int i = 0; i < v; ++i)
							{
			// the onward option only applies to events with a root event
			if (subIds[i] == kEvent_SeriesOnward &&
				mEvent.mRootEvent == null)
				continue;

			// button text is parameterized by the message
			editButton = new Button(StringFormat.fromRsrc(msgIds[i], mMessage));
			addChild(editButton);
			editButton.setEvent(this, subIds[i]);

			// Index 0 is never skipped, so lastLayout is set whenever i is above 0, even if the
			// onward option was left out.
			if (i > 0)
				Layout.positionBelow(editButton, lastLayout, premius.getLeft() + premius.getWidth() + 4, 3);
			else
				{
				Layout.positionToRight(editButton, premius, 4);
				firstButton = editButton;
				}
			lastLayout = editButton;
			editButton.show();
			}

		snapToChildren(4, 6, 2, 4);
		centerOnScreen();
		setFocusedChild(firstButton);
		}

	public void SetCancelEvent(int nuKey)
		{
		mEventTypeCancel = nuKey;
		}

	public boolean receiveEvent(Event event)
		{
		int type = event.type;
		switch (type)
		{
		case kEvent_SeriesOnward:
		case kEvent_EntireSeries:
		case kEvent_JustThisEvent:
			// With no listener the choice goes to the superclass and the dialog stays open.
			if (mListener == null)
				break;

			// store which option was chosen in data
			int selCase = type - kEvent_JustThisEvent;
			event.data = selCase;
			// The listener gets mEventType with the choice and the edited event.
			Event saveEvent = new Event(mListener, mEventType, 0,
				selCase, mEvent);
			// send the event and bail
			sendEventToWindow(saveEvent);
			hide();
			return true;
		}
		return super.receiveEvent(event);
		}

	public final EventRecord GetEvent()
		{
		return mEvent;
		}


	//
	// Public interface - used by other classes
	//

	// tell us about a listener to send caller events to
	public void setListener(Listener clientList)
		{ mListener = clientList; }


//
// Initialise stuff
//

	// event to edit, message for the texts and event type sent to the listener
	public EditEventAlert(EventRecord createEvent, String message, int callerId)
		{
		// The title is resource 54 formatted with the message.
		super(StringFormat.fromRsrc(54, message),
		null, 0, true);

		mMessage = message;
		mEventType = callerId;

		mEvent = createEvent;
		}
	}
