/*
 * Builds the scrolling message reader: header fields, the body's attachment views, up to 30 links
 * and a row of action buttons, stacked top to bottom as child views. Init must run first, since it
 * fixes the label column width that every field row aligns to. AddContents then clears the view
 * and chains the Add* helpers, each taking the lowest view placed so far and returning the new
 * lowest one, so call order equals vertical order. If the body is not yet downloaded, a fetch
 * placeholder with an animated progress bar stands in for the attachments and links. ScrollToEnd
 * and the key handlers move between the views recorded in mAttachments.
 */
package apps.email;

import danger.app.AppResources;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.app.Timer;
import danger.internal.Date;
import danger.internal.URLButton;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Point;
import danger.ui.ProgressBar;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.DateFormat;

class ReadView extends ScrollView implements EmailCommands, EmailResources, EmailStrings, ResourceIDs, AppResources {
	static final int kLabelRight = 34;
	static final int kColumnGap = 2;
	static final int kFieldLeft = 36;
	
	/**
	 * Sets mColumn to the widest of the six labels plus kColumnGap, so all labels right-align to
	 * one edge; e.g. a widest label of 40 px gives mColumn 42 and mWidth equal to content width
	 * minus 44. One scroll step is one text line, ascent plus descent plus one.
	 */
	public void Init(MailBody mail) {
		mMail = mail;
		setBackgroundColor(mStyle.getColor(28));
		mFont = Font.findSystemFont();
		int[] fieldLabels = {106, 107, 108, 109, 110, 111};
		
		mColumn = 0;
		for (int i=0; i<fieldLabels.length; i++) {			
			int width = mFont.getWidth(Email.GetInstance().getString(fieldLabels[i])) + kColumnGap;
			if (width > mColumn)
				mColumn = width;
		}
		mWidth = getContentWidth() - mColumn - kColumnGap;
		setScrollDelta(mFont.getAscent() + mFont.getDescent() + 1);
	}
	
	public final boolean receiveEvent(Event event){
		switch (event.type) {
		// Only this event type is handled here; the null check covers views built without a fetch
		// placeholder.
		case -33:
			// animate the fetch progress bar
			if(mStatusBar != null) {
				mStatusBar.advanceState();
				mStatusBar.invalidate();
			}
			return true;
		default:
			return super.receiveEvent(event);
		}
	}

	/**
	 * Stops the progress timer so it does not keep running while the view is hidden.
	 */
	public final void hide() {
		if(mStatusBarTimer != null) {
			mStatusBarTimer.stop();
			mStatusBarTimer = null;
		}
		super.hide();
	}
	
	/**
	 * Rebuilds every child from scratch, so calling it again (for example to toggle full headers)
	 * does not stack duplicates. The timer is stopped here because the progress bar it animates is
	 * discarded with the old children.
	 */
	public void AddContents(boolean fullHeaders) {
		View lastView = null;
		removeAllChildren();
		mScrollTop = 0;
		mLinkFocused = false;
		mStatusBar = null;
		if(mStatusBarTimer != null) {
			mStatusBarTimer.stop();
			mStatusBarTimer = null;
		}
			
		if (fullHeaders) {
			lastView = AddFullHeaders(lastView);
			if (lastView != null) {
				mScrollTop = lastView.getTop();
			}
		} else {
			// add to field
			lastView = AddAddressFields(lastView, mMail.mData.GetToList(), Email.GetInstance().getString(108));
			lastView = AddAddressFields(lastView, mMail.mData.GetCCList(), Email.GetInstance().getString(109));
			
			// mScrollTop becomes the bottom of the To/CC block, so the initial scroll hides those
			// rows and shows From, date and subject first; with no recipients it stays 0.
			if (lastView != null) {
				mScrollTop = lastView.getTop() + lastView.getHeight();
			}

			// from field
			lastView = AddAddressFields(lastView, mMail.mData.GetFromList(), Email.GetInstance().getString(107));

			// date field		
			lastView = AddDateField(lastView);
		
			// subject field
			lastView = AddSubjectField(lastView);
		}
		
		// The read flag is set only once the body is fully read, and only on the first such
		// display: the flag is cleared right after, so later rebuilds never mark the message
		// again.
		if (mMail.FullyRead()) {
			// if message has attachments
			if (mMail.HasAttachments())
				lastView = AddAttachmentNames(lastView);

			// AddAttachments must run before AddLinks, because AddLinks extends the mAttachments
			// array that AddAttachments creates.
			lastView = AddLinks(AddAttachments(lastView));
			
			if(mMarkReadWhenDisplayed) {
				if (mMail.IsUnread()) {
					mMail.SetRead();
					Email.GetInstance().StateChanged(mMail);
				}
			}
			DontMarkReadWhenDisplayed();
		} else {
			// ask mail worker to read body
			Email.GetInstance().GetMailWorker().EnqueueForRead(mMail, getParent(), 53);
			lastView = AddFetchView(lastView, mScrollTop);
			// With no body yet, the fetch view is the only scroll stop for ScrollToEnd.
			mAttachments = new View[1];
			mAttachments[0] = lastView;
		}
		
		AddDispositionButtons(lastView);

		// start scrolled down to mScrollTop
		setOrigin(0, -mScrollTop);
	}

