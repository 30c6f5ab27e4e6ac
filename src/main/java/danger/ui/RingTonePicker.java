package danger.ui;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.RingToneObject;
import danger.audio.ToneGallery;

import java.util.Vector;

/**
 * Shows the chosen ring tone in a box; select opens a list to choose another (or none), which
 * sends the control's event. The list holds no tone, the tone chosen now, and the gallery's
 * tones, as far as the group filter lets them in.
 */
public class RingTonePicker extends Control {
    RingToneObject mRingTone;
    /** Filter flags a tone must share to be offered; 0 offers all. */
    int mGroupFilter;
    boolean mPreviewing;
    /** The tones of the open list, in its order (null for none). */
    Vector mChoices = new Vector();

    public RingTonePicker() {
	Font f = font();
	setSize(100, f.getAscent() + f.getDescent() + 4);
    }

    /** The tone shown (null for none). */
    public void setRingTone(RingToneObject tone) {
	mRingTone = tone == null ? null : new RingToneObject(tone);
	invalidate();
    }

    /**
     * The tone shown. None is a tone that is not enabled, except in a picker of a call's ring tones
     * (its filter offers call tones and no alerts), where it is null: no tone of its own.
     */
    public RingToneObject getRingTone() {
	if (mRingTone == null) {
	    return (mGroupFilter & 1) != 0 && (mGroupFilter & 256) == 0 ? null : new RingToneObject();
	}
	return new RingToneObject(mRingTone);
    }

    /** Stops the tone played when one is chosen. */
    public void stopPreview() {
	mPreviewing = false;
    }

    public void setGroupFilter(int flags) {
	mGroupFilter = flags;
    }

    public void addToGroupFilter(int flags) {
	mGroupFilter |= flags;
    }

    /** The tone's name: the gallery's, else the system bundle's string of the tone's id, else its number. */
    static String name(RingToneObject tone) {
	if (tone == null || tone.getID() == 0) {
	    return "None";
	}
	String name = ToneGallery.getName(tone.getID());
	if (name == null) {
	    name = ResourceDatabase.getSysString(tone.getID());
	}
	return name != null ? name : "Ring tone " + tone.getID();
    }

    boolean offered(RingToneObject tone) {
	if (tone == null || tone.getID() == 0) {
	    return false;
	}
	for (int i = 0; i < mChoices.size(); i++) {
	    RingToneObject t = (RingToneObject) mChoices.elementAt(i);
	    if (t != null && t.getID() == tone.getID()) {
		return false;
	    }
	}
	return mGroupFilter == 0 || (tone.getFilterFlags() & mGroupFilter) != 0 || tone.getFilterFlags() == 0;
    }

    /** Opens the list of tones over the box. */
    void open() {
	mChoices.removeAllElements();
	mChoices.addElement(null);
	if (mRingTone != null && mRingTone.getID() != 0) {
	    mChoices.addElement(new RingToneObject(mRingTone));
	}
	Vector tones = ToneGallery.getRingTones();
	for (int i = 0; i < tones.size(); i++) {
	    if (offered((RingToneObject) tones.elementAt(i))) {
		mChoices.addElement(tones.elementAt(i));
	    }
	}
	Menu m = new Menu(null);
	Listener target = new Listener() {
	    public boolean receiveEvent(Event e) {
		chosen((RingToneObject) e.argument);
		return true;
	    }
	};
	int current = 0;
	for (int i = 0; i < mChoices.size(); i++) {
	    RingToneObject t = (RingToneObject) mChoices.elementAt(i);
	    MenuItem item = m.addItem(name(t), 1, i, t, target);
	    int id = mRingTone == null ? 0 : mRingTone.getID();
	    if ((t == null ? 0 : t.getID()) == id) {
		item.mChecked = true;
		current = i;
	    }
	}
	m.setWindow(getWindow());
	Rect r = toScreen(getBounds());
	m.setPosition(r.left, r.top);
	m.enterMenu(true);
	m.selectItem(current);
    }

    /** The user chose tone (null for none): it is shown and previewed (silently here), and the event goes out. */
    void chosen(RingToneObject tone) {
	setRingTone(tone);
	mPreviewing = tone != null;
	sendViewEvent();
    }

    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -2 && isEnabled()) {
	    open();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    public boolean eventKeyDown(char c, Event e) {
	if ((c == '\n' || c == '\r') && isEnabled()) {
	    open();
	    return true;
	}
	return super.eventKeyDown(c, e);
    }

    public void paint(Pen p) {
	boolean focused = isFocused() && isEnabled();
	p.setColor(focused ? mStyle.getBackgroundColor(true, true) : getBackgroundColor());
	p.fillRect(0, 0, mWidth, mHeight);
	drawFrame(p, getBounds(), false);
	Font f = font();
	int arrow = mWidth - 4 - Menu.kArrowWidth;
	p.setColor(mStyle.getLabelColor(isEnabled(), focused));
	drawTextCentredV(p, f, 4, 0, mHeight, ellipsize(f, name(mRingTone), arrow - 6));
	arrowDown(p, arrow, mHeight / 2 - 2, Menu.kArrowWidth);
    }
}
