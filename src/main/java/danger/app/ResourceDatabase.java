package danger.app;

import danger.ui.Bitmap;
import danger.ui.Decoder;
import danger.ui.DialogWindow;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The resources of one bundle (strings, string arrays, bitmaps, menus, alerts, dialogs, screens
 * and the bundle's metadata), kept as nodes read from the bundle's text.
 */
public class ResourceDatabase {
    public static SimRsrcDatabase sSystemDB;

    /** One resource or one of its children: a kind, an id, positional values and key=value pairs. */
    public static class Node {
	public String mKind;
	public int mId;
	public Vector mArgs = new Vector();
	public Hashtable mAttrs = new Hashtable();
	public Vector mChildren = new Vector();

	public String arg(int i) {
	    return i < mArgs.size() ? (String) mArgs.elementAt(i) : null;
	}

	public String attr(String key) {
	    return (String) mAttrs.get(key);
	}

	public int intAttr(String key, int dflt) {
	    String v = attr(key);
	    return v == null ? dflt : Integer.parseInt(v);
	}
    }

    Hashtable mResources = new Hashtable();
    Hashtable mMeta = new Hashtable();
    Hashtable mBitmaps = new Hashtable();

    public Node getNode(int id) {
	return (Node) mResources.get(Integer.valueOf(id));
    }

    String getMeta(String key) {
	return (String) mMeta.get(key);
    }

    String getString(int id) {
	Node n = getNode(id);
	return n == null ? null : n.arg(0);
    }

    String[] getStringArray(int id) {
	Node n = getNode(id);
	if (n == null) {
	    return null;
	}
	String[] a = new String[n.mChildren.size()];
	for (int i = 0; i < a.length; i++) {
	    a[i] = ((Node) n.mChildren.elementAt(i)).arg(0);
	}
	return a;
    }

    /** A bitmap resource; missing art is a blank placeholder of the size the resource names. */
    Bitmap getBitmap(int id) {
	Integer key = Integer.valueOf(id);
	Bitmap b = (Bitmap) mBitmaps.get(key);
	Node n = getNode(id);
	if (b == null && n != null) {
	    b = new danger.ui.ImmutableBitmap(Integer.parseInt(n.arg(0)), Integer.parseInt(n.arg(1)));
	    mBitmaps.put(key, b);
	}
	return b;
    }

    public static String getSysString(int id) {
	return sSystemDB == null ? null : sSystemDB.getString(id);
    }

    public static Bitmap getSysBitmap(int id) {
	return sSystemDB == null ? null : sSystemDB.getBitmap(id);
    }

    /* ---- windows ---- */

    /** A new window of the class the screen resource names, with its children, or null. */
    public ScreenWindow getScreen(int id) {
	Node n = getNode(id);
	return n == null ? null : (ScreenWindow) Decoder.decode(this, n);
    }

    /** A new screen window whose events not handled go to app. */
    public ScreenWindow getScreen(int id, Application app) {
	ScreenWindow w = getScreen(id);
	if (w != null && app != null) {
	    w.setListener(app);
	}
	return w;
    }

    /** A new dialog of the class the dialog resource names, with its children and buttons, or null. */
    public DialogWindow getDialog(int id) {
	Node n = getNode(id);
	return n == null ? null : (DialogWindow) Decoder.decode(this, n);
    }

    /** A new dialog whose buttons send their events to listener (null: the dialog, then its application). */
    public DialogWindow getDialog(int id, Listener listener) {
	DialogWindow d = getDialog(id);
	if (d != null && listener != null) {
	    d.setListener(listener);
	}
	return d;
    }

    /** A new alert from the alert resource, whose buttons send their events to listener, or null. */
    public StandardAlertWindow getAlert(int id, Listener listener) {
	Node n = getNode(id);
	if (n == null) {
	    return null;
	}
	StandardAlertWindow a = Decoder.decodeAlert(this, n);
	a.setListener(listener);
	return a;
    }

    /** An alert of the system bundle. */
    public static StandardAlertWindow getSysAlert(int id) {
	return sSystemDB == null ? null : sSystemDB.getAlert(id, null);
    }

    /** The locales the system bundle has strings for (its `locales` metadata), the default first. */
    public static String[] getAvailableLocales() {
	String list = sSystemDB == null ? null : sSystemDB.getMeta("locales");
	if (list == null || list.trim().length() == 0) {
	    return new String[] { danger.system.Settings.getLocale() };
	}
	return list.trim().split("[ ,]+");
    }
}
