package danger.ui;

/**
 * A view that holds other views: it scrolls them vertically by its origin, shows or hides them
 * together, and lets the wheel move the focus among them.
 */
public class Container extends View {

    public Container() {
    }

    /** A container at left, top of the given width and height. */
    public Container(int left, int top, int width, int height) {
	setPosition(left, top);
	setSize(width, height);
    }

    /** Sets the vertical origin: the content and the children are drawn that much lower (higher when negative). */
    public void setOrigin(int y) {
	if (mOriginY != y) {
	    mOriginY = y;
	    invalidate();
	}
    }

    public void offsetOrigin(int dy) {
	setOrigin(mOriginY + dy);
    }

    /** Marks the part left, top, right, bottom (exclusive) for repainting. */
    public void invalidate(int left, int top, int right, int bottom) {
	if (right > left && bottom > top) {
	    invalidate();
	}
    }

    public void removeAllChildren() {
	while (childCount() > 0) {
	    removeChild(getChildAt(childCount() - 1));
	}
    }

    public void showAllChildren() {
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    getChildAt(i).show();
	}
    }

    public void hideAllChildren() {
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    getChildAt(i).hide();
	}
    }

    /** The visible child that reaches lowest, or null. */
    public View getBottomChild() {
	View bottom = null;
	int n = childCount();
	for (int i = 0; i < n; i++) {
	    View c = getChildAt(i);
	    if (c.mVisible && (bottom == null || c.mTop + c.mHeight >= bottom.mTop + bottom.mHeight)) {
		bottom = c;
	    }
	}
	return bottom;
    }

    /** True when the container itself was set to take the focus. */
    public boolean getAcceptFocus() {
	return mAcceptFocus;
    }

    /** Called when the container has been added to a parent. */
    public void onAddedToParent() {
    }

    /**
     * Whether the focus may move into this container while rect (its parent's visible part, in the
     * parent's coordinates) is showing: by default when the two overlap.
     */
    public boolean willFocusWithin(Rect rect) {
	return rect.intersects(mLeft, mTop, mLeft + mWidth, mTop + mHeight);
    }
}
