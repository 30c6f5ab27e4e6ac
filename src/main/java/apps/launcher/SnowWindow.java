/*
 * Full-screen window hosting the snowboard game view; it forwards input to the view as a single
 * button and pauses or resumes the view with the window's visibility. show and hide call resume
 * and suspend, which also mute or unmute sound ID 1879048212 for the duration of play. Widget -2
 * and every key press or release drive the view's buttonDown and buttonUp, while widgets -9 and -3
 * hide the window, and -9 also returns to the launcher.
 */
package apps.launcher;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Rect;
import danger.ui.ScreenWindow;

public class SnowWindow extends ScreenWindow
{
    SnowView    mView;
    
    //-----------------------------------------------------------------------
    
    public void show()
    {
        // Resumes before showing, so the game loop is already running when the window appears.
        resume();
        super.show();
    }
    
    //-----------------------------------------------------------------------
    
    public void hide()
    {
        suspend();
        super.hide();
    }
    
    //-----------------------------------------------------------------------
    
    public void suspend()
    {
        // suspend and resume stay paired, so the mute set on resume is lifted whenever play stops.
        Meta.unmuteID(1879048212);
        mView.suspend();
    }
    
    //-----------------------------------------------------------------------
    
    public void resume()
    {
        Meta.muteID(1879048212);
        mView.resume();
    }
    
    //-----------------------------------------------------------------------
    
    public boolean eventWidgetDown(int wid, Event evt)
    {
        switch (wid) {
            case -2:
                mView.buttonDown();
                return true;
                
            default:
                return (super.eventWidgetDown(wid, evt));
        }
    }
    
    //-----------------------------------------------------------------------
    
    public boolean eventWidgetUp(int wid, Event evt)
    {
        switch (wid) {
            case -2:
                mView.buttonUp();
                return true;
                
            case -9:
                hide();
                getApplication().returnToLauncher();
                return true;
                
            case -3:
                hide();
                return true;
                
            default:
                return (super.eventWidgetUp(wid, evt));
        }
    }
    
    //-----------------------------------------------------------------------
    
    public boolean eventKeyDown(char c, Event evt)
    {
        // Every key, whatever c is, acts as the game button.
        mView.buttonDown();
        return true;
    }
    
    //-----------------------------------------------------------------------
    
    public boolean eventKeyUp(char c, Event evt)
    {
        mView.buttonUp();
        return true;
    }
    
    //-----------------------------------------------------------------------
    
    public SnowWindow()
    {
        super("SnowBored");
        
        // The view fills the window, and its constructor has already started a game through
        // resetGame.
        mView = new SnowView(new Rect(0, 0, getWidth(), getHeight()));
        addChild(mView);
        setFocusedChild(mView);
        mView.show();
    }    
}