	/**
	 * Lays buttons right to left: reply at the right edge, delete 3 px to its left, then the
	 * optional spam button 3 px left of delete. The spam button moves the message to the Inbox
	 * when in Junk and to Junk otherwise. When it is shown, delete and reply take its height so
	 * the row lines up. Reply gets focus only if no attachment or link already took it.
	 */
	private final void AddDispositionButtons(View below) {		
		Button reply = null;
		Button del = null;
		Button spam = null;
		boolean filterSpam = MailPrefs.GetGeneralMailInfo().GetFilterSpam();
		
		if(mMail.mFolder.getTitle().equals("Sent")) {
			reply = new Button(Email.GetInstance().getString(31));			
			reply.setEvent(null, 43, 0, mMail);
		} else {
			reply = new Button(Email.GetInstance().getString(27));
			reply.setEvent(null, 5, 0, mMail);
			reply.setShortcut('R');
		}
		Layout.positionBelow(reply, below, kColumnGap);
		reply.setRight(getContentWidth() - 1);
		
		del = new Button(Email.GetInstance().getString(70));
		del.setShortcut('\b');
		Layout.positionBelow(del, below, kColumnGap);
		Layout.positionToLeft(del, reply, 3);
		if (mMail.mData.GetCurrentFolder().equals("Trash"))
			del.setEvent(getParent(), 39, 0, mMail);
		else
			del.setEvent(getParent(), 37, 0, mMail);
		
		if (filterSpam) {
			if(mMail.mData.GetCurrentFolder().equals("Junk")) {
				spam = new Button(Email.GetInstance().getString(163));
				spam.setBitmap(Email.GetInstance().getBitmap(1));
			} else {
				spam = new Button(Email.GetInstance().getString(162));
				spam.setBitmap(Email.GetInstance().getBitmap(9));
			}
		
			Layout.positionBelow(spam, below, kColumnGap);
			Layout.positionToLeft(spam, del, 3);
			if(mMail.mData.GetCurrentFolder().equals("Junk"))
				spam.setEvent(getParent(), 32, 1, ReadWindow.BuildMoveArgs(mMail,"Inbox"));
			else
				spam.setEvent(getParent(), 32, 1, ReadWindow.BuildMoveArgs(mMail,"Junk"));
			addChild(spam);
			spam.show();
			del.setHeight(spam.getHeight());
			reply.setHeight(spam.getHeight());
		}
		addChild(del);
		del.show();
		
		addChild(reply);
		reply.show();
		if (!mLinkFocused)
			setFocusedChild(reply);
	}
	
	// add the address fields
	final View AddAddressFields(View above, Recipient[] recipients, String label) {
		// A null or empty list adds nothing, not even the label, and hands back the caller's view
		// unchanged.
		if (recipients == null)
			return above;
		if(recipients.length == 0)
			return above;
		final int kMaxRecipients = 20;
		
		StaticText sby = null;
		StaticText rby;
		boolean tooMany = false;
		sby = new StaticText(label);
		sby.setBackgroundColor(mStyle.getColor(28));
		sby.setStyleColor(6, mStyle.getTextColor(false,false));
		if (above == null) {
			sby.setRight(mColumn);
			sby.setTop(0);
		} else {
			sby.setRight(mColumn);
			Layout.positionBelow(sby, above, 1);
			sby.setRight(mColumn);
		}
		addChild(sby);
		sby.show();
		// The loop below still adds every recipient; exceeding the limit only appends the see-all
		// button.
		if(recipients.length > kMaxRecipients) {
			// too many recipients, add a button below the list
			tooMany = true;
		}
		for (int i = 0; i < recipients.length; i++) {
			String recipient = recipients[i].ToString();
			// Each address is shortened to fit mWidth, the space right of the label column.
			recipient = StringUtils.makeDisplayString(recipient, mWidth, mFont);
			rby = new StaticText(recipient);
			// Only the very first row of the view sits beside its label; otherwise each row goes
			// below the previous view, indented past the column, which keeps the first row level
			// with the label placed below the same view.
			if (i == 0 && above == null) {
				Layout.positionToRight(rby, sby, kColumnGap);
				rby.setTop(0);
			} else {
				Layout.positionBelow(rby, above, mColumn + kColumnGap, 1);
				
			}
			rby.setBackgroundColor(mStyle.getColor(28));
			above = rby;
			addChild(rby);
			rby.show();
		}
		if(tooMany) {
			Button seeAllBtn = new Button(Email.GetInstance().getString(160));
			Layout.positionBelow(seeAllBtn, above, mColumn, 1);
			seeAllBtn.setEvent(getParent(), 23);
			// The button is disabled when the message has no headers.
			if(!mMail.HasHeaders())
				seeAllBtn.disable();
			addChild(seeAllBtn);
			seeAllBtn.show();
			above = seeAllBtn;
		}
		return above;
	}

