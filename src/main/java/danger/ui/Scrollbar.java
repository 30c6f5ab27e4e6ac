package danger.ui;

/**
 * A scroll bar that shows which part of a longer content is in view: setData gives the offset
 * of the part shown, its size and the content's size. It is vertical unless made horizontal.
 */
public class Scrollbar extends View {
    static final int kThickness = 5;

    boolean mHorizontal;
    int mOffset;
    int mVisible;
    int mTotal;

    /** A vertical one, as a screen resource makes it. */
    public Scrollbar() {
	this(false);
    }

    public Scrollbar(boolean horizontal) {
	mHorizontal = horizontal;
	setSize(horizontal ? 50 : kThickness, horizontal ? kThickness : 50);
    }

    public void setData(int offset, int visible, int total) {
	mOffset = offset;
	mVisible = visible;
	mTotal = total;
	invalidate();
    }

    public void paint(Pen p) {
	clear(p);
	p.setColor(mStyle.getFrameColor(isEnabled()));
	p.drawRect(0, 0, mWidth, mHeight);
	int length = (mHorizontal ? mWidth : mHeight) - 2;
	if (mTotal <= 0 || length <= 0) {
	    return;
	}
	int start = (int) ((long) length * Math.max(0, mOffset) / mTotal);
	int size = Math.max(3, (int) ((long) length * Math.min(mVisible, mTotal) / mTotal));
	start = Math.min(start, length - size);
	if (mHorizontal) {
	    p.fillRect(1 + start, 1, 1 + start + size, mHeight - 1);
	} else {
	    p.fillRect(1, 1 + start, mWidth - 1, 1 + start + size);
	}
    }
}
