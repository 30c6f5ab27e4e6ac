package danger.ui;

/**
 * A bitmap that comes from a resource, such as an application's icon, and is not drawn into.
 */
public class ImmutableBitmap extends Bitmap {

    /**
     * A blank (white) bitmap of the given size in the screen's colour space.
     */
    public ImmutableBitmap( int theWidth, int theHeight ) {
        super( theWidth, theHeight );
    }
}
