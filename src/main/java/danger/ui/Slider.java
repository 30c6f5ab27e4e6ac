package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;

/**
 * A value between a minimum and a maximum, shown as a knob on a bar with a label at its left (and,
 * with bitmaps, the bitmap for the value's part of the range). Left/right change the value at
 * once; select starts adjusting, where the wheel and up/down change it too, until select or back.
 * Each change sends the control's event, with the new value as its data.
 */
public class Slider extends Control {
    Bitmap[] mBitmaps;
    String mDescription;
    /** Width of the bar part (the rest shows the label), or 0 for half the slider. */
    int mPortion;
    int mStyleKind;
    boolean mAdjusting;
    /** A window shown while adjusting, when set. */
    Object mSliderWindow;

    /** A slider for a resource: text= is its label, min=, max= and value= its range and value. */
    public Slider() {
	this(null, 0, 0, 0, 10);
    }

    /** A slider of the style (1 with bitmaps), from 0 to 10. */
    public Slider(String label, int style) {
	this(label, style, 0, 0, 10);
    }

    public Slider(String label, int value, int min, int max) {
	this(label, 0, value, min, max);
    }

    public Slider(String label, int style, int value, int min, int max) {
	setTitle(label);
	mStyleKind = style;
	mMinValue = min;
	mMaxValue = max;
	mValue = value;
	Font f = font();
	setSize(150, f.getAscent() + f.getDescent() + 6);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("text") != null) {
	    setTitle(n.attr("text"));
	}
    }

    public void setBitmaps(Bitmap[] bitmaps) {
	mBitmaps = bitmaps;
	invalidate();
    }

    /** Text shown in place of the label while the slider is being adjusted. */
    public void setDescription(String description) {
	mDescription = description;
	invalidate();
    }

    public void setSliderPortionWidth(int width) {
	mPortion = width;
	invalidate();
    }

    /** A window (such as a volume window) shown while the slider is adjusted. */
    public void setSliderWindow(Object window) {
	mSliderWindow = window;
    }

    /** Ends adjusting. */
    public void exitPopup() {
	if (mAdjusting) {
	    mAdjusting = false;
	    if (mSliderWindow instanceof Window) {
		((Window) mSliderWindow).hide();
	    }
	    invalidate();
	}
    }

    void enterPopup() {
	mAdjusting = true;
	if (mSliderWindow instanceof Window) {
	    ((Window) mSliderWindow).show();
	}
	invalidate();
    }

    int clamped() {
	return Math.max(mMinValue, Math.min(mValue, mMaxValue));
    }

    /** The user moves the value by delta; when it changed, the event goes out with it as its data. */
    void change(int delta) {
	int v = Math.max(mMinValue, Math.min(clamped() + delta, mMaxValue));
	if (v != mValue) {
	    setValue(v);
	    if (mEvent != null) {
		mEvent.data = v;
	    }
	    sendViewEvent();
	}
    }

    public boolean eventWidgetDown(int widget, Event e) {
	if (isEnabled()) {
	    switch (widget) {
	    case -5:
		change(-1);
		return true;
	    case -7:
		change(1);
		return true;
	    case -1:
	    case -8:
		if (mAdjusting) {
		    change(-1);
		    return true;
		}
		break;
	    case -6:
		if (mAdjusting) {
		    change(1);
		    return true;
		}
		break;
	    }
	}
	return super.eventWidgetDown(widget, e);
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (isEnabled()) {
	    switch (widget) {
	    case -1:
		if (mAdjusting) {
		    change(1);
		    return true;
		}
		break;
	    case -2:
		if (mAdjusting) {
		    exitPopup();
		} else {
		    enterPopup();
		}
		return true;
	    case -3:
		if (mAdjusting) {
		    exitPopup();
		    return true;
		}
		break;
	    }
	}
	return super.eventWidgetUp(widget, e);
    }

    public void loseFocus() {
	exitPopup();
	super.loseFocus();
    }

    public void paint(Pen p) {
	boolean focused = isFocused() && isEnabled();
	clear(p);
	Font f = font();
	String label = mAdjusting && mDescription != null ? mDescription : getTitle();
	int portion = mPortion > 0 ? Math.min(mPortion, mWidth) : label == null ? mWidth : mWidth / 2;
	int barLeft = mWidth - portion;
	if (label != null && barLeft > 0) {
	    String t = ellipsize(f, label, barLeft - 4);
	    if (focused && !mAdjusting) {
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(0, 0, f.getWidth(t) + 3, mHeight);
	    }
	    p.setColor(mStyle.getLabelColor(isEnabled(), focused && !mAdjusting));
	    drawTextCentredV(p, f, 1, 0, mHeight, t);
	}
	int range = Math.max(1, mMaxValue - mMinValue);
	int v = clamped() - mMinValue;
	if (mBitmaps != null && mBitmaps.length > 0) {
	    int i = Math.max(0, Math.min(v * mBitmaps.length / (range + 1), mBitmaps.length - 1));
	    Bitmap b = mBitmaps[i];
	    if (b != null) {
		p.drawBitmap(barLeft, (mHeight - b.getHeight()) / 2, b);
		barLeft += b.getWidth() + 3;
	    }
	}
	int x0 = barLeft + 3, x1 = mWidth - 4;
	int cy = mHeight / 2;
	p.setColor(mStyle.getFrameColor(isEnabled()));
	p.drawRect(x0, cy - 1, Math.max(x0 + 1, x1), cy + 1);
	int kx = x0 + (int) ((long) Math.max(0, x1 - x0) * v / range);
	if (mAdjusting) {
	    p.fillRect(kx - 3, 1, kx + 3, mHeight - 1);
	} else {
	    p.setColor(mStyle.getBackgroundColor(true));
	    p.fillRect(kx - 2, 2, kx + 2, mHeight - 2);
	    p.setColor(mStyle.getFrameColor(isEnabled()));
	    p.drawRect(kx - 2, 2, kx + 2, mHeight - 2);
	}
    }
}
