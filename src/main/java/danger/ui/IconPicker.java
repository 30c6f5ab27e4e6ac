package danger.ui;

import danger.app.Event;

import java.util.Vector;

/**
 * Shows the icon chosen (the value: the index of an icon in the order they were added) in a box;
 * select opens a grid of all the icons, where the wheel and the d-pad move the hilite and select
 * chooses one, which sends the control's event.
 */
public class IconPicker extends Control {
    Vector mIcons = new Vector();
    /** The box: 0 no frame, 1 a plain frame, 2 a frame with rounded corners. */
    int mFrameStyle;
    /** The side of a square that holds the largest icon with a margin. */
    int mCell = 20;

    /** A picker for a resource, with a plain frame. */
    public IconPicker() {
	this(1);
    }

    public IconPicker(int frameStyle) {
	mFrameStyle = frameStyle;
	setSize(mCell, mCell);
    }

    /** Adds an icon to choose from; the box grows to hold it. */
    public void addIcon(Bitmap icon) {
	mIcons.addElement(icon);
	if (icon != null) {
	    mCell = Math.max(mCell, Math.max(icon.getWidth(), icon.getHeight()) + 4);
	    setSize(mCell, mCell);
	}
    }

    Bitmap icon(int index) {
	return index >= 0 && index < mIcons.size() ? (Bitmap) mIcons.elementAt(index) : null;
    }

    /** The user chose the icon at index. */
    void chosen(int index) {
	setValue(index);
	sendViewEvent();
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && isEnabled() && mIcons.size() > 0) {
	    new Grid(this).show();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if ((c == '\n' || c == '\r') && isEnabled() && mIcons.size() > 0) {
	    new Grid(this).show();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    static void drawIconCentred(Pen p, Bitmap b, int left, int top, int size) {
	if (b != null) {
	    p.drawBitmap(left + (size - b.getWidth()) / 2, top + (size - b.getHeight()) / 2, b);
	}
    }

    public void paint(Pen p) {
	boolean focused = isFocused() && isEnabled();
	clear(p);
	if (focused) {
	    p.setColor(mStyle.getBackgroundColor(true, true));
	    p.fillRect(1, 1, mWidth - 1, mHeight - 1);
	}
	drawIconCentred(p, icon(getValue()), 0, 0, Math.min(mWidth, mHeight));
	if (mFrameStyle != 0) {
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    if (mFrameStyle == 2) {
		p.drawRoundRect(0, 0, mWidth, mHeight, 6, 6);
	    } else {
		p.drawRect(0, 0, mWidth, mHeight);
	    }
	}
	if (focused) {
	    p.setColor(mStyle.getFrameColor(true));
	    p.drawRect(1, 1, mWidth - 1, mHeight - 1);
	}
    }

    /** The grid of icons, over the screen; it takes every key while it is in front. */
    static class Grid extends Window {
	IconPicker mPicker;
	int mColumns;
	int mRows;
	int mHilite;
	int mFirstRow;

	Grid(IconPicker picker) {
	    mPicker = picker;
	    int n = picker.mIcons.size();
	    int cell = picker.mCell;
	    mColumns = Math.max(1, Math.min(n, (Screen.getWidth() - 8) / cell));
	    mRows = (n + mColumns - 1) / mColumns;
	    int maxRows = Math.max(1, (Screen.getHeight() - Screen.getTitleBarHeight() - 8) / cell);
	    int shownRows = Math.min(mRows, maxRows);
	    setSize(mColumns * cell + 5, shownRows * cell + 5);
	    setPosition((Screen.getWidth() - mWidth) / 2,
			Screen.getTitleBarHeight() + (Screen.getHeight() - Screen.getTitleBarHeight() - mHeight) / 2);
	    mHilite = Math.max(0, Math.min(picker.getValue(), n - 1));
	    keepHiliteShown();
	}

	int shownRows() {
	    return (mHeight - 5) / mPicker.mCell;
	}

	void keepHiliteShown() {
	    int row = mHilite / mColumns;
	    if (row < mFirstRow) {
		mFirstRow = row;
	    } else if (row >= mFirstRow + shownRows()) {
		mFirstRow = row - shownRows() + 1;
	    }
	}

	void move(int step) {
	    int to = mHilite + step;
	    if (to >= 0 && to < mPicker.mIcons.size()) {
		mHilite = to;
		keepHiliteShown();
		invalidate();
	    }
	}

	public boolean receiveEvent(Event e) {
	    if (!EventManager.isInputEvent(e)) {
		return super.receiveEvent(e);
	    }
	    if (e.type == -11) {
		switch (e.what) {
		case -1:
		case -7:
		    move(1);
		    break;
		case -5:
		    move(-1);
		    break;
		case -8:
		    move(mColumns);
		    break;
		case -6:
		    move(-mColumns);
		    break;
		}
	    } else if (e.type == -10) {
		switch (e.what) {
		case -1:
		    move(-1);
		    break;
		case -2:
		    hide();
		    mPicker.chosen(mHilite);
		    break;
		case -3:
		    hide();
		    break;
		}
	    } else if (e.type == -9 && (e.what == '\r' || e.what == '\n')) {
		hide();
		mPicker.chosen(mHilite);
	    }
	    return true;
	}

	public void paint(Pen p) {
	    int cell = mPicker.mCell;
	    p.setColor(mPicker.mStyle.getBackgroundColor(true));
	    p.fillRect(0, 0, mWidth, mHeight);
	    p.setColor(mPicker.mStyle.getFrameColor(true));
	    p.drawRect(0, 0, mWidth, mHeight);
	    int n = mPicker.mIcons.size();
	    for (int row = mFirstRow; row < mFirstRow + shownRows(); row++) {
		for (int col = 0; col < mColumns; col++) {
		    int i = row * mColumns + col;
		    if (i >= n) {
			break;
		    }
		    int x = 2 + col * cell, y = 2 + (row - mFirstRow) * cell;
		    if (i == mHilite) {
			p.setColor(mPicker.mStyle.getBackgroundColor(true, true));
			p.fillRect(x, y, x + cell, y + cell);
		    }
		    drawIconCentred(p, mPicker.icon(i), x, y, cell);
		    p.setColor(mPicker.mStyle.getFrameColor(i == mHilite));
		    p.drawRect(x, y, x + cell + 1, y + cell + 1);
		}
	    }
	}
    }
}