	// add the date field
	final View AddDateField(View above) {
		StaticText sby;
		
		sby = new StaticText(Email.GetInstance().getString(106));
		sby.setBackgroundColor(mStyle.getColor(28));
		sby.setStyleColor(6, mStyle.getTextColor(false,false));
		if (above != null) {
			Layout.positionBelow(sby, above, 1);
		}
		sby.setRight(mColumn);
		addChild(sby);
		sby.show();					
		StaticTextBox rby = new StaticTextBox();
		rby.setBackgroundColor(mStyle.getColor(28));
		if (above != null) {
			Layout.positionBelow(rby, above, mColumn + kColumnGap, 1);
		} else {
			Layout.positionToRight(rby, sby, kColumnGap);
		}
		// The box fills the rest of the row, and auto-resize lets long text grow it downward, so
		// the next view is placed below its real height.
		rby.setWidth(getContentWidth() - rby.getLeft() - kColumnGap);	
		rby.setHasBorder(false);
		rby.setAutoResize(true);
		addChild(rby);
		above = rby;	
		// The header text is shown as is; only when it is empty is the stored time formatted, read
		// as a GMT Unix time.
		String dateHdr = mMail.GetDateHeader();
		if(!StringUtils.isEmpty(dateHdr))
			rby.setText(dateHdr);
		else
		{
			Date date = new Date();
			date.setUnixTimeGMT(mMail.mData.GetDate());
			rby.setText(DateFormat.fromRsrc(161, date));
		}
		rby.show();		
		return above;
	}

	// add the subject field
	final View AddSubjectField(View above) {
		StaticText sby;
		
		sby = new StaticText(Email.GetInstance().getString(111));
		sby.setBackgroundColor(mStyle.getColor(28));
		sby.setStyleColor(6, mStyle.getTextColor(false,false));
		if (above != null) {
			Layout.positionBelow(sby, above, 1);
		}
		sby.setRight(mColumn);
		addChild(sby);
		sby.show();					
		StaticTextBox rby = new StaticTextBox();
		rby.setBackgroundColor(mStyle.getColor(28));
		if (above != null) {
			Layout.positionBelow(rby, above, mColumn + kColumnGap, 1);
		} else {
			Layout.positionToRight(rby, sby, kColumnGap);
		}
		rby.setWidth(getContentWidth() - rby.getLeft() - kColumnGap);
		rby.setHasBorder(false);
		rby.setAutoResize(true);
		addChild(rby);
		above = rby;
		rby.setText(mMail.mData.GetSubject());
		rby.show();							
		return above;
	}

	// add the full headers
	final View AddFullHeaders(View above) {
		// A null header adds nothing and returns the caller's view; otherwise the box spans the
		// content width less 3 px on each side.
		StaticTextBox hdr = new StaticTextBox();
		String headers = mMail.mData.GetHeader();
		if (headers == null)
			return above;

		hdr.setBackgroundColor(mStyle.getColor(28));
		if (above != null) {
			Layout.positionBelow(hdr, above, 1);
		}
		hdr.setLeft(3);
		hdr.setWidth(getContentWidth() - 6);	
		hdr.setHasBorder(false);
		hdr.setAutoResize(true);
		addChild(hdr);
		above = hdr;
		hdr.setText(headers);
		hdr.show();
		return above;	
	}	

