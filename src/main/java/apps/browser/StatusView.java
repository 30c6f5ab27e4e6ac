/*
 * Shows the browser's status bar, with three layouts chosen by mode. In requesting mode it shows a
 * bold status message and a progress bar on the first line, with progress text below. In loading
 * mode it shows only the message and the bar. In pending-request mode it shows a waiting icon
 * beside the progress text. The constructor measures every candidate message so the message field
 * keeps one width in all layouts, and each layout gives the progress bar or text whatever screen
 * width is left. SetMode lays out again only on a change of mode, UpdateStatusText changes the
 * message only on a change of status, and paint draws a rounded background under the children.
 */
package apps.browser;

import danger.SystemStrings;
import danger.system.Config;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;

public class StatusView extends Container implements Resources, SystemStrings {

	static final int kTopMargin = 2;
	static final int kLeftMargin = 7;
	
	static final int kLeftMargin2 = 5;		// left margin in loading and pending-request modes
	
	static final int kRightMargin = 6;
	static final int kBottomMargin = 1;
	static final int kGap = 1;

	static final int kMode_Requesting = 0;
	static final int kMode_Loading = 1;
	static final int kMode_PendingRequest = 2;

	static final int kBaseColor = 0xFFFFFF;
	static final int kOutlineColor = 0;

	/**
	 * Holds one of the kMode_ constants; Layout does nothing for any other value, so the children
	 * keep their last placement.
	 */
	int mMode;
	
	Font mFont;
	Font mFont2;
	StaticText mStatusMessage;
	ProgressBar mProgress;
	StaticText mProgressText;
	ImageView mPendingIconView;

	int mLastStatusState;			// the state we last showed

	// allows turning off automatic interpretation of StatusChanged messages
	// so that we can provide our own status text
	boolean mDontUpdateStatusText;

	/**
	 * Reused by DrawBackground on each paint instead of allocating a new Rect.
	 */
	Rect mWorkingRect;

	/**
	 * Holds the width in mFont of the widest candidate status message, set by the constructor, so
	 * the message field does not resize as its text changes.
	 */
	int mStatusMsgWidth;
	String mStatusMsgStr;
	
	/**
	 * Keeps a running maximum: the stored width and string are replaced only when str is strictly
	 * wider, so a tie keeps the earlier string.
	 */
	void CompareStatusTextWidth(String str)
	{
	    int width = mFont.getWidth(str);
	    if (width > mStatusMsgWidth) {
	        mStatusMsgWidth = width;
	        mStatusMsgStr = str;
	    }
	}
	
	void Layout()
	{
		switch (mMode) {
		case kMode_Requesting:LayoutRequestMode();break;
		case kMode_Loading:LayoutLoadingMode();break;
		case kMode_PendingRequest:LayoutPendingRequestMode();break;
	    }
	}
	
	void LayoutRequestMode()
	{
		int screenWidth = Screen.getWidth();
	    
		int firstLineHeight = mFont.getAscent() + mFont.getDescent();
		int secondLineHeight = mFont2.getAscent() + mFont2.getDescent();
	    
		// Second line:
		int y = kTopMargin + firstLineHeight;
		// Sets the view height for two lines: with line heights of 12 and 10 this is 2 + 12 + 1 +
		// 10 + 1 = 26.
		int secondLineBottom = y + kGap + secondLineHeight + kBottomMargin;
	    
		int statusMsgWidth = mStatusMsgWidth;
		// Adds 3 pixels of slack beyond the measured text width.
		statusMsgWidth += 3;
	    
		mStatusMessage.setSize(statusMsgWidth, firstLineHeight);
		mStatusMessage.setPosition(kLeftMargin,kTopMargin);
		mStatusMessage.show();
	    
		// Gives the bar the remaining width: on a 240-wide screen with statusMsgWidth 83 this is
		// 240 - 7 - 6 - 83 - 1 = 143.
		mProgress.setWidth(screenWidth-kLeftMargin-kRightMargin-statusMsgWidth-kGap);

		Layout.positionToRight(mProgress, mStatusMessage, 3, 2);
		mProgress.show();
	    
	    
		Layout.positionBelow(mProgressText, mStatusMessage, kGap);
		// Overrides the horizontal position set by positionBelow so the text starts at the left
		// margin.
		mProgressText.setLeft(kLeftMargin);
		mProgressText.setSize(screenWidth-kLeftMargin-kRightMargin,secondLineHeight);
		mProgressText.show();

		mPendingIconView.hide();
	    
		setSize(screenWidth,secondLineBottom);
	}
	
