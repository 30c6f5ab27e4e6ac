/*
 * Slider showing in-call speaker volume. Each time it is shown, it reads the volume of the active
 * speaker from the phone interface. On a -50 event it reads again: what == -2 gives dir 1 and so
 * speaker 0, and any other what gives speaker 1. The constructor takes its label through
 * Telephone.sMe, so a Telephone must be constructed first. It also installs six system bitmaps and
 * a phone volume slider window.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.system.Hardware;
import danger.ui.Bitmap;
import danger.ui.PhoneVolumeSliderWindow;
import danger.ui.Slider;

public class VolumeButton extends Slider implements ResourceIDs, Resources {

    static Bitmap[] sSpeakerIcons;
    public void show()
    {
        int spk = Hardware.getPhoneInterface().getActiveSpeaker();
        UpdateSpeaker(spk);
        super.show();
    }
    public boolean receiveEvent(Event event)
    {
        switch(event.type) {
            case -50: {
                int dir = 0;
                if(event.what == -2) {
                    dir = 1;
                }
                UpdateSpeaker(1 - dir);
                return true;
            }
        }
        return super.receiveEvent(event);
    }
    private final void UpdateSpeaker(int spk)
    {
        int vol = Hardware.getPhoneInterface().getSpeakerVolume(spk);
        super.setValue(vol);
    }
    private final void loadSpeakerIcons()
    {
        Bitmap[] b =
        {
            ResourceDatabase.getSysBitmap(-1805),
            ResourceDatabase.getSysBitmap(-1804),
            ResourceDatabase.getSysBitmap(-1803),
            ResourceDatabase.getSysBitmap(-1802),
            ResourceDatabase.getSysBitmap(-1801),
            ResourceDatabase.getSysBitmap(-1800),
        };
        sSpeakerIcons = b;
    }
    public VolumeButton()
    {
        super(Telephone.sMe.getString(86), 1, 1,
              1, 8);
        loadSpeakerIcons();
        setBitmaps(sSpeakerIcons);
        setSliderWindow(new PhoneVolumeSliderWindow(this));
    }
}
