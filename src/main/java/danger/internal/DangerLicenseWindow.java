package danger.internal;

import danger.app.Event;
import danger.system.Strings;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;

/**
 * Shows the licence of the device's software: the system string resource that holds its text,
 * in a window that scrolls; the back button closes it.
 */
public class DangerLicenseWindow extends ScreenWindow
{
    /** System strings: the title (the About panel's menu item) and the licence text. */
    static final int kTitleID = -9343;
    static final int kTextID = -9344;

    /** postToApplication is passed on to ScreenWindow. */
    public DangerLicenseWindow(boolean postToApplication)
    {
        super(postToApplication);
        setTitle(Strings.get(kTitleID));

        ScrollView view = new ScrollView();
        view.setActualSize(getWidth(), getHeight());
        addChild(view);

        StaticTextBox text = new StaticTextBox(Strings.get(kTextID));
        text.setPosition(4, 2);
        text.setWidth(view.getContentWidth() - 8);
        text.setHasBorder(false);
        text.setAutoResize(true);
        view.addChild(text);
        text.show();

        view.show();
        setFocusedChild(view);
    }

    public boolean eventWidgetUp(int widget, Event e)
    {
        if (widget == -3)
        {
            hide();
            return true;
        }
        return super.eventWidgetUp(widget, e);
    }
}
