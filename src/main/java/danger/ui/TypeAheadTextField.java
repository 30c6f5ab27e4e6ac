package danger.ui;

import danger.app.Event;
import danger.util.TextFinder;

/**
 * A text field that offers completions: once the text is long enough, each change asks its
 * finder to fill the list below the field (mMenu) with the entries that match.
 */
public class TypeAheadTextField extends TextField {
    /** The list of completions. */
    protected ListSelectMenu mMenu;
    TextFinder mTextFinder;
    int mCharsNeeded = 1;
    /** What the completion last picked carries (a MenuItem's user data), until the text is typed again. */
    Object mUserData;
    ScreenWindow mOwnerWindow;

    /** A field whose completions the finder (a TextFinder) finds. */
    public TypeAheadTextField(Object finder) {
	super();
	// Completions are matched as typed: no auto-text, no capitals unless a subclass asks.
	setAutoText(false);
	setAutoCap(false);
	mTextFinder = (TextFinder) finder;
	mMenu = new ListSelectMenu(this);
    }

    /** How many characters must be typed before completions are looked for. */
    public void setNumCharsNeededForCompletion(int count) {
	mCharsNeeded = Math.max(1, count);
    }

    /** The screen the field's window is shown over. */
    public void setOwnerWindow(ScreenWindow window) {
	mOwnerWindow = window;
    }

    public char[] getChars() {
	return getString().toCharArray();
    }

    public void setUserData(Object data) {
	mUserData = data;
    }

    public Object getUserData() {
	return mUserData;
    }

    /** Closes the list of completions. */
    public void hideMenu() {
	mMenu.close();
    }

    /** Asks the finder for the completions of the text (or empties the list when it is too short). */
    void lookUp() {
	if (mTextFinder == null) {
	    return;
	}
	String s = getString();
	if (s.length() >= mCharsNeeded) {
	    mTextFinder.search(mMenu, s);
	} else {
	    mMenu.updateMenuContents(null);
	}
    }

    public boolean eventKeyDown(char c, Event e) {
	boolean used = super.eventKeyDown(c, e);
	if (used) {
	    mUserData = null;
	    lookUp();
	}
	return used;
    }

    public boolean eventKeyRepeat(char c, Event e) {
	boolean used = super.eventKeyRepeat(c, e);
	if (used) {
	    lookUp();
	}
	return used;
    }
}
