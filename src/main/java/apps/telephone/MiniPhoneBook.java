/*
 * Shows a window listing every phone number in the contacts store, lets the user narrow the list
 * by typing, and dials the selected row. The constructor sends an asynchronous query to the
 * Contacts service, and the reply comes back as a kEventQueryComplete event. HandleQueryComplete
 * then fills the parallel "All" vectors with one row per phone number. RefineDisplayList rebuilds
 * the three display vectors from the lookup text, and paint draws the rows around mSelectedLine.
 * Any change to the display vectors must also null mCachedDisplayNames, whose indexes follow them.
 * Dialing or closing the window drops the shared instance, so the next Get builds a new window and
 * queries again.
 */
package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.internal.PhoneNumberFormatter;
import danger.internal.PhoneUtils;
import danger.system.Strings;
import danger.ui.Font;
import danger.ui.NotificationManager;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.util.Pasteboard;
import danger.util.StringUtils;

import java.util.Vector;

// =================================================================
// Select a contact from the phone book
//
// This screen uses its own private contact query.
// =================================================================

public class MiniPhoneBook extends ScreenWindow implements SystemStrings, Resources {

	// singleton pattern
	static MiniPhoneBook sInstance = null;
	/**
	 * Creates the window lazily on first use and returns the same one afterwards. DialSelection
	 * and the close code set sInstance to null, so the next call constructs a new window, which
	 * runs a new contact query. The check and the assignment are not synchronized.
	 */
	public static MiniPhoneBook Get()
	{
		if (sInstance == null)
			sInstance = new MiniPhoneBook();
		return sInstance;
	}
	
	// === private constants
	
	final static int kEventQueryComplete = 0;

	final static int kPad = 2;
	final static int kLinePad = 1;
	
	final static int kLeftMargin = 6;
	final static int kRightMargin = kPad;

	/**
	 * Columns run left to right: the name starts at kLeftMargin (6), the label at 6+110+10 = 126,
	 * and the number at 126+39+6 = 171.
	 */
	final static int kNameFieldWidth = 110;
	final static int kNameFieldPad = 10; // buffer between displayname and labelname
	final static int kLabelFieldPad = 6; // buffer between labelname and number
	final static int kLabelFieldWidth = 39;
	final static int kNumberFieldWidth = 67;
	/**
	 * Height given to the lookup view in the constructor; paint and GetNumDisplayLines take it off
	 * the top of the list area.
	 */
	final static int kLookupViewHeight = 17;
	
	// =================================================================
	// Misc
	// =================================================================

	int mSelectedLine; // index in display array
	Font mFont, mNumberFont;
	/**
	 * True from sending the query until the reply is handled; while it is set, paint shows a
	 * waiting message instead of rows.
	 */
	boolean mQuerying;

	LookupView mLookupView;
	boolean mLookupViewDisplayed;
	/**
	 * Once set, the close code hides the whole window rather than only the lookup view.
	 */
	boolean mEnteredWithAlphaKey;

	/**
	 * Parallel vectors with one element per phone number; the four name vectors hold null on every
	 * row after a contact's first number.
	 */
	Vector mAllDisplayNames, mAllFirstNames, mAllLastNames, mAllNickNames, mAllNumbers, mAllStrippedNumbers, mAllLabels;
	Vector mUntruncedDisplayNames;
	/**
	 * mUntruncedDisplayNames and these two vectors always have equal length, and mSelectedLine
	 * indexes all three.
	 */
	Vector mDisplayNumbers, mDisplayLabels; // might point to the "All" arrays or "Display" arrays as appropriate
	/**
	 * Filled lazily by paint for visible rows only, and reset to null whenever the display vectors
	 * change so stale names are not drawn.
	 */
	String[] mCachedDisplayNames; // used to speed up paint() by skipping StringUtils.truncate

	// =================================================================
	// Utilities
	// =================================================================

	void SetEnteredWithAlphaKey()
	{
		mEnteredWithAlphaKey = true;
	}