	// add a list of the attachment names
	final View AddAttachmentNames(View above) {
		int numAttachments = mMail.mData.NumAttachments();
		String names = "";
		// Joins only non-empty names with a comma, e.g. "a.txt", "" and "b.jpg" give "a.txt,
		// b.jpg"; if every name is empty, no icon or row is added.
		for (int i = 0; i < numAttachments; i++) {
			String name = mMail.mData.GetAttachmentName(i);
			if (!StringUtils.isEmpty(name)) {
				if (!names.equals(""))
					names = names + ", ";
				names = names + name;
			}
		}
		if (!names.equals("")) {
			ImageView attachicon = new ImageView(Email.GetInstance().getBitmap(15));

			if (above != null) {
				Layout.positionBelow(attachicon, above, 3);
			}
			attachicon.setRight(mColumn);
			addChild(attachicon);
			attachicon.show();					

			StaticTextBox rby = new StaticTextBox();
			rby.setBackgroundColor(mStyle.getColor(28));
			if (above != null) {
				Layout.positionBelow(rby, above, mColumn + kColumnGap, 1);
			} else {
				Layout.positionToRight(rby, attachicon, -kColumnGap, kColumnGap);
			}
			rby.setWidth(getContentWidth() - rby.getLeft() - kColumnGap);
			rby.setHasBorder(false);
			rby.setAutoResize(true);
			addChild(rby);
			above = rby;
			rby.setText(names);
			rby.show();							
		}
		return above;
	}

	// add attachment views
	final View AddAttachments(View above) {
		// kMargin gives a 4 px gap above the first attachment only; it is zeroed after, so later
		// attachments abut.
		int kMargin = 4;

		int contentWidth = getContentWidth();
		AttachmentView view;
		int numAttachments = mMail.mData.NumAttachments();
		
		// Replaced on every call with one entry per attachment, so ScrollToEnd can step between
		// them in order.
		mAttachments = new View[numAttachments];
		for (int i = 0; i < numAttachments; i++) {
			view = Attachment.MakeDisplayView(mMail.mData, i, contentWidth);

			if (above != null)
				Layout.positionBelow(view, above, kMargin);
			kMargin = 0;
			// The first attachment view that accepts focus takes it, and mLinkFocused stops links
			// and the reply button from taking it later.
			if (!mLinkFocused && view.getAcceptFocus()) {
				setFocusedChild(view);
				mLinkFocused = true;
			}
			addChild(view);
			view.show();
			above = view;
			mAttachments[i] = view;
		}
		return above;
	}

	// add links found in the body
	final View AddLinks(View above) {
		int numLinks = mMail.NumLinks();
		Bitmap bLink = Bitmaps.get(-7030);
		Bitmap bMailTo = Email.GetInstance().getBitmap(-1005);
		URLButton linkView;
		Bitmap b;
		int numLinksToAdd=30; // cap the number of links shown
		if(numLinks > numLinksToAdd)
			numLinks = numLinksToAdd;
		
		for (int i = 0; i < numLinks; i++) {
			String linkText = mMail.GetLink(i);
			// A case-insensitive "mailto:" prefix picks the mail bitmap; any other link gets the
			// generic link bitmap.
			if(StringUtils.startsWithIgnoreCase(linkText, "mailto:"))
				b = bMailTo;
			else 
				b = bLink;
			linkView = new URLButton(b, linkText, getWidth()-4);
			linkView.setEvent(null, 29, i, mMail.GetLink(i));
			if (above != null)
				Layout.positionBelow(linkView, above, 2);
			addChild(linkView);
			linkView.show();
			above = linkView;
			if (i == 0 && !mLinkFocused) {
				setFocusedChild(linkView);
				mLinkFocused = true;
			}
			// Only the first link is added, so a message with 2 attachments and 5 links ends with
			// 3 scroll stops.
			if(i ==0){
				// append the first link to the attachment array
				// this way, ScrollToEnd can also jump to the links
				int oldLength = mAttachments.length;
				View[] vArray = new View[oldLength+1];
				System.arraycopy(mAttachments, 0, vArray, 0, oldLength);
				vArray[oldLength] = linkView;
				mAttachments = vArray;
			}
		}
		return above;
	}

