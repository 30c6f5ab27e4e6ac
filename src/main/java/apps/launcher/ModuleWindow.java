package apps.launcher;

import danger.ui.ScreenWindow;

//
// ModuleWindow
//
// A top-level screen window
//

class ModuleWindow extends ScreenWindow
{
	public ModuleWindow()
	{
	}
	
	/**
	 * postTo is passed unchanged to the ScreenWindow constructor.
	 */
	public ModuleWindow(boolean postTo)
	{
		super(postTo);
	}
}