	/**
	 * The reply is delivered as a kEventQueryComplete event to receiveEvent. If sendMessage
	 * returns 0, mQuerying is cleared at once so paint does not stay on the waiting message.
	 */
	void QueryAllEntries()
	{
		final String[] fields = {
			"phone",
			"phone-label",
			"firstname",
			"lastname",
			"nickname" };

		IPCMessage query = new IPCMessage();

		query.addItem("type", "startswith");
		query.addItem("queryfield", "displaystring");
		query.addItem("query", "");
		query.addItem("addfields", fields);

		mQuerying = true;
		if (Registrar.sendMessage("Contacts", query, new Event(this, kEventQueryComplete)) == 0)
			mQuerying = false;
	}

	// =================================================================
	// Life cycle of a mini phonbook window
	// =================================================================

	void PasteFromMainScreen()
	{
		String str = Pasteboard.getString();
		int len = str.length();
		char ch;
		
		if (mLookupViewDisplayed == false)
			ShowLookupView();

		// this approach to pasting is a total hack, but
		// should work.  The right thing to do would be
		// to just set the text in the LookupView.
		
		Event e = new Event(-9, 0);
		
		// Each character goes through the superclass key handler, so the focused lookup field
		// receives it as if typed. This bypasses this class's eventKeyDown, so the list is refined
		// only once, after the loop.
		for (int ii=0; ii<len; ii++) {
			ch = str.charAt(ii);
			
			e.what = ch;
			super.eventKeyDown(ch, e);
		}
		RefineDisplayList();
	}

	public void show()
	{
		super.show();
		Telephone.sMe.OnSecondaryWindowShow();
	}

	public void hide()
	{
		super.hide();
		// Clears the lookup text and restores the full list, so a later show starts unfiltered.
		HideLookupView();
		Telephone.sMe.OnSecondaryWindowHide();
	}