	// shows the progress bar for the fetch operation
	final View AddFetchView(View above, int scrollTop) {
		FetchView fv = new FetchView();
		fv.setWidth(getWidth());
		int top = 0;
		if (above != null)
			top = above.getTop() + above.getHeight();
		// Fills the rest of the visible area, with a 30 px minimum; e.g. parent height 200, top 90
		// and scrollTop 50 give 200 - 40 - 5 = 155.
		int height = getParent().getHeight() - (top - scrollTop) - 5;
		if (height < 30)
			height = 30;
		fv.setHeight(height);
		if (above != null)
			Layout.positionBelow(fv, above, 5);
		addChild(fv);
		fv.show();
		above = fv;
		
		mStatusBar = new ProgressBar();
		mStatusBar.setValue(-1);
		// Half the view width, centered horizontally, with its bottom at the placeholder's
		// vertical middle; the text below starts 2 px under that middle.
		mStatusBar.setWidth(getWidth()/2);
		mStatusBar.setPosition((getWidth()-mStatusBar.getWidth())/2,
							fv.getTop() + fv.getHeight()/2 - mStatusBar.getHeight());
		addChild(mStatusBar);
		mStatusBar.show();
		
        StaticText progressText = new StaticText(Email.GetInstance().getString(159));
        progressText.setPosition((getWidth()-progressText.getWidth())/2,
        						fv.getTop() + fv.getHeight()/2 + 2);
        addChild(progressText);
        progressText.show();
        // Created only when none exists, so a second fetch view does not start a second timer.
        if(mStatusBarTimer == null) {
        	mStatusBarTimer = new Timer(250, true, this);
        	mStatusBarTimer.start();
        }

		return above;
	}

	public final boolean eventWidgetDown(int which, Event event) {
		switch (which) {
		case -8:
		case -6:
			// These two codes jump between scroll stops only with modifier value 2; without it
			// they fall through to the default handling.
			if (event.modifiers == 2) {
				ScrollToEnd(which);
				return true;
			}
			break;
		case -7:
		case -5:
			// These codes are consumed and never reach the superclass.
			return true;
		default:
			return super.eventWidgetDown(which, event);
		}

		return super.eventWidgetDown(which, event);
	}

	/**
	 * Space pages down and '@' pages up, both on key repeat and on key release.
	 */
	public boolean eventKeyRepeat(char key, Event event) {
		switch (key) {
		case ' ':
			pageDown();
			return true;
		case '@':
			pageUp();
			return true;
		}
		
		return super.eventKeyRepeat(key, event);
	}
	
	public boolean eventKeyUp(char key, Event event) {
		switch (key) {
		case ' ':
			pageDown();
			return true;
		case '@':
			pageUp();
			return true;
		}
		
		return super.eventKeyUp(key, event);
	}
	
	/**
	 * Reads the visible window from the origin. Code -6 searches backward for the last stop above
	 * the window top and scrolls it to the top, or back to offset 0 if none; otherwise it searches
	 * forward for the first stop below the top. E.g. top 120 with stops at 40 and 200 moves by 80
	 * backward or by -80 forward.
	 */
	void ScrollToEnd(int which) {
		Point offset = new Point(); 
		View current = null;
		int numAttachments = mAttachments.length;

		getOrigin(offset);
		int top = -offset.v;
		int bottom = top + getHeight();
		if (which == -6) {
			for (int i = numAttachments-1; i >= 0; i--) {
				View view = mAttachments[i];
				if (view.getTop() < top) {
					current = view;
					break;
				}
			}
			if (current != null)
				offsetOriginAndSelect(top - current.getTop());
			else
				offsetOriginAndSelect(top);
			getParent().invalidate();
		} else {
			for (int i = 0; i < numAttachments; i++) {
				View view = mAttachments[i];
				if (view.getTop() > top) {
					current = view;
					break;
				}
			}
			if (current != null)
				offsetOriginAndSelect(top - current.getTop());
			else
				offsetOriginAndSelect(top + Integer.MIN_VALUE);
			getParent().invalidate();
		}
	}

	/**
	 * Set once an attachment or link takes focus during a rebuild.
	 */
	boolean mLinkFocused;
	/**
	 * Content offset that AddContents scrolls to initially.
	 */
	int mScrollTop;
	/**
	 * Text width available to recipient rows, set by Init.
	 */
	int mWidth;
	/**
	 * Right edge of the label column, from the widest label plus gap.
	 */
	int mColumn;
	Font mFont;
	MailBody mMail;
	ProgressBar mStatusBar;
	Timer mStatusBarTimer;
	/**
	 * Scroll stops in top-to-bottom order: attachment views, then the first link, or only the
	 * fetch view while the body is loading.
	 */
	View[] mAttachments;
	/**
	 * Starts true for every new instance; a caller can clear it before AddContents to show a
	 * message without marking it read.
	 */
	boolean mMarkReadWhenDisplayed;
	{
		initMarkReadWhenDisplayed();
	}
	private final void initMarkReadWhenDisplayed() {
		mMarkReadWhenDisplayed = true;
	}
	public void DontMarkReadWhenDisplayed() {
		mMarkReadWhenDisplayed = false;
	}
}
