package danger.ui;

import danger.app.Application;
import danger.app.ResourceDatabase;

/**
 * Builds views and windows from resource nodes: makes the object of the node's class with its
 * no-arg constructor, lets it read its attributes (View.decode), builds and adds the child views
 * the same way, and calls onDecoded once all are in. A dialog's child views are placed relative to
 * its content rectangle; `button` children of dialogs and alerts become frame buttons.
 */
public class Decoder {

    private Decoder() {
    }

    /** The view or window a `screen`, `dialog` or `view` node describes, or null when it cannot be made. */
    public static View decode(ResourceDatabase db, ResourceDatabase.Node n) {
	String cls = n.attr("class");
	View v;
	try {
	    Class c = Class.forName(cls);
	    // a dialog of the plain (abstract) DialogWindow class is made as a DialogWindow of no subclass
	    v = c == DialogWindow.class ? new DialogWindow() { } : (View) c.getDeclaredConstructor().newInstance();
	} catch (Throwable t) {
	    if (t instanceof java.lang.reflect.InvocationTargetException) {
		t = t.getCause();
	    }
	    System.err.println("cannot make " + n.mKind + " " + n.mId + " of class " + cls + ": " + t);
	    if (t instanceof RuntimeException || t instanceof Error) {
		t.printStackTrace();
	    }
	    return null;
	}
	v.decode(db, n);
	Rect content = v instanceof DialogWindow ? ((DialogWindow) v).getContentRect() : null;
	for (int i = 0; i < n.mChildren.size(); i++) {
	    ResourceDatabase.Node c = (ResourceDatabase.Node) n.mChildren.elementAt(i);
	    if (!"view".equals(c.mKind)) {
		continue;
	    }
	    View child = decode(db, c);
	    if (child != null) {
		if (content != null) {
		    child.setPosition(child.mLeft + content.left, child.mTop + content.top);
		}
		v.addChild(child);
	    }
	}
	if (v instanceof Window) {
	    // the frame buttons come after the views the resource lists, so a view gets the focus first
	    java.util.Vector buttons = ((Window) v).mFrameButtons;
	    for (int i = 0; i < buttons.size(); i++) {
		v.removeChild((View) buttons.elementAt(i));
		v.addChild((View) buttons.elementAt(i));
	    }
	}
	v.onDecoded();
	return v;
    }

    /** The alert an `alert` node describes: title, text, icon and its buttons. */
    public static StandardAlertWindow decodeAlert(ResourceDatabase db, ResourceDatabase.Node n) {
	StandardAlertWindow a = new StandardAlertWindow();
	a.decode(db, n);
	return a;
    }

    /** A bitmap of the database: negative ids are the system's. */
    static Bitmap bitmap(ResourceDatabase db, int id) {
	if (id < 0) {
	    return ResourceDatabase.getSysBitmap(id);
	}
	Application app = Application.getCurrentApp();
	return app != null && app.getResources() == db ? app.getBitmap(id) : null;
    }
}
