package danger.sleep;

import danger.ui.Font;
import danger.ui.Screen;
import danger.ui.Window;

/**
 * Base of the windows shown over the keyguard, such as the emergency-call screens: each covers the
 * whole screen, title bar included, and writes in the system fonts kept here.
 */
public abstract class SleepBaseWindow extends Window
{
    /** The plain and bold system fonts, found by the first such window (the screen is up by then). */
    protected static Font sFont;
    protected static Font sBoldFont;

    public SleepBaseWindow()
    {
        if (sFont == null)
        {
            sFont = Font.findSystemFont();
            sBoldFont = Font.findBoldSystemFont();
        }
        recalcSize();
    }

    /** Makes the window cover the screen again; subclasses call it before laying out. */
    public void recalcSize()
    {
        setPosition(0, 0);
        setSize(Screen.getWidth(), Screen.getHeight());
    }
}
