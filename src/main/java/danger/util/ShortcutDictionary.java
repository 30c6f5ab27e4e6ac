package danger.util;

import danger.system.Preferences;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The auto-text rules: a typed word (the key) and the text that replaces it. The built-in rules
 * come with the system; the user adds, edits and removes rules. A rule counts as built in while
 * it is one of the defaults unchanged. save() keeps the rules in Preferences.
 */
public class ShortcutDictionary {
    static final String kPrefKey = "AUTOTEXT";

    private static final String[][] kDefaults = {
	{ "adn", "and" },
	{ "cant", "can't" },
	{ "didnt", "didn't" },
	{ "dont", "don't" },
	{ "hte", "the" },
	{ "i", "I" },
	{ "id", "I'd" },
	{ "ill", "I'll" },
	{ "im", "I'm" },
	{ "isnt", "isn't" },
	{ "ive", "I've" },
	{ "recieve", "receive" },
	{ "taht", "that" },
	{ "teh", "the" },
	{ "thier", "their" },
	{ "wont", "won't" },
    };

    private static ShortcutDictionary sInstance;

    private Vector mKeys = new Vector();
    private Vector mValues = new Vector();

    public static synchronized ShortcutDictionary getInstance() {
	if (sInstance == null) {
	    sInstance = new ShortcutDictionary();
	    if (!sInstance.load()) {
		sInstance.restoreDefaults();
	    }
	}
	return sInstance;
    }

    /** The replacement of a key, or null. */
    public synchronized Object get(String key) {
	int i = mKeys.indexOf(key);
	return i < 0 ? null : mValues.elementAt(i);
    }

    /** Adds a rule, or changes the replacement of an existing key. */
    public synchronized void put(String key, String value) {
	int i = mKeys.indexOf(key);
	if (i < 0) {
	    mKeys.addElement(key);
	    mValues.addElement(value);
	} else {
	    mValues.setElementAt(value, i);
	}
    }

    public synchronized void remove(String key) {
	int i = mKeys.indexOf(key);
	if (i >= 0) {
	    mKeys.removeElementAt(i);
	    mValues.removeElementAt(i);
	}
    }

    /** Gives a rule a new key, keeping its replacement. */
    public synchronized void updateKey(String oldKey, String newKey) {
	int i = mKeys.indexOf(oldKey);
	if (i >= 0 && mKeys.indexOf(newKey) != i) {
	    remove(newKey);
	    i = mKeys.indexOf(oldKey);
	    mKeys.setElementAt(newKey, i);
	}
    }

    public synchronized void removeAll() {
	mKeys.removeAllElements();
	mValues.removeAllElements();
    }

    public synchronized int size() {
	return mKeys.size();
    }

    /** Back to the built-in rules only. */
    public synchronized void restoreDefaults() {
	removeAll();
	for (int i = 0; i < kDefaults.length; i++) {
	    put(kDefaults[i][0], kDefaults[i][1]);
	}
    }

    public Enumeration builtInKeys() {
	return select(true, true);
    }

    public Enumeration builtInElements() {
	return select(true, false);
    }

    public Enumeration userKeys() {
	return select(false, true);
    }

    public Enumeration userElements() {
	return select(false, false);
    }

    private static boolean isBuiltIn(String key, String value) {
	for (int i = 0; i < kDefaults.length; i++) {
	    if (kDefaults[i][0].equals(key)) {
		return kDefaults[i][1].equals(value);
	    }
	}
	return false;
    }

    /** The keys or the replacements of the built-in or of the user's rules, in the same order. */
    private synchronized Enumeration select(boolean builtIn, boolean keys) {
	Vector v = new Vector();
	for (int i = 0; i < mKeys.size(); i++) {
	    String k = (String) mKeys.elementAt(i);
	    String value = (String) mValues.elementAt(i);
	    if (isBuiltIn(k, value) == builtIn) {
		v.addElement(keys ? k : value);
	    }
	}
	return v.elements();
    }

    /** Keeps the rules: key and replacement strings, each ended by a NUL. */
    public synchronized void save() {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < mKeys.size(); i++) {
	    b.append((String) mKeys.elementAt(i)).append('\0');
	    b.append((String) mValues.elementAt(i)).append('\0');
	}
	Preferences.setStringValue(kPrefKey, b.toString());
    }

    private boolean load() {
	String s = Preferences.getStringValue(kPrefKey);
	if (s == null) {
	    return false;
	}
	int i = 0;
	for (;;) {
	    int k = s.indexOf('\0', i);
	    int v = k < 0 ? -1 : s.indexOf('\0', k + 1);
	    if (v < 0) {
		break;
	    }
	    put(s.substring(i, k), s.substring(k + 1, v));
	    i = v + 1;
	}
	return true;
    }

    private ShortcutDictionary() { }
}
