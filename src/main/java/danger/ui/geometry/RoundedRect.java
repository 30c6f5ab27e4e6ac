package danger.ui.geometry;

import danger.ui.Pen;
import danger.ui.View;

/**
 * A rectangle with rounded corners, drawn as a frame or filled (a backdrop for an icon).
 */
public class RoundedRect extends View {
    int mArcWidth = 4;
    int mArcHeight = 4;
    boolean mFramed = true;

    public void setArc(int width, int height) {
	mArcWidth = width;
	mArcHeight = height;
	invalidate();
    }

    /** true: only the outline is drawn; false: the rectangle is filled. */
    public void setFramed(boolean framed) {
	mFramed = framed;
	invalidate();
    }

    public void paint(Pen p) {
	if (mFramed) {
	    p.setColor(mStyle.getFrameColor(true));
	    p.drawRoundRect(0, 0, getWidth(), getHeight(), mArcWidth, mArcHeight);
	} else {
	    p.setColor(mStyle.getBackgroundColor(true, true));
	    p.fillRoundRect(0, 0, getWidth(), getHeight(), mArcWidth, mArcHeight);
	}
    }
}
