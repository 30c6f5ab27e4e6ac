package danger.ui;

import danger.app.Listener;

/**
 * A rectangle of the screen that paints itself and handles events.
 */
public class View extends Listener {
    int mLeft, mTop, mWidth, mHeight;
    View mParent;

    public void setPosition(int left, int top) {
	mLeft = left;
	mTop = top;
    }

    public void setSize(int width, int height) {
	mWidth = width;
	mHeight = height;
    }

    public int getWidth() {
	return mWidth;
    }

    public int getHeight() {
	return mHeight;
    }

    public void paint(Pen p) {
    }

    /** Marks the view for repainting; the screen is repainted after the current event. */
    public void invalidate() {
	WindowManager.invalidate();
    }
}
