package danger.ui;

import danger.app.Event;
import danger.system.Hardware;

/**
 * The window a phone volume slider shows while it is being adjusted: the slider's label over a
 * row of level steps. It passes the keys and the wheel on to the slider, and each change of the
 * slider sets the volume of the speaker in use.
 */
public class PhoneVolumeSliderWindow extends Window {
    static final int kEventVolumeChanged = 1;
    static final int kWidth = 160;
    static final int kHeight = 36;

    Slider mSlider;

    public PhoneVolumeSliderWindow(Slider slider) {
	mSlider = slider;
	slider.setEvent(this, kEventVolumeChanged);
	setSize(kWidth, kHeight);
	setPosition((Screen.getWidth() - kWidth) / 2, Screen.getHeight() - kHeight - 4);
    }

    public boolean receiveEvent(Event e) {
	if (EventManager.isInputEvent(e)) {
	    mSlider.receiveEvent(e);
	    return true;
	}
	if (e.type == kEventVolumeChanged) {
	    Hardware.getPhoneInterface().setSpeakerVolume(Hardware.getPhoneInterface().getActiveSpeaker(),
							  mSlider.getValue());
	    invalidate();
	    return true;
	}
	return super.receiveEvent(e);
    }

    public void paint(Pen p) {
	p.setColor(mStyle.getBackgroundColor(true));
	p.fillRect(0, 0, mWidth, mHeight);
	p.setColor(mStyle.getFrameColor(true));
	p.drawRect(0, 0, mWidth, mHeight);
	Font f = Font.findBoldSystemFont();
	p.setFont(f);
	String title = mSlider.getTitle();
	if (title != null) {
	    p.drawText((mWidth - f.getWidth(title)) / 2, 3 + f.getAscent(), title);
	}
	int steps = Math.max(1, mSlider.mMaxValue - mSlider.mMinValue + 1);
	int on = mSlider.clamped() - mSlider.mMinValue + 1;
	int w = (mWidth - 16) / steps;
	int bottom = mHeight - 5;
	for (int i = 0; i < steps; i++) {
	    int x = 8 + i * w;
	    int top = bottom - 4 - (i * 10) / steps;
	    if (i < on) {
		p.fillRect(x, top, x + w - 2, bottom);
	    } else {
		p.drawRect(x, top, x + w - 2, bottom);
	    }
	}
    }
}
