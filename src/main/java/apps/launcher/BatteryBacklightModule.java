package apps.launcher;

import danger.ui.Screen;

class BatteryBacklightModule extends ControlModule implements LauncherResources
{
    BatteryDisplayWindow    mWindow;


    /*
     *  public String getName();
     *
     *  NAME
     *       Get the name of this module, which identifies it to the user.
     *
     *  RETURN VALUE
     *       This module's name.
     */
    public String getName()
    {
	return getString(234);
    }



    /*
     *  public void select();
     *
     *  NAME
     *       Select this module, showing its window.
     */
    public void select()
    {
        // Loaded once on first select and reused until close() clears it.
        if (mWindow == null)
        {
            int windowId;
            
            // Uses the same color-space test as BatteryDisplayWindow, so the screen matches the
            // widget IDs it looks up.
            if (Screen.getColorSpace() != 259)
                windowId = 244;
            else
                windowId = 245;
            
            mWindow = (BatteryDisplayWindow) Launcher.sMe.getResources().getScreen(windowId);
        }

        mWindow.show();
    }

    public void close()
    {     
        mWindow.save();
        mWindow.hide();
        mWindow = null;
    }

    public BatteryBacklightModule()
    {
    }
     
}
