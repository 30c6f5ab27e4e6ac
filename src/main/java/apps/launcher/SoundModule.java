/*
 * Control-panel module that lazily loads a sound settings window from resources on select, then
 * saves and discards it on close.
 */
package apps.launcher;

import danger.app.Event;

public class SoundModule extends ControlModule
    implements LauncherResources
{
    SoundWindow mWindow;
    
    public String getName()
    {
        return getString(64);
    }
    
    public void select()
    {
        if (mWindow == null)
            mWindow = (SoundWindow)Launcher.sMe.getResources().getScreen(248);
        mWindow.show();
    }
    
    public void close()
    {
        mWindow.save();
        mWindow.hide();
        mWindow = null;
    }
    
    public boolean receiveEvent(Event evt)
    {
        switch (evt.type) {
            // Forwards -57 events to the open window and consumes them even when no window exists.
            case -57:
                if (mWindow != null)
                    mWindow.update();
                return true;
                
            default:
                return (super.receiveEvent(evt));
        }
    }
}
