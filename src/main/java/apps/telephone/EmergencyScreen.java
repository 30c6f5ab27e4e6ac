package apps.telephone;

import danger.app.Event;
import danger.sleep.Sleep;
import danger.sleep.SleepBaseWindow;
import danger.system.SysApp;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

/**
 * Lists emergency numbers; choosing one dials it through an EmergencyDialScreen and hides this
 * window. blocksChooser always returns true while it is shown.
 */
class EmergencyScreen extends SleepBaseWindow implements Resources
{
	final static int kLeftMargin			= 6;
	final static int kRightMargin			= 6;
	final static int kGroupboxLeftMargin	= 6;
	final static int kGroupboxTopMargin		= 6;
	final static int kGroupboxRightMargin	= 6;
	final static int kGroupboxBottomMargin	= 4;
	final static int kDialEmergencyNumber	= 100;
	final static int kPrivacyLockedMode		= 0;
	final static int kWaitingForActivationMode	= 1;
	
	TheListView mListView;
	ScrollView mView;
	Event mCallbackEvent;
	EmergencyDialScreen mDialScreen;

	void Layout ()
	{
		int totalWidth	= getWidth ();
		int totalHeight = getHeight ();
		// Example: width 240 gives containerWidth 240 - 6 - 6 = 228 and contentsWidth 228 - 6 - 6
		// = 216.
		int containerWidth	= (totalWidth - kLeftMargin - kRightMargin);
		int contentsWidth	= (containerWidth - kGroupboxLeftMargin - kGroupboxRightMargin);
		
		/* Create the ScrollView that holds the contents of the screen.
		*/
		mView = new ScrollView ();
		mView.setPosition (0, 0);
		mView.setActualSize (totalWidth, totalHeight);
		addChild (mView);
		mView.show ();
		
		/* Make it our focused child.
		*/
		setFocusedChild (mView);
		
		/* Add a graphic icon that sits above the following text.
		*/
		ImageView im;
		{
			im = new ImageView (PhoneBitmaps.Get (74));
			im.setPosition (0, 0);
			mView.addChild (im);
			im.show ();
		}

		/* Create the potentially multi-line GroupBox...
		 * that contains the multi-line string (with text instructions) and
		 * a ListView containing emergency numbers.
		 */
		TheGroupBox pgrp;
		{
			pgrp = new TheGroupBox ();
			Layout.positionBelow (pgrp, im, 3);
			pgrp.setLeft (kLeftMargin);
			pgrp.setWidth (containerWidth);
			pgrp.setHasBorder (false);
			pgrp.setBackgroundColor (mStyle.getFrameColor (true, false));
			mView.addChild (pgrp);
			pgrp.show ();
		}
		
		/* Add a MULTI LINE block of descriptive body text.
		 */
		StaticTextBox stb;
		{
			stb = new StaticTextBox ("");
			stb.setPosition (kGroupboxLeftMargin, 0);
			stb.setWidth (contentsWidth);
			stb.setAcceptFocus (false);
			stb.setHasBorder (false);
			stb.setBackgroundColor (mStyle.getFrameColor (true, false));
			stb.setFont (sFont);
			stb.setAutoResize (true);
			String str = Telephone.sMe.getString (254);
			stb.setText (str);
			pgrp.addChild (stb);
			stb.show ();
		}
	
		/* Add a ListView beneath the descriptive body text.
   		 */
		{
			mListView = new TheListView ();
			Layout.positionBelow (mListView, stb, 4);
			// The list is inset 2 * 6 = 12 inside the group box and narrowed by the same 12, e.g.
			// 216 - 12 = 204.
			mListView.setLeft (2 * kGroupboxLeftMargin);
			mListView.setWidth (contentsWidth - 2 * kGroupboxLeftMargin);
			mListView.setFont (sBoldFont);
			mListView.setAcceptFocus (true);
			mListView.setHasBorder (true);
			InitListView ();
			pgrp.addChild (mListView);
			mListView.show ();
		}
		
		/* Now snap the groupbox container around its contents
		 * (the text and the list).
		*/
		pgrp.snapToChildren (
			   	kGroupboxLeftMargin,
			   	kGroupboxTopMargin,
				kGroupboxRightMargin,
				kGroupboxBottomMargin);
		pgrp.setAutoResize (true);

		/* Give the groupbox container the focus, and within it
		 * the list of numbers.
		*/
		mView.setFocusedChild (pgrp);
		pgrp.setFocusedChild (mListView);
	}
	
