/*
 * Backs the device screen with an AWT window held in a static field, so the static accessors reach
 * whichever SimScreen was built last. Pens draw into the window's back buffer, and off2On has the
 * window paint it. Fonts are loaded from the classpath or a local folder and chosen by their
 * leading tag.
 */
package danger.ui;

import danger.app.SimLoader;

import java.awt.Frame;
import java.awt.Graphics;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * SimScreen represents the actual display. It is part of the
 * simulated layer, meaning that this implementation is tied
 * specifically to the PC Java AWT.
 */
public class SimScreen extends ScreenImpl {

    public void off2On() {
        mAwtScreen.paint( mAwtScreen.getGraphics() );
    }

    static Graphics getGraphics() {
        return mAwtScreen.getBackBuffer().getGraphics();
    }

    /**
     * Replaced by each constructor; the static accessors need a SimScreen to exist first, or they
     * dereference null.
     */
    private static AWTScreen mAwtScreen;

    /**
     * Grab the location of the simulator screen.
     */
    public static java.awt.Point getLocation() {
        return mAwtScreen.getLocation();
    }

    static Frame getFrame() {
        return SimScreen.mAwtScreen;
    }

    static final int kDefaultZoomFactor = 1;
    static final int kMinZoomFactor = 1;
    static final int kMaxZoomFactor = 3;

    public static int sZoomFactor = kDefaultZoomFactor;

    public SimScreen() {
        this( 100, 50 );
    }

    /**
     * The base class takes its size from Screen; width and height go only to the AWT window.
     */
    public SimScreen( int width, int height ) {
        super( Screen.getWidth(), Screen.getHeight() );
        mAwtScreen = new AWTScreen( width, height );
    }

    public Pen createPen( int w, int h ) {
        // Output goes to the back buffer and shows only after off2On.
        Pen aPen = new SimPen( mAwtScreen.getBackBuffer().getGraphics(), w, h );
        //set the font up for the default font
        SimPen sp = (SimPen)aPen;
        sp.mFont = (DeviceFont)mDefaultFont;
        return aPen;
    }

    Pen createBitmapPen( Bitmap theBitmap, int theLeft, int theTop ) {
        return new SimBitmapPen( theBitmap, theLeft, theTop );
    }

    Font createFont( String name ) {
        String fontName = "/fonts/" + name + ".font";
        try {
            // Looks on the classpath first, then under ./fonts in the working directory; a missing
            // file throws and ends in the catch.
            InputStream is = this.getClass().getResourceAsStream( fontName );
            if ( is == null )    // Try files
                is = new FileInputStream( new File( "./fonts", name + ".font" ) );

            byte[] bytes = SimLoader.getStreamBytes( is );
            is.close();
            // DFNT selects the older format; FFSS with version byte 1 or 2 selects a newer one,
            // and anything else throws.
            if ( bytes[0] == 'D' && bytes[1] == 'F' && bytes[2] == 'N' && bytes[3] == 'T' )
                return new OldDeviceFont( bytes, name );
            else if ( bytes[0] == 'F' && bytes[1] == 'F' && bytes[2] == 'S' && bytes[3] == 'S' ) {
                if ( bytes[4] == 1 ) return new DeviceFont1( bytes, name );
                if ( bytes[4] == 2 ) return new DeviceFont2( bytes, name );
            }
            throw new RuntimeException( "unknown font format" );
        }catch( Throwable e ) {
            System.err.println( "Cannot load font '" + name + "' from '" + fontName + "': " + e );
            e.printStackTrace();
            // Every failure is logged and returns null, so callers must handle a missing font.
            return null;
        }
    }
}
