package danger.ui;

import danger.app.ResourceDatabase;

/**
 * Shows a bitmap (bitmap= in a resource), centred in the view; what is around it shows through.
 */
public class ImageView extends View {

    public ImageView() {
    }

    /** A view the size of the bitmap. */
    public ImageView(Bitmap bitmap) {
	setImage(bitmap);
	if (bitmap != null) {
	    setSize(bitmap.getWidth(), bitmap.getHeight());
	}
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	if (n.attr("bitmap") != null) {
	    Bitmap b = Decoder.bitmap(db, n.intAttr("bitmap", 0));
	    setImage(b);
	    if (b != null && n.attr("w") == null) {
		setSize(b.getWidth(), b.getHeight());
	    }
	}
    }

    public void setImage(Bitmap bitmap) {
	setBitmap(bitmap);
    }

    /** Places and sizes the view to r (in its parent's coordinates). */
    public void setFrame(Rect r) {
	setPosition(r.left, r.top);
	setSize(r.getWidth(), r.getHeight());
    }

    public void paint(Pen p) {
	Bitmap b = getViewBitmap();
	if (b != null) {
	    p.drawBitmap((mWidth - b.getWidth()) / 2, (mHeight - b.getHeight()) / 2, b);
	}
    }
}