	public boolean receiveEvent(Event event)
	{
		switch (event.type)
		{
		case kEventQueryComplete:
			try { // a failed reply is only logged
				HandleQueryComplete((IPCMessage)event.argument);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		return super.receiveEvent(event);
	}

	public void paint(Pen g)
	{
		super.paint(g);

		if (mQuerying)
		{
			DrawEmptyContentString(g, Telephone.sMe.getString(250));
			return;
		}

		// While the lookup view is shown, an empty match list still paints the area below the
		// field rather than the empty message.
		if ((mLookupViewDisplayed == false) && ((mUntruncedDisplayNames == null) || (mUntruncedDisplayNames.size() == 0)))
		{
			DrawEmptyContentString(g, Telephone.sMe.getString(251));
			return;
		}
			
		int numEntries = mUntruncedDisplayNames.size();
		int y = 0;
		int w = getWidth();
		int h = getHeight();

		if (mCachedDisplayNames == null || mCachedDisplayNames.length != mUntruncedDisplayNames.size())
			mCachedDisplayNames = new String[mUntruncedDisplayNames.size()];
	
		// GetNumDisplayLines() does magic to deal with the LookupViewDisplayed case
	
		g.setFont(mFont);
		int yOffset = mFont.getAscent();
		// Row height; for example, ascent 10 and descent 3 give 14 pixels. y is a text baseline,
		// so the first row sits below the lookup view when it is shown.
		int yInc = yOffset + mFont.getDescent() + 1;
		if (mLookupViewDisplayed)
			y = yOffset + mLookupView.getHeight() + 1;
		else
			y = yOffset;
	
		// determine the first line to display
	
		int numLines = GetNumDisplayLines();
		int firstLine = 0;
		
		// Keeps the selection near the middle. With numLines 10 and numEntries 30, selection 12
		// gives firstLine 12-5 = 7. Selection 27 gives 27+5 >= 30, so firstLine is 20 and the last
		// row sits at the bottom.
		if (mSelectedLine > numLines / 2 && numLines < numEntries)
		{
			if (mSelectedLine + numLines / 2 >= numEntries)
				firstLine = numEntries - numLines;
			else
				firstLine = mSelectedLine - numLines / 2;
		}
	
		// draw the displayname and label for each line - don't bother to
		// draw anything past the last display line
	
		int stripe = 1;
		// Replays the stripe toggles for skipped rows so colours do not shift while scrolling. The
		// stripe flips only on rows with a name, so all numbers of one contact share a band.
		for (int ct = 0; ct < firstLine; ct++)
			if (mUntruncedDisplayNames.elementAt(ct) != null)
				stripe ^= 1;
	
		for (int ii=firstLine; ii<numEntries; ii++)
		{
			// Stops once the row's top edge is below the window.
			if (y - yOffset >= h)
				break;
			
			if (mCachedDisplayNames[ii] == null && (String)mUntruncedDisplayNames.elementAt(ii) != null)
				mCachedDisplayNames[ii] = StringUtils.truncate((String)mUntruncedDisplayNames.elementAt(ii), kNameFieldWidth, mFont, 2);
			String dispName = mCachedDisplayNames[ii];

			if (dispName != null)
				stripe ^= 1;
		
			// draw background
	
			g.setColor(stripe != 0 ? mStyle.getColor(28) : mStyle.getBackgroundColor(true, false));
			g.fillRect(0, y-yOffset, w, y-yOffset+yInc);
		
			// draw name
	
			if (dispName != null)
			{
				g.setColor(mStyle.getLabelColor(true, false));
				g.drawText(kLeftMargin, y, dispName);
			}
	
			// draw blue highlight if this is the selected entry
	
			if (ii == mSelectedLine)
			{
				g.setColor(mStyle.getColor(30));
				// The highlight starts kPad left of the label column and covers the label and
				// number, not the name.
				g.fillRoundRect(kLeftMargin + kNameFieldWidth + kNameFieldPad - kPad, y - yOffset,
								w - kRightMargin, y - yOffset + yInc, 3, 3);
			}
			
			// draw label and number
	
			String number = (String)mDisplayNumbers.elementAt(ii);
			String label = (String)mDisplayLabels.elementAt(ii);
	
			DrawContactNumber(g, number, label, y, ii == mSelectedLine);
			y += yInc;
		}
	}

	public boolean eventWidgetDown(int code, Event e)
	{
		switch (code)
		{
		// The listed codes are consumed here; any other code goes to the superclass.
		case -6:
			ScrollUp();
			return true;

		case -8:
		case -1:
			ScrollDown();
			return true;

		case -12:
			PageDown();
			return true;
		}

		return super.eventWidgetDown(code, e);
	}

	public boolean eventWidgetUp(int code, Event e)
	{
		switch (code)
		{
		case -1:
			ScrollUp();
			return true;

		case -11:
			PageUp();
			return true;
		
		case -2:
			DialSelection();
			return true;
		case -3:
			// When the lookup view was opened by typing in the list, the first press only hides it
			// and restores the full list. Otherwise the window closes and the shared instance is
			// dropped.
			if (mLookupViewDisplayed && !mEnteredWithAlphaKey)
				HideLookupView();
			else
			{
				sInstance = null; // can't re-enter this screen after destroying it...
				hide();
			}
			return true;
		}

		return super.eventWidgetUp(code, e);
	}

	public boolean eventKeyUp(char code, Event e)
	{
		// Dialing happens on release because eventKeyDown declines '\r'; every other key-up
		// returns false.
		if (code == '\r') {
			DialSelection();
			return true;
		}
		
		return false;
	}

	public boolean eventKeyRepeat(char code, Event e)
	{
		// Repeats are handled as fresh presses, so holding a key keeps scrolling or typing.
		eventKeyDown(code, e);
		return true;
	}

	public boolean eventKeyDown(char code, Event e)
	{
		// return is handled in eventKeyUp
		
		if (code == '\r')
			return false;

		// The lookup view is shown and focused, and the key that opens it lands in its text field
		// through the superclass key handler, which hands it to the focused view.
		if (StringUtils.isPrintable(code) && mLookupViewDisplayed == false)
		{
			ShowLookupView();
		}

		super.eventKeyDown(code, e);
		
		if (mLookupViewDisplayed) // might have been set to false in super()
			RefineDisplayList();

		return true;
	}

	// =================================================================
	// Utilities
	// =================================================================

	void HandleQueryComplete(IPCMessage reply)
	{
		// A reply without a "results" array throws here, and receiveEvent catches and logs the
		// exception. Each contact's label array must be at least as long as its phone array.
		IPCMessage[] contacts = reply.findMessageArray("results");

		mQuerying = false;
		
		// each record carries all of its phone numbers; every number
		// after the first gets its own row with a null name
		
		int len = contacts.length;
		mAllDisplayNames = new Vector(len);
		mAllFirstNames = new Vector(len);
		mAllLastNames = new Vector(len);
		mAllNickNames = new Vector(len);
		mAllNumbers = new Vector(len);
		mAllStrippedNumbers = new Vector(len);
		mAllLabels = new Vector(len);
		
		for (int ii = 0; ii < len; ii++)
		{
			IPCMessage c = contacts[ii];
			String[] phones = c.findStringArray("phones");
			String[] labels = c.findStringArray("phone-labels");

			// Contacts without a phone array produce no rows at all.
			if (phones == null)
				continue; // can this happen?
		
			mAllDisplayNames.addElement(c.findString("displaystring"));
			mAllFirstNames.addElement(c.findString("firstname"));
			mAllLastNames.addElement(c.findString("lastname"));
			mAllNickNames.addElement(c.findString("nickname"));
		
			mAllNumbers.addElement(phones[0]);
			// Dial-filtered copies are computed once here for the digit search in
			// RefineDisplayList.
			mAllStrippedNumbers.addElement(PhoneUtils.filterStringForDial(phones[0]));
			mAllLabels.addElement(labels[0]);
		
			int count = phones.length;
			for (int i = 1; i < count; i++)
			{
				mAllDisplayNames.addElement(null);
				mAllFirstNames.addElement(null);
				mAllLastNames.addElement(null);
				mAllNickNames.addElement(null);
		
				mAllNumbers.addElement(phones[i]);
				mAllStrippedNumbers.addElement(PhoneUtils.filterStringForDial(phones[i]));
				mAllLabels.addElement(labels[i]);
			}
		}

		// The display vectors alias the full vectors rather than copy them, as they do in the
		// unfiltered branch of RefineDisplayList and in HideLookupView.
		mUntruncedDisplayNames = mAllDisplayNames;
		mDisplayNumbers = mAllNumbers;
		mDisplayLabels = mAllLabels;
		mSelectedLine = 0;
		
		// Reapplies any filter the user typed while the query was pending.
		if (mLookupViewDisplayed)
			RefineDisplayList();

		mCachedDisplayNames = null;
		invalidate();
	}

	/**
	 * Row 0 is always the typed text itself, wrapped in the two system strings, with the typed
	 * text dial-filtered and formatted as its number. Matching contact rows follow it. A name test
	 * tries last name, then first, then nickname, and rewrites the shown name. For example, last
	 * "Doe" with first "Jo": typing "do" shows "Doe, Jo", and typing "jo" shows "Jo Doe".
	 */
	private final void RefineDisplayList()
	{
		int jj, len;
		String maybeDisplayName;
		String displayName = null;
		String first, last, nick;
		boolean matches = false, match;
		boolean autoSelectLine = false;
		
		String value = mLookupView.mTextField.getString();

		mUntruncedDisplayNames = new Vector();
		mDisplayLabels = new Vector();
		mDisplayNumbers = new Vector();

		String value_us = PhoneUtils.filterStringLeaveLetters(value);
		
		// Text that filters down to nothing leaves the full, unfiltered list.
		if (value_us.length() > 0) {
			// we want the user to be able to dial any number, even if it
			// only matches keypresses, not display names
			String truncValue = StringUtils.truncate(
					value_us, 
					kNameFieldWidth - mFont.getWidth(Strings.get(-9207) + Strings.get(-9206)),
					mFont,
					2);
			String number;
			boolean isDialNumber;
			
			// The truncation width leaves room for the two wrapper strings, so the whole label
			// fits kNameFieldWidth.
			maybeDisplayName = Strings.get(-9207) + truncValue + Strings.get(-9206);

			mUntruncedDisplayNames.addElement(maybeDisplayName);
			mDisplayLabels.addElement("");
			number = PhoneUtils.filterStringForDial(value);
			mDisplayNumbers.addElement(PhoneNumberFormatter.formatPhoneNumber(number));
			
			autoSelectLine = true;
			// True only when dial filtering leaves the typed text unchanged; only then are numbers
			// searched. Typing "555" matches any number whose stripped form contains "555"
			// anywhere.
			isDialNumber = number.equals(value);

			try
			{
				for (jj = 0, len = mAllDisplayNames.size(); jj < len; jj++)
				{
					match = false;
					
					maybeDisplayName = (String)mAllDisplayNames.elementAt(jj);
					
					// rows without a name belong to the previous contact and keep its match
					if (maybeDisplayName != null)
					{
						matches = false;
						displayName = maybeDisplayName;

						first = (String)mAllFirstNames.elementAt(jj);
						last = (String)mAllLastNames.elementAt(jj);
						nick = (String)mAllNickNames.elementAt(jj);

						// if last or first name match, we don't need to check the phone numbers
						
						if ((last != null) && StringUtils.startsWithIgnoreCase(last, value))
						{
							maybeDisplayName = last + ((first == null) ? "" : ", " + first);
							matches = true;
						}
						else if ((first != null) && StringUtils.startsWithIgnoreCase(first, value))
						{
							maybeDisplayName = first + ((last == null) ? "" : " " + last);
							matches = true;
						}
						else if ((nick != null) && StringUtils.startsWithIgnoreCase(nick, value))
						{
							maybeDisplayName = nick + ((last == null) ? "" : " " + last);
							matches = true;
						}
					}

					if (matches == false && isDialNumber) // match the typed digits inside the number
					{
						number = (String)mAllStrippedNumbers.elementAt(jj);
						if (number.indexOf(value) >= 0)
							match = true;
					}

					// When a name matched, a continuation row keeps matches true but
					// maybeDisplayName is null, so the contact's other numbers follow without a
					// name. A number match uses displayName instead, so the name is repeated on
					// that row.
					if (matches)
					{
						mUntruncedDisplayNames.addElement(maybeDisplayName);
						mDisplayLabels.addElement(mAllLabels.elementAt(jj));
						mDisplayNumbers.addElement(mAllNumbers.elementAt(jj));
					}
					else if (match)
					{
						mUntruncedDisplayNames.addElement(displayName);
						mDisplayLabels.addElement(mAllLabels.elementAt(jj));
						mDisplayNumbers.addElement(mAllNumbers.elementAt(jj));
					}
				}
			}
			catch (NullPointerException e) {}
		}
		else
		{
			mUntruncedDisplayNames = mAllDisplayNames;
			mDisplayLabels = mAllLabels;
			mDisplayNumbers = mAllNumbers;
		}

		// Selects the first real match rather than the typed-number row; with no matches, row 0
		// stays selected.
		if (autoSelectLine && mUntruncedDisplayNames.size() > 1)
			mSelectedLine = 1; // skip the current string
		else
			mSelectedLine = 0;
	
		mCachedDisplayNames = null;
		invalidate();
	}

	// =================================================================
	// Lookup view
	// =================================================================

	private final void HideLookupView()
	{
		mLookupView.mTextField.clear();
		mLookupViewDisplayed = false;
		mLookupView.hide();
		mUntruncedDisplayNames = mAllDisplayNames;
		mDisplayLabels = mAllLabels;
		mDisplayNumbers = mAllNumbers;
		mSelectedLine = 0;
		mCachedDisplayNames = null;
		invalidate();
	}

	private final void ShowLookupView()
	{
		// Gives the lookup view focus, so keys the superclass handles reach its text field.
		mLookupViewDisplayed = true;
		mLookupView.show();
		setFocusedChild(mLookupView);
		invalidate();
	}

	// =================================================================
	// Utilities
	// =================================================================

	private final void DialSelection()
	{
		if (mDisplayNumbers == null || mDisplayNumbers.size() == 0)
			return;
		// On row 0 of a filtered list, this dials the formatted typed text.
		Telephone.sMe.mPhoneWindow.DialPhoneNumber((String)mDisplayNumbers.elementAt(mSelectedLine));
		sInstance = null; // can't re-enter PhoneBook after undoing it...
		hide();
	}

	private final void ScrollUp()
	{
		if (mSelectedLine > 0)
			mSelectedLine--;
		else
			NotificationManager.notify(1879048202);
		invalidate();
	}

	private final void ScrollDown()
	{
		// Bounded by the display vector length, so the selection never moves past the last row.
		if (mDisplayNumbers == null || mSelectedLine >= mDisplayNumbers.size() - 1)
			NotificationManager.notify(1879048202);
		else
			mSelectedLine++;
		
		invalidate();
	}

	private final int GetNumDisplayLines()
	{
		int yInc = mFont.getAscent() + mFont.getDescent() + 1;

		if (mLookupViewDisplayed)
			return (getHeight() - mLookupView.getHeight() + 1) / yInc;
		else
			return getHeight() / yInc;
	}

	void PageDown()
	{
		int lines = GetNumDisplayLines();
		if (mDisplayNumbers == null)
			return;
		int numEntries = mDisplayNumbers.size();

		if (mSelectedLine < lines / 2)
			mSelectedLine += lines / 2;

		mSelectedLine += lines - 1;
		
		if (mSelectedLine >= numEntries)
		{
			mSelectedLine = numEntries - 1;
			NotificationManager.notify(1879048202);
		}
		invalidate();
	}

	void PageUp()
	{
		int lines = GetNumDisplayLines();

		if (mDisplayNumbers == null)
			return;
		if (mSelectedLine > mDisplayNumbers.size() - lines / 2)
			mSelectedLine -= lines / 2;

		mSelectedLine -= lines - 1;

		if (mSelectedLine < 0)
		{
			mSelectedLine = 0;
			NotificationManager.notify(1879048202);
		}
		invalidate();
	}

	private final void DrawEmptyContentString(Pen g, String message)
	{
		Font font = Font.findBoldSystemFont();

		g.setColor(mStyle.getLabelColor(true, false));
		g.setFont(font);
		// Centred horizontally, with the baseline placed at half of the height left after the
		// ascent.
		g.drawText((getWidth() - font.getWidth(message)) / 2,
					(getHeight() - font.getAscent()) / 2, message);
	}

	private final void DrawContactNumber(Pen g, String number, String label, int y, boolean isSelected)
	{
		g.setColor(mStyle.getLabelColor(true, isSelected));
		g.setFont(mNumberFont);
		// The number is drawn at column 171 in the smaller number font, truncated to 67 pixels.
		// The row font is then restored for the label and for the next row's name.
		g.drawText(kLeftMargin + kNameFieldWidth + kNameFieldPad + kLabelFieldWidth + kLabelFieldPad, y,
					StringUtils.truncate(number, kNumberFieldWidth, mNumberFont, 2));
		g.setFont(mFont);
		if (label != null)
		{
			g.setColor(mStyle.getLightTextColor(isSelected));
			g.drawText(kLeftMargin + kNameFieldWidth + kNameFieldPad, y,
						StringUtils.truncate(label, kLabelFieldWidth, mFont, 2));
		}
	}

	// =================================================================
	// Preliminaries
	// =================================================================
	private final void initFields()
	{
		mSelectedLine = 0;
		mQuerying = false;
		mEnteredWithAlphaKey = false;
	}
    
	// hide constructor
	private MiniPhoneBook()
	{
		// The lookup view is created, sized, added and hidden before the query. paint,
		// RefineDisplayList and HideLookupView all dereference it.
		initFields();
		
		setTitle(Telephone.sMe.getString(249));
		setIcon(Telephone.sMe.mIcon_Small);

		mFont = Font.findFont("BortBold12");
		mNumberFont = Font.findFont("Bold9");

		// reserve space for contact entry
		
		mLookupView = new LookupView();
		mLookupView.setSize(getWidth(), kLookupViewHeight);
		addChild(mLookupView);
		// shown by the first letter typed (ShowLookupView)
		mLookupView.hide();

		// The query runs last, after the fonts and the lookup view exist.
		QueryAllEntries();
	}
}