	void LayoutLoadingMode()
	{
		int screenWidth = Screen.getWidth();
	    
		int firstLineHeight = mFont.getAscent() + mFont.getDescent();
	    
		// Second line:
		int y = kTopMargin + firstLineHeight;
		// Holds only one line, so the height is the first line plus the gap, with no bottom
		// margin.
		int secondLineBottom = y + kGap;
	    
		int statusMsgWidth = mStatusMsgWidth;
		statusMsgWidth += 3;
	    
		mStatusMessage.setSize(statusMsgWidth, firstLineHeight);
		mStatusMessage.setPosition(kLeftMargin2,kTopMargin);
		mStatusMessage.show();
	    
		mProgress.setWidth(screenWidth-kLeftMargin2-kRightMargin-statusMsgWidth-kGap);

		Layout.positionToRight(mProgress, mStatusMessage, 3, 2);
		mProgress.show();
		// Starts the bar at 1 on entering loading mode; SetProgress then changes it only with
		// values from 0 to 100.
		mProgress.setValue(1);
	    
		mProgressText.hide();
		mPendingIconView.hide();
	    
		setSize(screenWidth,secondLineBottom);
	}
	
	void LayoutPendingRequestMode()
	{
		int screenWidth = Screen.getWidth();
		int secondLineHeight = mFont2.getAscent() + mFont2.getDescent();
		// Second line:
		int y = kTopMargin + secondLineHeight;
		int secondLineBottom = y + kGap;

		mStatusMessage.hide();
		mProgress.hide();

		int iconLeft = kLeftMargin2;
		// Centres the icon vertically in the line box, and the +1 rounds the halving up: with a
		// text height of 10 and an icon height of 9 this is (2 + 10 + 1 - 9 + 1) / 2 = 2.
		int iconTop = (kTopMargin + secondLineHeight + kGap - mPendingIconView.getHeight() + 1) / 2;
		int iconHPad = 3;

		mPendingIconView.setPosition(iconLeft, iconTop);
		mPendingIconView.show();

		Layout.positionToRight(mProgressText, mPendingIconView, 2, 3);
		// Leaves room for both margins, the icon and a 3-pixel pad.
		int progressTextWidth = screenWidth-kLeftMargin2-kRightMargin-iconHPad-mPendingIconView.getWidth();
		mProgressText.setSize(progressTextWidth, secondLineHeight);
		mProgressText.show();

		setSize(screenWidth,secondLineBottom);
	}
	
	void SetProgressText(String text)
	{
		// Replaces and refits the text only when it differs. A null text throws
		// NullPointerException here.
		if (!text.equals(mProgressText.getText())) {
			mProgressText.setText(text);
			mProgressText.fitTextToWidth();
		}
	}
	
	void UpdateStatusText(int status)
	{
		if (mDontUpdateStatusText) return;

		// Skips repeated statuses. Reset puts this back to 0, so the first status after a reset is
		// always applied.
		if (mLastStatusState == status) return;

		mLastStatusState = status;

		Browser mMe = Browser.mMe;

		// update with new status
		switch (mLastStatusState) {
			// Each matched status code picks a string resource, and codes 7 and 8 share one
			// string. Other codes leave the text as it is.
			case 2:
				mStatusMessage.setText(mMe.getString(26));
		    	break;

			case 4:
				mStatusMessage.setText(mMe.getString(27));
		    	break;

			case 6:
				mStatusMessage.setText(mMe.getString(28));
		    	break;

			case 7:
			case 8:
				mStatusMessage.setText(mMe.getString(29));
				break;

			default:
				break;
		}

		mStatusMessage.invalidate();
	}
	
	void SetStatusText(String str)
	{
		// replace existing status message
		mStatusMessage.setText(str);
		mStatusMessage.invalidate();
	}

