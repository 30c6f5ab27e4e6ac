/*
 * Shows an APN settings window, building it only when none exists and restoring it first.
 */
package apps.launcher;

public class NetworkAPNModule extends ControlModule implements LauncherResources
{
 
	public String getName() 
	{ 
		// APN settings name
		return getString(171); 
	} 
	
	public void select()
	{
		if (mWindow == null)
		{
			mWindow = new APNWindow();
			mWindow.layout();
		}
		
		mWindow.restore();
		mWindow.show(); 
	}
	
	public void close()
	{
		mWindow.save();
		mWindow.hide();
		// The next select builds a fresh window.
		mWindow = null;
	}

	private APNWindow mWindow;
}
