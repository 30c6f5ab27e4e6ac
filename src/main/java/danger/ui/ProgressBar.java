package danger.ui;

import danger.app.ResourceDatabase;

/**
 * A bar that fills as its value goes from its minimum to its maximum. A value below the minimum
 * (such as -1) shows a moving striped bar instead, which advanceState moves on.
 */
public class ProgressBar extends Control {
    int mPhase;

    public ProgressBar() {
	this(0, 0, 100);
    }

    public ProgressBar(int min, int value, int max) {
	setAcceptFocus(false);
	mMinValue = min;
	mMaxValue = max;
	mValue = value;
	setSize(100, 10);
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	setAcceptFocus(false);
    }

    /** Moves the stripes of a bar that shows no amount; a bar with an amount just repaints. */
    public void advanceState() {
	mPhase = (mPhase + 2) % 8;
	invalidate();
    }

    public void paint(Pen p) {
	clear(p);
	p.setColor(mStyle.getFrameColor(isEnabled()));
	p.drawRect(0, 0, mWidth, mHeight);
	int inner = mWidth - 4;
	if (mValue < mMinValue) {
	    for (int x = mPhase - 8; x < inner; x += 8) {
		p.fillRect(2 + Math.max(0, x), 2, 2 + Math.min(inner, x + 4), mHeight - 2);
	    }
	    return;
	}
	int range = Math.max(1, mMaxValue - mMinValue);
	int v = Math.max(0, Math.min(mValue - mMinValue, range));
	int w = (int) ((long) inner * v / range);
	p.fillRect(2, 2, 2 + w, mHeight - 2);
    }
}
