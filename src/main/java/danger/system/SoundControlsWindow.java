package danger.system;

import danger.app.Event;
import danger.audio.ProfileGallery;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.Rect;

/**
 * The sound controls that SysApp shows over any application: a popup of the sound profiles,
 * picking one makes it current. It stays up, across application switches, until the back button
 * or Done closes it.
 */
public class SoundControlsWindow extends DialogWindow
{
    /** System strings: the title, and Done. */
    static final int kTitleID = -9403;
    static final int kDoneID = -9071;

    static final int kEventProfile = 1;
    static final int kEventDone = 2;

    /** True from show() until hide(). */
    static volatile boolean sActive;

    PopupMenu mProfiles;

    public SoundControlsWindow()
    {
        super(Strings.get(kTitleID));
        Rect content = getContentRect();
        mProfiles = new PopupMenu(null);
        mProfiles.setPosition(content.left + 3, content.top + 3);
        mProfiles.setWidth(content.getWidth() - 6);
        addChild(mProfiles);
        mProfiles.show();
        // Done is also the back button's.
        addBottomFrameButton(Strings.get(kDoneID), kEventDone, 0, null, 2);
        setFocusedChild(mProfiles);
    }

    /** True while the controls are up, so that the launcher can bring them back to the front. */
    public static boolean isActive()
    {
        return sActive;
    }

    /** Fills the popup with the profiles as they are now, the current one chosen. */
    public void show()
    {
        mProfiles.removeAllItems();
        String current = ProfileGallery.getCurrent() != null ? ProfileGallery.getCurrent().getName() : null;
        for (int i = 0; i < ProfileGallery.getSize(); i++)
        {
            String name = ProfileGallery.get(i).getName();
            mProfiles.addItem(name, kEventProfile, i, null, this);
            if (name.equals(current))
                mProfiles.setValue(i);
        }
        sActive = true;
        super.show();
    }

    public void hide()
    {
        sActive = false;
        super.hide();
    }

    public boolean receiveEvent(Event e)
    {
        if (e.type == kEventDone)
        {
            hide();
            return true;
        }
        if (e.type == kEventProfile)
        {
            if (e.data < ProfileGallery.getSize())
            {
                ProfileGallery.setCurrent(ProfileGallery.get(e.data).getName());
                ProfileGallery.save();
            }
            return true;
        }
        return super.receiveEvent(e);
    }
}
