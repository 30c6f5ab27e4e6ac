/*
 * Screen-wide bar over the browse window with a label and a type-ahead URL field. Enter or widget
 * -2 calls SelectURL, which prefers the field's user data to typed text. An "edit:" entry is put
 * back into the field for editing; any other entry hides the bar and sends event 1 with the URL,
 * except a non-search entry with modifier bit 1, which only closes the menu. Shortcuts go to the
 * browse window.
 */
package apps.browser;

import danger.app.Event;
import danger.system.Config;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.TypeAheadTextField;
import danger.ui.Window;
import danger.util.TextFinder;

public class OpenURLWindow extends Window implements Resources, BrowserStrings {

	TypeAheadTextField mURLTextField;
	TextFinder mURLFinder;
	Font mFont;

	static final int kLeftMargin = 5;
	static final int kTopMargin = 1;
	static final int kRightMargin = 6;
	static final int kBottomMargin = 1;
	static final int kColumnGap = 2;

	/**
	 * Field width is what remains after margins, label and gap; with a 240-pixel window and a
	 * 40-pixel label: 240 - (5 + 40 + 2 + 6) = 187. The height is the field's height plus the
	 * 1-pixel top and bottom margins, then one more pixel is added after the controls are centred
	 * vertically.
	 */
	void Layout() {
		int x = kLeftMargin;
		int y = 0;
		StaticText openLabel = new StaticText(Browser.mMe.getString(23));
		openLabel.setLeft(x);
		openLabel.setFont(mFont);
        openLabel.setStyleColor(6, mStyle.getLabelColor(true, true));
        openLabel.setTransparent(true);
		openLabel.setAlignment(2);
		openLabel.show();
		addChild(openLabel);

		int w = getWidth();

		mURLTextField = new TypeAheadTextField(mURLFinder);
		mURLTextField.setListener(this);
 		w = w - (kLeftMargin + openLabel.getWidth() + kColumnGap + kRightMargin);
		mURLTextField.setWidth(w);
		Layout.positionToRight(mURLTextField, openLabel, kColumnGap);
		mURLTextField.show();
		addChild(mURLTextField);

		y = kTopMargin;
		y += mURLTextField.getHeight();
		y += kBottomMargin;
		
		int h  = y;
		setSize(Screen.getWidth(), h);
		SetPosition();
		Layout.centerVertical(openLabel);
		Layout.centerVertical(mURLTextField);
		setHeight(getHeight() + 1);
		setFocusedChild(mURLTextField);
		// Links the field to the browse window.
		mURLTextField.setOwnerWindow(Browser.mMe.GetBrowseWindow());
	}

	void SetPosition() {
		setPosition(0, Browser.mMe.GetBrowseWindow().getTop());
	}

	void SetURL(String url, boolean selectText) {
		mURLTextField.setText(url);
		if (selectText) {
			mURLTextField.selectAll();
		}
	}

	void ClearURL() {
		mURLTextField.clear();
	}

	String GetURL() {
		String url = new String(mURLTextField.getChars());
		return url;
	}

	public void paint(Pen pen) {
	    DrawBackground(pen);
	    paintChildren(pen);
	}

	/**
	 * Fills an outer rounded rectangle grown one pixel left, top and right in the background
	 * colour. It then restores those sides and trims one pixel off the bottom for the inner fill
	 * in style colour 38. Corner radii are larger when running in the simulator.
	 */
	void DrawBackground(Pen pen) {
	    Rect bounds = getBounds();

	    pen.setColor(mStyle.getBackgroundColor(true, false));

	    bounds.left--;
	    bounds.top--;
	    bounds.right++;
	    if (Config.SIMULATOR()) {
	    	pen.fillRoundRect(bounds, 12, 15);
	    } else {
	    	pen.fillRoundRect(bounds, 7, 9);

	    }

	    bounds.left++;
	    bounds.top++;
	    bounds.right--;
	    bounds.bottom--;

	    pen.setColor(mStyle.getColor(38));
	    if (Config.SIMULATOR()) {
	    	pen.fillRoundRect(bounds, 12, 15);
	    } else {
	    	pen.fillRoundRect(bounds, 7, 9);
	    }
	}

	public void show() {
		// Clears any leftover menu choice so SelectURL falls back to the typed text.
		mURLTextField.setUserData(null);
		setFocusedChild(mURLTextField);
		super.show();
	}

	public void hide() {
		setFocusedChild(null);
		super.hide();
	}

	public boolean eventWidgetUp(int widget, Event event) {
		switch (widget) {
			case -2:
				SelectURL(event.modifiers);
				return true;
			case -3:
				hide();
				return true;
			case -4:
				hide();
				return Browser.mMe.GetBrowseWindow().eventWidgetUp(widget, event);
			default:
				return super.eventWidgetUp(widget, event);
		}
	}

	public boolean eventWidgetDown(int widget, Event event) {
		switch (widget) {
			case -9:
				hide();
				// Hides the bar but returns false, reporting the event as not handled.
				return false;
			default:
				return super.eventWidgetDown(widget, event);
		}
	}

	public boolean eventKeyUp(char keyCode, Event event) {
		switch (keyCode) {
			case '\r':
				SelectURL(event.modifiers);
				return true;
			default:
				return super.eventKeyUp(keyCode, event);			
		}
	}

	public boolean eventShortcut(char c) {
		return Browser.mMe.GetBrowseWindow().eventShortcut(c);
	}

	void SelectURL(int modifiers) {
		String url = (String) mURLTextField.getUserData();
		if (url == null) {
			url = GetURL();
		}
		if (url.startsWith("edit:")) {
			url = url.substring("edit:".length());
			mURLTextField.setText(url);
			return;
		}
		boolean isSearch = url.startsWith("search:");
		// Search entries never take the modifier path.
		boolean newWindow = (modifiers & 1) != 0 && !isSearch ? true : false;
		if (newWindow) {
			mURLTextField.hideMenu();
		}
		else {
			hide();
			Browser.mMe.sendEvent(1, 0, 0, url);
		}
	}

	public OpenURLWindow() {
		dropOrphanedEvents(false);
		mFont = Font.findBoldSystemFont();
		mURLFinder = Browser.mMe.GetURLFinder();
		// The bar spans the screen; Layout fits the field to the window's width.
		setSize(Screen.getWidth(), 0);
		Layout();
	}	
}
