/*
 * Creates its JumpShortcutsWindow lazily and shows it on select. close hides any open assignment
 * window, saves and hides the main window, and then drops it, so the next select builds a fresh
 * one.
 */
package apps.launcher;

//------------------------------------------------------------------------------
// JumpShortcutsModule
//------------------------------------------------------------------------------
// Control module for editing jump shortcuts

class JumpShortcutsModule extends ControlModule implements LauncherResources
{
    JumpShortcutsWindow mWindow;

    public JumpShortcutsModule()
    {
    }

    public String getName()
    {
        return Launcher.sMe.getString(56);
    }

    public void select()
    {
        if (mWindow == null)
        {
            mWindow = new JumpShortcutsWindow();
        }
        mWindow.show();
    }

    public void close()
    {
		if (mWindow.mAssignWindow != null)
			mWindow.mAssignWindow.hide();
        mWindow.mAssignWindow = null;
        mWindow.save();
        mWindow.hide();
        mWindow = null;
    }
}
