package danger.ui;

/**
 * The display behind Screen: makes the pens that draw into its back buffer and into bitmaps,
 * loads fonts, and shows the back buffer. SimScreen is the simulator's one.
 */
public abstract class ScreenImpl {

    /**
     * The font every new screen pen starts with; Screen.installScreen sets it to the system font.
     */
    Font mDefaultFont;

    int mWidth;
    int mHeight;

    protected ScreenImpl( int theWidth, int theHeight ) {
        mWidth = theWidth;
        mHeight = theHeight;
    }

    /**
     * Shows what was painted into the back buffer.
     */
    public abstract void off2On();

    /**
     * A pen on the back buffer whose origin is theLeft, theTop.
     */
    public abstract Pen createPen( int theLeft, int theTop );

    abstract Pen createBitmapPen( Bitmap theBitmap, int theLeft, int theTop );

    /**
     * Loads the named font, or returns null when it cannot.
     */
    abstract Font createFont( String theName );
}
