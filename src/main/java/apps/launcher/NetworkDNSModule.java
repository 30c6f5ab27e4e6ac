/*
 * Shows a DNS settings window, building it only when none exists and restoring it first.
 */
package apps.launcher;

public class NetworkDNSModule extends ControlModule implements LauncherResources
{ 
	public String getName() 
	{ 
		// DNS settings name
		return getString(173); 
	} 
	
	public void select()
	{
		if (mWindow == null)
		{
			mWindow = new DNSWindow();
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

	private DNSWindow mWindow;
}
