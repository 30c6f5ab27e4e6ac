/*
 * Locale control module: select() builds the window on first use and shows it; close() saves,
 * hides and drops it, so close() needs a prior select().
 */
package apps.launcher;

public class LocaleModule extends ControlModule implements LauncherResources
{
	LocaleWindow	mWindow;

	public final String getName() 
	{
		return getString(kRsrc_LocaleModuleName);
	}		

	public final void select() 
	{
		if (mWindow == null)
		{
			mWindow = new LocaleWindow();
		}
		
		mWindow.show();
	}		
	
	public final void close() 
	{
		mWindow.save();
		mWindow.hide();
		mWindow = null;
	}
		
};
