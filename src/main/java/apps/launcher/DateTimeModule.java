/*
 * Builds and lays out its DateTimeWindow once, refreshes and shows it on each select, and saves
 * and discards it on close.
 */
package apps.launcher;

public class DateTimeModule extends ControlModule implements LauncherResources
{
    DateTimeWindow mWindow;

    public String getName()
    {
        return getString(90);
    }

    public void select()
    {
        if (mWindow == null)
        {
            mWindow = new DateTimeWindow();
            mWindow.layout();
        }
        mWindow.update();
        mWindow.show();
    }

    public void close()
    {
        mWindow.save();
        mWindow.hide();
        mWindow = null;
    }
}
