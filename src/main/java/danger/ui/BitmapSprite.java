package danger.ui;

/**
 * A bitmap that moves: it is drawn at its position, and each advance moves it by its velocity.
 */
public class BitmapSprite {
    ImmutableBitmap mBitmap;
    int mX, mY;
    int mDX, mDY;

    public void setBitmap(ImmutableBitmap bitmap) {
	mBitmap = bitmap;
    }

    public void setPosition(Point p) {
	mX = p.h;
	mY = p.v;
    }

    /** Pixels moved per advance, across and down. */
    public void setVelocity(int dx, int dy) {
	mDX = dx;
	mDY = dy;
    }

    public void advance() {
	mX += mDX;
	mY += mDY;
    }

    public void paint(Pen p) {
	if (mBitmap != null) {
	    p.drawBitmap(mX, mY, mBitmap);
	}
    }
}
