/*
 * Shows the phone's call log as a scrolling list, two text lines per call, and lets the user
 * redial, change the view filter, clear the log and manage speed dial entries from the action
 * menu. The scroll list calls back into this window for row height, row count, painting and
 * selection. Every row index is read from the end of mVisibleEntries, so row 0 shows the vector's
 * last element. Update() swaps mVisibleEntries for the vector that matches mFilterMode, and
 * call-log change events make it run again.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.system.Bitmaps;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.util.StringUtils;

import java.util.Vector;

class CallLogWindow extends ScreenWindow
    implements ScrollListDelegate, Resources, ResourceIDs, TelephoneEvents {

	/**
	 * Each row holds two lines of bold system text, so the height is twice the bold font's ascent
	 * plus descent.
	 */
	public int GetElementHeight() { return (Font.findBoldSystemFont().getAscent() + Font.findBoldSystemFont().getDescent()) * 2; }
	public int GetCountElements() { return mVisibleEntries.size(); }

	/**
	 * The filter mode picks the message. The starting value of -1 and kEventFilterAll both fall to
	 * the default text.
	 */
	public void PaintEmptyContent(Pen pen, int left, int top, int right, int bottom) {
		String pszMessage;

		switch (mFilterMode) {
			case kEventFilterIncoming:
				pszMessage = Telephone.sMe.getString(185);
				break;
			case kEventFilterOutgoing:
				pszMessage = Telephone.sMe.getString(186);
				break;
			case kEventFilterMissed:
				pszMessage = Telephone.sMe.getString(187);
				break;
			default:
				pszMessage = Telephone.sMe.getString(188);
				break;
		}

		Font font = Font.findBoldSystemFont();
		pen.setColor(mStyle.getTextColor(true, false));
		pen.setFont(font);
		// Centers the text in the given width and height, e.g. a width of 200 and text 80 wide
		// gives x = 60.
		pen.drawText((right - left - font.getWidth(pszMessage)) / 2, (bottom - top - font.getAscent()) / 2, pszMessage);
	}

	/**
	 * Draws the call's direction icon, then a top line with the name or number (and, unless the
	 * call was missed, its duration on the right), then a bottom line with the start time on the
	 * right and, for known contacts, the number and its label.
	 */
	public void PaintListElement (Pen pen, final int left, final int top, final int right, final int bottom, final int nIndex, boolean bInverted) {
		final int w = right - left;
		final int h = bottom - top;
		// Rows are shown in reverse storage order. With 5 entries, row 0 reads element 4 and row 4
		// reads element 0.
		CallInfo info = (CallInfo)mVisibleEntries.elementAt(mVisibleEntries.size() - nIndex - 1);
		Font fontPrimary = Font.findBoldSystemFont();
		Font fontSecondary = Font.findSystemFont();
		Font fontBold = Font.findBoldSystemFont();
		// Text starts just past the widest icon, the missed-call bitmap, with 6 pixels to spare.
		// All rows therefore line up whatever icon they show.
		final int mTextStart = 6 + PhoneBitmaps.Get(5).getWidth();

		int primHeight = fontPrimary.getAscent();
		int secondHeight = h - fontPrimary.getDescent();

		if (bInverted) {
			pen.setColor(mStyle.getColor(30));
			pen.fillRoundRect(left, top, right, bottom, 2, 2);
		}

		int firstLineColor = mStyle.getLabelColor(true, bInverted);
		int secondLineColor = mStyle.getLabelColor(true, bInverted);
		int subColor = mStyle.getLabelColor(false, false);
		int maxNameW = 0;
		Bitmap bmp;

		// Select the appropriate icon.
		boolean bIsMissed = false;

		// Call state 5 on an incoming call selects the missed icon. Any other incoming call gets
		// the incoming icon, and all other calls get the outgoing icon.
		if (info.IsIncoming() && info.mCallState == 5) {
			bmp = PhoneBitmaps.Get(5);
			bIsMissed = true;
		} else if (info.IsIncoming()) {
			bmp = PhoneBitmaps.Get(3);
		} else {
			bmp = PhoneBitmaps.Get(4);
		}

		pen.drawBitmap(3, (h - bmp.getHeight()) / 2, bmp);

		// Just style up strings to be displayed.  Their sizes will be used later.
		String durationString;
		String primaryString;
		int duration_w;

		// The duration is drawn only for calls not in state 5. The space left for the name is the
		// row width minus the duration, kTopLinePad and the text start. For example, w=200,
		// duration 30 and an icon 10 wide (text start 16) leave 200-30-50-16 = 104.
		if (info.mCallState != 5) {
			durationString = info.GetDurationAsString();
			duration_w = fontSecondary.getWidth(durationString);
			pen.setFont(fontSecondary);
			pen.setColor(secondLineColor);
			pen.drawText(w - duration_w, primHeight, durationString);
			maxNameW = w - duration_w - kTopLinePad - mTextStart;
			if (maxNameW < 0) {
				maxNameW = 0; /* Just to be safe! */
			}
		} else {
			// A state-5 call has no duration, so the name gets the whole width minus kTopLinePad
			// and the text start.
			maxNameW = w - kTopLinePad - mTextStart;
		}

		pen.setFont(fontPrimary);
		pen.setColor(firstLineColor);

		// For the top line, the voicemail tag comes first, then the contact name, then the
		// formatted number, then a stock string. Only the voicemail tag is drawn without
		// truncation to maxNameW.
		if (info.mIsVoiceMail) {
			primaryString = Telephone.sMe.GetVMAlphaTag();
			pen.drawText(mTextStart, primHeight, primaryString);
		} else {
			if (info.mEntryName != null) {
				// Superceedes any number info.
				primaryString = StringUtils.truncate(info.mEntryName, maxNameW, fontPrimary, 2);
				pen.drawText(mTextStart, primHeight, primaryString);
			} else if (info.mPhoneNumber != null) {
				primaryString = StringUtils.truncate(PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber), maxNameW, fontPrimary, 2);
				pen.drawText(mTextStart, primHeight, primaryString);
			} else {
				primaryString = StringUtils.truncate(Telephone.sMe.getString(97), maxNameW, fontPrimary, 2);
				pen.drawText(mTextStart, primHeight, primaryString);
			}
		}

		// Paint the second line.
		pen.setFont(fontSecondary);
		pen.setColor(secondLineColor);
		String timeStampString = FormatDateString(info.mCallStart);
		int timeStamp_w = fontSecondary.getWidth(timeStampString);
		pen.drawText(w - timeStamp_w, secondHeight, timeStampString);

		// The number and its label appear on the bottom line only when the call matched a named
		// contact that has a label.
		if (info.mEntryName != null && info.mEntryLabel != null) {
			/* Strings to be displayed */
			String secondaryString = PhoneNumberFormatter.formatPhoneNumber(info.mPhoneNumber);
			String labelString = info.mEntryLabel;
			/* Number followed by the label if both fit, otherwise the truncated number alone. */
			if (fontSecondary.getWidth(secondaryString) + kBottomFieldPad + fontBold.getWidth(labelString) + kBottomFieldPad < (w - timeStamp_w) - mTextStart) {
				pen.setFont(fontSecondary);
				pen.setColor(secondLineColor);
				pen.drawText(mTextStart, secondHeight, secondaryString);
				pen.setFont(fontBold);
				pen.setColor(subColor);
				pen.drawText(mTextStart + fontSecondary.getWidth(secondaryString) + kBottomFieldPad, secondHeight, labelString);
			} else {
				pen.setFont(fontSecondary);
				pen.setColor(secondLineColor);
				// The truncated number may use the space left of the timestamp minus one pad.
				int actualW = (w - timeStamp_w) - kBottomFieldPad - mTextStart;
				pen.drawText(mTextStart, secondHeight, StringUtils.truncate(secondaryString, actualW, fontSecondary, 2));
			}
		}
	}

	/**
	 * Pixel gaps used when laying out a row.
	 */
	static final int kBottomFieldPad = 7;
	static final int kFieldPad = 14;
	static final int kBitmapPad = 3;
	static final int kTopLinePad = 50;

	/**
	 * These values serve as menu and event types. The four filter values are also stored directly
	 * in mFilterMode.
	 */
	static final int kEventCallAgain = 0;
	static final int kEventCallInfoChanged = 1;
	static final int kEventCalenderAnnotate = 2;
	static final int kEventFilterAll = 3;
	static final int kEventFilterIncoming = 4;
	static final int kEventFilterOutgoing = 5;
	static final int kEventFilterMissed = 6;
	static final int kEventClear = 7;
	static final int kEventCallLogChanged = 8;
	static final int kEventSpeedDial = 9;
	static final int kEventEditSpeedDial = 10;

	ScrollList mScrollList;

	CallLog mCallLog;	/* For easy access! */
	/**
	 * The call-log vector the list shows, read back to front. Update() replaces it.
	 */
	Vector mVisibleEntries;
	/**
	 * Holds one of the kEventFilter values, or -1 before any filter is chosen. Both -1 and
	 * kEventFilterAll show every call.
	 */
	int mFilterMode;

	// method ElementSelected
	public void ElementSelected (int nSelectedIndex) {
		// The entry is found from the scroll list's current selection, with the same reverse
		// indexing used for painting.
		CallInfo info = (CallInfo)mVisibleEntries.elementAt(mVisibleEntries.size() - mScrollList.GetSelected() - 1);
		
		// Dialing hands the number to the phone window and closes the log. An entry with no number
		// only posts a notification.
		if (info.mPhoneNumber != null) {
			Telephone.sMe.mPhoneWindow.DialPhoneNumber(info.mPhoneNumber);
			hide();
		} else {
			// No number to dial: show a notification instead.
			NotificationManager.notify(1879048194);
		}
	}

    public void show() {
    	super.show();
    	Telephone.sMe.OnSecondaryWindowShow();
    }

	public void hide() {
		// Stops call-log change events, which the constructor registers for, before the window
		// goes away.
		PhoneController.GetPhoneController().UnregisterForCallLogChangedEvent(this);
		super.hide();
    	Telephone.sMe.OnSecondaryWindowHide();
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case kEventCallInfoChanged: {
				// invalidate, the currently selected callinfo data has changed, behind my back.
				this.invalidate();
				return true;
	 		}

 		 	case kEventCallLogChanged: {
				// If the state of the calllog has changed, then update the visible list.
				Update();
				return true;
			}
			
	 		case kEventFilterAll:
 		 	case kEventFilterIncoming:
 		 	case kEventFilterOutgoing:
 		 	// The event type is itself the new filter mode, so the menu items need no mapping
 		 	// table.
 		 	case kEventFilterMissed: {
 		 		mFilterMode = e.type;
				Update();
				return true;
			}

			case kEventCallAgain: {
				CallInfo selectedInfo = GetSelectedItemInfo();
				selectedInfo.CallAgain();
				hide();
				return true;
			}
			
			case kEventClear: {
				// Clearing asks first. The alert's replies come back as events 32769 and 32770.
				Telephone.sMe.showAlert(263, this);
				return true;
			}

            case 32769: {
                ((AlertWindow)e.argument).hide();
                return true;
            }

			// Clears the shared call log, then rebuilds the visible list.
			case 32770: {
				CallLog.GetCallLog().ClearCallLog();
				Update();
				return true;
			}

			case kEventSpeedDial: {
				// With no selected call, the dialog opens without a call to prefill from.
				final CallInfo ci = GetSelectedItemInfo();
				SpeedDialDialog sdd;
				
				if (ci != null) {
					sdd = new SpeedDialDialog(ci);
				} else {
					sdd = new SpeedDialDialog();
				}
				
				sdd.centerOnScreen();
				sdd.show();
				return true;
			}

			case kEventEditSpeedDial: {
				final CallInfo ci = GetSelectedItemInfo();
				// A speed dial entry is looked up only for a selected call with a number. Without
				// one, nothing opens.
				final SpeedDialInfo sdi = (ci != null && ci.mPhoneNumber != null) ? SpeedDialInfo.FindByNumber(ci.mPhoneNumber) : null;
				
				if (sdi != null) {
					SpeedDialDialog sdd = new SpeedDialDialog(sdi);
					sdd.centerOnScreen();
					sdd.show();
				}
				
				return true;
			}
		}
		return super.receiveEvent(e);
	}

	public boolean eventWidgetUp(int id, Event e) {
		switch (id) {
			case -3: {
				hide();
				return true;
			}
		}
		return super.eventWidgetUp(id, e);
	}

    /**
     * Rebuilds the action menu from scratch each time, so every item's label and enabled state
     * reflect the current selection, filter and call state.
     */
    public void adjustActionMenuState() {
		Menu actions = getActionMenu();
		actions.removeAllItems();
		CallInfo ci = GetSelectedItemInfo();

		// Redial is offered only when the selected call has a number. It is disabled while any
		// call is in progress, and outgoing and incoming calls use different labels.
		if (ci != null && ci.mPhoneNumber != null) {
			if (ci.IsOutgoing()) {
				MenuItem menuItem = actions.addItem(Telephone.sMe.getString(168), kEventCallAgain, 0, null, this);
				menuItem.setShortcut('P');
				if (PhoneController.GetPhoneController().GetCountInProgressCalls() > 0) {
					menuItem.disable();
				}
			} else { // must be incoming
				MenuItem menuItem = actions.addItem(Telephone.sMe.getString(176), kEventCallAgain, 0, null, this);
				if (PhoneController.GetPhoneController().GetCountInProgressCalls() > 0) {
					menuItem.disable();
				}
			}
		} else {
			MenuItem menuItem = actions.addItem(Telephone.sMe.getString(168), kEventCallAgain, 0, null, this);
			menuItem.disable();
			menuItem.setShortcut('P');
		}

		actions.addDivider();

		// With a non-voicemail number, a matched contact gets the edit item and an unknown number
		// gets the add-contact item. In every other case the edit item shows disabled.
		if (ci != null && ci.mPhoneNumber != null && ci.mIsVoiceMail == false) {
			if (ci.HasContactInfo()) {
				MenuItem menuItem = actions.addItem(Telephone.sMe.getString(178), 4, 0, ci.mPhoneNumber, Telephone.sMe);
				menuItem.setShortcut('E');
			} else {
				MenuItem menuItem = actions.addItem(Telephone.sMe.getString(177), 6, 0 /* menu item flags */, ci /* Object extra */, Telephone.sMe);
				menuItem.setShortcut('@');
				menuItem.setIcon(Bitmaps.get(-3000));
			}
		} else {
			MenuItem menuItem = actions.addItem(Telephone.sMe.getString(178));
			menuItem.disable();
			menuItem.setShortcut('E');
		}

		// An existing speed dial entry for the number gives the edit item. Otherwise the new-entry
		// item appears, disabled when there is no usable number or no free slot.
		if (ci != null && ci.mPhoneNumber != null && ci.mIsVoiceMail == false && SpeedDialInfo.FindByNumber(ci.mPhoneNumber) != null) {
			actions.addItem(Telephone.sMe.getString(216), kEventEditSpeedDial, 0 /* menu item flags */, null /* Object extra */, this);
		} else {
			MenuItem menuItem = actions.addItem(Telephone.sMe.getString(217), kEventSpeedDial, 0 /* menu item flags */, null /* Object extra */, this);
			menuItem.setShortcut('N');
			if (ci == null || ci.mPhoneNumber == null || ci.mIsVoiceMail || !SpeedDialInfo.AvailableSlots()) {
				menuItem.disable();
			}
		}

		actions.addDivider();

		{
			// The View submenu marks the current filter, with -1 counting as All.
			MenuItem menuItemView = actions.addItem(Telephone.sMe.getString(179), 0 /* event id */, 0 /* menu item flags */, null /* Object extra */, null /* Window w */);
			Menu menuView = new Menu(Telephone.sMe.getString(179));
			menuItemView.addSubMenu(menuView);

			MenuItem menuItemAll = menuView.addItem(Telephone.sMe.getString(180), kEventFilterAll, -1 , null /* Object extra */, this);
			menuItemAll.setMarked(mFilterMode == -1 || mFilterMode == kEventFilterAll);
			menuItemAll.setShortcut('A');
			MenuItem menuItemIncoming = menuView.addItem(Telephone.sMe.getString(171), kEventFilterIncoming, 0 /* menu item flags */, null /* Object extra */, this);
			menuItemIncoming.setMarked(mFilterMode == kEventFilterIncoming);
			MenuItem menuItemOutgoing = menuView.addItem(Telephone.sMe.getString(172), kEventFilterOutgoing, 0 /* menu item flags */, null /* Object extra */, this);
			menuItemOutgoing.setMarked(mFilterMode == kEventFilterOutgoing);
			MenuItem menuItemMissed = menuView.addItem(Telephone.sMe.getString(173), kEventFilterMissed, 0 /* menu item flags */, null /* Object extra */, this);
			menuItemMissed.setMarked(mFilterMode == kEventFilterMissed);
		}



		{
			MenuItem menuItemClear = actions.addItem(Telephone.sMe.getString(181), kEventClear, 0 /* menu item flags */, null /* Object extra */, this);
			
			// Clear is judged on the whole log, not the filtered view, so it stays enabled under a
			// filter that shows nothing.
			if (mCallLog.GetAllCalls().size() == 0) {
		    	menuItemClear.disable();
			}
		}
		



        return;
    }

	/**
	 * Picks the vector and title for mFilterMode. It resets the selection to row 0 (the vector's
	 * last element) and repaints. Callers must set mScrollList and mCallLog first.
	 */
	void Update() {
		switch (mFilterMode) {
			case kEventFilterIncoming: {
				mVisibleEntries = mCallLog.GetIncomingCalls();
				setTitle(Telephone.sMe.getString(183));
				break;
 			}
 			
			case kEventFilterOutgoing: {
				mVisibleEntries = mCallLog.GetOutgoingCalls();
				setTitle(Telephone.sMe.getString(184));
				break;
 			}
 			
			case kEventFilterMissed: {
				mVisibleEntries = mCallLog.GetMissedCalls();
				setTitle(Telephone.sMe.getString(163));
				break;
 			}
	
			default: {
				mVisibleEntries = mCallLog.GetAllCalls();
				setTitle(Telephone.sMe.getString(182));
				break;
 			}
		}

		mScrollList.SetSelected(0);
		invalidate();
	}

	private final CallInfo GetSelectedItemInfo() {

		// An empty view returns null, and callers that handle null fall back to disabled or blank
		// states.
		if (mVisibleEntries.size() == 0) return null; /* No call info. */

		// Reverse indexing: with 5 entries and row 0 selected, element 4 is returned.
		return (CallInfo)mVisibleEntries.elementAt(mVisibleEntries.size() - mScrollList.GetSelected() - 1);
	}

    /**
     * Pads one-digit values for minutes, e.g. 7 gives "07" and 42 gives "42".
     */
    private static final String ToStringLeadingZero(int a) {
		if (a < 10) {
			return new StringBuffer("0").append(a).toString();
		} else {
            return new StringBuffer().append(a).toString();
		}
	}

    /**
     * Builds a date prefix plus a time suffix. The suffix is a space, the 12-hour hour, a colon,
     * two-digit minutes and the AM/PM text. A day gap of 0 gives the "today" string, 1 gives
     * "yesterday", and any other gap gives the short date.
     */
    private static final String FormatDateString(Date dateStart) {
        Date today = new Date();

        // start building the string
        String amPmStr = dateStart.getAMPMString();
        String timeStr = new StringBuffer(" ").append(dateStart.get12HourString()).append(':').append(ToStringLeadingZero(dateStart.getMinutes())).append(amPmStr).toString();

        if (dateStart.getDaysBetween(today) == 0) {
            String todayStr = Telephone.sMe.getString(174);
            return new StringBuffer().append(todayStr).append(timeStr).toString();
        }

        if (dateStart.getDaysBetween(today) == 1) {
            String yesterdayStr = Telephone.sMe.getString(175);
            return new StringBuffer().append(yesterdayStr).append(timeStr).toString();
        }

        String shortDateStr = dateStart.getShortDateString();
        return new StringBuffer().append(shortDateStr).append(timeStr).toString();
    }

	private final void initFilterMode() {
		mFilterMode = -1;
	}

	/**
	 * Order matters here. The filter mode is set before Update() so the default branch runs, and
	 * mCallLog and the scroll list exist before Update() reads and resets them.
	 */
	CallLogWindow() {
		initFilterMode();
		setTitle(Telephone.sMe.getString(182));
		setIcon(Telephone.sMe.mIcon_Small);

		PhoneController.GetPhoneController().RegisterForCallLogChangedEvent(this, kEventCallLogChanged);

		mCallLog = CallLog.GetCallLog();
		mScrollList = new ScrollList(this);
		addChild(mScrollList);
		mScrollList.setSize(getWidth(), getHeight());
		mScrollList.show();
		this.setFocusedChild(mScrollList);
		Update();
	}
}