	/**
	 * Fills the list from string array 257, whose entries have the form "number;description".
	 * "911;Emergency" becomes the row "911 - Emergency", with "911" as the item argument. A null
	 * array leaves the list empty.
	 */
	void InitListView ()
	{
		// Auto-resize is off while items are added and turned back on afterwards, so the list
		// sizes itself to the final set of items.
		mListView.autoResize (false);
		mListView.removeAllItems ();
		
	    final String[] slist = Telephone.sMe.getStringArray (257);
		for (int i = 0; ((slist != null) && (i < slist.length)); i++)
		{
			final int semiColonIndex = slist[i].indexOf (';');
			// Skips entries with no semicolon, with an empty number (semicolon first), or with
			// nothing after the semicolon.
			if ((semiColonIndex > 0) && ((slist[i].length ()) > (semiColonIndex + 1)))
			{
				final String phoneNumber  = slist[i].substring (0, semiColonIndex);
				final String descriptive  = ((slist[i].substring (semiColonIndex + 1)));
				final String fullstring   = (phoneNumber + " - " + descriptive);

		   		/* THE ONLY PLACE the number is referenced is in the notifyObject itself.
		   		*/
				mListView.addItem (fullstring, this, kDialEmergencyNumber, 0, phoneNumber);
			}
		}
		
		mListView.autoResize (true);
	}

	/**
	 * The dial screen is created on first use and then reused. It always keeps the callback event
	 * this window was built with.
	 */
	void EmergencyDial (String number)
	{
		if (null == mDialScreen)
			mDialScreen = new EmergencyDialScreen (mCallbackEvent);

		mDialScreen.DialNumber (number);
	}

	public boolean blocksChooser ()
	{
		return true;
	}

	public void paint (Pen screen)
	{
		super.paint (screen);
		
		// add nothing
	}

	public boolean receiveEvent (Event ev)
	{
		switch (ev.type)
		{
		case kDialEmergencyNumber:
			{
				// The argument is the number string attached to the item in InitListView.
				final String phoneNumber = (String) ev.argument;
				EmergencyDial (phoneNumber);
				this.hide();
			}
			return true;
		}
		return super.receiveEvent (ev);
	}

	public boolean eventWidgetUp (int widgetID, Event ev)
	{
		switch (widgetID)
		{
			case -9:
				/* Pop up the notification window.
				*/
				NotificationManager.notify (1879048194);
				return true;

			case -3:
				// Hides first, then returns to lock mode if the device is locked, and only then
				// fires the callback, if there is one.
				this.hide ();
				// Return to locked screen if we launched w a locked screen
				if (Sleep.isDeviceLocked ())
					SysApp.enterLockMode ();
				if (mCallbackEvent != null)
					mCallbackEvent.sendToTarget ();
				return true;
		}
		
		return super.eventWidgetUp (widgetID, ev);
	}

	public void hide ()
	{
		super.hide ();
	}

	public EmergencyScreen ()
	{
		this (null);
	}

	/**
	 * The callback may be null; the no-argument constructor passes null. recalcSize runs before
	 * Layout because Layout sizes everything from getWidth and getHeight.
	 */
	public EmergencyScreen (Event callbackAfterDialing)
	{
		mCallbackEvent = callbackAfterDialing;
		recalcSize ();
		
		Layout ();
	}
}
