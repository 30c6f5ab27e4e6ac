package danger.ui;

import danger.app.Application;

/**
 * The device display as the framework and the apps see it: its size and colour space, the
 * installed ScreenImpl, and the application that is in front.
 */
public class Screen {

    public static final int sWidth = 240;
    public static final int sHeight = 160;

    static final int kGray4 = 259;
    static final int kColor16 = 265;

    /**
     * The installed display, null until Boot installs it.
     */
    static ScreenImpl sImpl;

    private static Application sFrontApplication;
    private static int sColorSpace;

    /**
     * Installs the display and gives its pens the system font.
     */
    public static void installScreen( ScreenImpl theImpl ) {
        sImpl = theImpl;
        theImpl.mDefaultFont = Font.findSystemFont();
    }

    /**
     * The width in pixels, also before a display is installed.
     */
    public static int getWidth() {
        return sImpl != null ? sImpl.mWidth : sWidth;
    }

    public static int getHeight() {
        return sImpl != null ? sImpl.mHeight : sHeight;
    }

    /**
     * Height of the title bar across the top of the screen; windows get the rest.
     */
    public static int getTitleBarHeight() {
        return TitleBar.kHeight;
    }

    /**
     * A pen on the whole screen whose origin is theLeft, theTop.
     */
    public static Pen createPen( int theLeft, int theTop ) {
        return sImpl.createPen( theLeft, theTop );
    }

    /**
     * Shows what was painted since the last call.
     */
    public static void off2On() {
        sImpl.off2On();
    }

    public static boolean isColor() {
        return getColorSpace() != kGray4;
    }

    /**
     * 259 (4-bit gray) or 265 (16-bit colour), from the property com.danger.screen.color_space
     * as the hardware reads it: a value starting with "color16" is colour, anything else gray.
     */
    public static int getColorSpace() {
        if ( sColorSpace == 0 ) {
            String space = System.getProperty( "com.danger.screen.color_space", "gray4" );
            sColorSpace = space.startsWith( "color16" ) ? kColor16 : kGray4;
        }
        return sColorSpace;
    }

    /**
     * Records the application whose windows are in front; key events go to it. The window
     * manager suspends the old one's front window and resumes the new one's, and repaints.
     */
    public static void setFrontApplication( Application theApp ) {
        Application old = sFrontApplication;
        sFrontApplication = theApp;
        if ( old != theApp ) {
            WindowManager.frontChanged( old, theApp );
        }
    }

    public static Application getFrontApplication() {
        return sFrontApplication;
    }

    /**
     * The front window of the front application, or null when no application is in front.
     */
    public static View getActiveAppWindow() {
        Application app = sFrontApplication;
        return app == null ? null : WindowManager.getFrontWindow( app );
    }

    public static boolean isScreenWindowActive( ScreenWindow theWindow ) {
        return WindowManager.isScreenWindowActive( theWindow );
    }
}
