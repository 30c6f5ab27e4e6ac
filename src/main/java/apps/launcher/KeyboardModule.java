package apps.launcher;

public class KeyboardModule extends ControlModule implements LauncherResources
{
	///////////////////////////////
	//  Module implementation
	///////////////////////////////

	/** Get the name of the module */
	public String getName()
	{
		return getString(97);
	}

	/** Display the module */
	public void select()
	{
		// The window is created and laid out only on first selection; later selections reuse it.
		if (mWindow == null)
		{
			mWindow = new KeyboardControlWindow();
			mWindow.layout();
		}

		// Sliders are reloaded from saved preferences on every showing.
		mWindow.revert();
		mWindow.show();
	}

	/** Destroy the module */
	public void close()
	{
		// Settings are saved before the window is dropped.
		mWindow.save();
		mWindow.hide();
		mWindow = null;
	}

	// //////////////////////////////
	//  Implementation
	// //////////////////////////////

	/** The window that we're editing the contents of. */
	KeyboardControlWindow mWindow;

}
