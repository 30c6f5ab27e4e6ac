/*
 * Shows a user/password settings window, building it only when none exists and restoring it first.
 */
package apps.launcher;

public class NetworkUserPassModule extends ControlModule implements LauncherResources
{ 
	public String getName() 
	{ 
		// User/password settings name
		return getString(177); 
	} 
	
	public void select()
	{
		if (mWindow == null)
		{
			mWindow = new UserPassWindow();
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

	private UserPassWindow mWindow;
}