	public StatusView()
	{
		Browser mMe = Browser.mMe;
		mFont = Font.findBoldOutlineSystemFont();
		mFont2 = Font.findOutlineSystemFont();
		mWorkingRect = new Rect();
		
		// Seeds the maximum with string 27 and then compares the other strings. String 30 is
		// measured as well, although UpdateStatusText never selects it.
		mStatusMsgStr = mMe.getString(27);
		mStatusMsgWidth = mFont.getWidth(mStatusMsgStr);
		
        CompareStatusTextWidth(mMe.getString(26));
        CompareStatusTextWidth(mMe.getString(28));
        CompareStatusTextWidth(mMe.getString(29));
        CompareStatusTextWidth(mMe.getString(30));

		mStatusMessage = new StaticText(mStatusMsgStr);
		mStatusMessage.setAlignment(0);
		mStatusMessage.setFont(mFont);
		mStatusMessage.setStyleColor(6, kBaseColor);
		mStatusMessage.setStyleColor(7, kOutlineColor);
		mStatusMessage.setTransparent(true);
		// Clears the text so the bar starts blank, even though the widget was created with the
		// widest string.
		mStatusMessage.setText("");
		addChild(mStatusMessage);
		mProgress = new ProgressBar(0, 0, 100);
		addChild(mProgress);
		mProgressText = new StaticText("");
		mProgressText.setFont(mFont2);
		mProgressText.setStyleColor(6, kBaseColor);
		mProgressText.setStyleColor(7, kOutlineColor);
		mProgressText.setTransparent(true);
		mProgressText.setText("");
		addChild(mProgressText);
		Bitmap waitingIcon = Browser.mMe.getBitmap(2);
		mPendingIconView = new ImageView(waitingIcon);
		// Sizes the view to the bitmap, since LayoutPendingRequestMode uses the icon's height for
		// centring and its width for the text width.
		mPendingIconView.setSize(waitingIcon.getWidth(), waitingIcon.getHeight());
		addChild(mPendingIconView);
	}

	void AdvanceThrobber()
	{
		mProgress.advanceState();
	}
	
	void SetProgress(int percent)
	{
	    // Progress values are ignored while in requesting mode.
	    if (mMode == kMode_Requesting) return;
	
	    // values outside 0..100 are ignored
	    if ((percent >= 0) && (percent <= 100)) {
		if (mProgress.getValue() != percent)
		    mProgress.setValue(percent);
	    }
	}
	
	/**
	 * Clamps the -1 set by Reset, and any other negative value, to 0.
	 */
	int GetProgress()
	{
		int rval = mProgress.getValue();

		if (rval < 0)
			return 0;
		else
			return rval;
	}
	
	void UpdateProgress()
	{
	    mProgress.invalidate();
	}
	
	void Reset()
	{
	    if (mProgress.getValue() != -1)
		mProgress.setValue(-1);
	    // Clearing the status state and the suppression flag lets the next UpdateStatusText apply
	    // any nonzero status.
	    mLastStatusState = 0;
	    mDontUpdateStatusText = false;
	}

	public void paint(Pen pen)
	{
		DrawBackground(pen);
		paintChildren(pen);
	}
	
	void DrawBackground(Pen pen)
	{
    	Rect rect = mWorkingRect;
    	getBounds(rect);
    	// Fills the full bounds with the style background, then draws the rounded rectangle over
    	// it starting one row lower.
    	pen.setColor(mStyle.getBackgroundColor(true, false));
    	pen.fillRect(rect.left, rect.top, rect.right, rect.bottom);

    	rect.top += 1;
    	pen.setColor(0x203070);
    	int ovalw = 7, ovalh = 7;
    	// Picks the corner size. On the simulator it is 7 in loading and pending modes and 11
    	// otherwise. On a device it is 5 and 7.
    	if (Config.SIMULATOR()) {
	    	switch (mMode) {
	    	case kMode_Loading:
	    	case kMode_PendingRequest:
	        	ovalw = ovalh = 7;
	        	break;
	    	default:
	    		ovalw = ovalh = 11;
	        	break;
	    	}
    	} else {
	    	switch (mMode) {
	    	case kMode_Loading:
	    	case kMode_PendingRequest:
	        	ovalw = ovalh = 5;
	        	break;
	    	default:
	    		ovalw = ovalh = 7;
	        	break;
	    	}
    	}
    	pen.fillRoundRect(rect, ovalw, ovalh);
	}
	
	/**
	 * mMode starts as kMode_Requesting, so calling SetMode(kMode_Requesting) on a new view does
	 * nothing; the first layout in that mode needs a direct Layout() call.
	 */
	void SetMode(int m)
	{
	    if (mMode != m) {
		mMode = m;
		Layout();
	    }
	}
	
	int GetMode()
	{
		return mMode;
	}

}
