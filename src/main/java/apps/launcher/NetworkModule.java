/*
 * Reuses one network screen loaded in the constructor: select refreshes it before showing it, and
 * close only hides it.
 */
package apps.launcher;

public class NetworkModule extends ControlModule implements LauncherResources
{
	private NetworkWindow mWindow;

	NetworkModule()
	{
		// Network screen resource
		mWindow = (NetworkWindow)(Launcher.sMe.getResources().getScreen(219));
	}
	
    public String getName()
    {
        return getString(166);
    }

    public void select()
    {
        // Refresh the network state
	mWindow.update();
        mWindow.show();
    }
    
    public void close()
    {
        mWindow.hide();
    }
}
