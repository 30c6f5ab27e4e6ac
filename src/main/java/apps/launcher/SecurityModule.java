/*
 * Opens the keylock and luggage tag window, creating it on first use and otherwise refreshing its
 * controls; close saves, hides and discards it, so the next select builds a new one.
 */
package apps.launcher;

//-----------------------------------------------------------------------------------------------
/**
	Control module for the keylock and luggage tag settings.
*/
public class SecurityModule extends ControlModule implements LauncherResources
{
    SecurityWindow	mWindow;
    
	public String getName()
	{
    	return this.getString( 114 );
	}

	public void select()
	{
    	if (mWindow == null)
    		mWindow = new SecurityWindow();
    	else
    		mWindow.mView.updateControls();
        mWindow.show();
	}
	
	public void close()
	{
		if (mWindow != null)
		{
			mWindow.save();
    		mWindow.hide();
			mWindow = null;
		}
	}
}
