package danger.ui;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Listener;

import java.util.Vector;

/**
 * An alert that asks for text: labelled text fields under the message and buttons. A button's event
 * carries an IPCMessage with the fields' texts as "textfield1", "textfield2" ... in its argument.
 */
public class TextInputAlertWindow extends AlertWindow {
    static final int kFieldHeight = 15;
    static final int kLabelHeight = 12;

    Vector mFields = new Vector();
    Vector mLabels = new Vector();

    public TextInputAlertWindow(String message) {
	super(0, message, false);
    }

    public TextInputAlertWindow(int style, String message, boolean hot) {
	super(style, message, hot);
    }

    /** Adds a field with a label (may be null) and initial text, for up to maxLength characters. */
    public void addTextField(String label, String text, int maxLength, boolean password) {
	// a password is taken as typed, and shown as marks
	TextField f = password ? new PasswordTextField() : new TextField();
	f.setMaxLength(maxLength);
	f.setText(text != null ? text : "");
	f.setAutoCap(!password);
	f.setAutoText(!password);
	mLabels.addElement(label);
	mFields.addElement(f);
	addChild(f);
	if (mFields.size() == 1) {
	    setFocusedChild(f);
	}
    }

    public void addButton(String title, int type, int data, Object argument) {
	addButton(title, type, data, argument, 0);
    }

    int extraHeight() {
	int h = 0;
	for (int i = 0; i < mFields.size(); i++) {
	    h += (mLabels.elementAt(i) != null ? kLabelHeight : 0) + kFieldHeight + 3;
	}
	return h;
    }

    void layoutExtra(int top) {
	int y = top + 2;
	for (int i = 0; i < mFields.size(); i++) {
	    if (mLabels.elementAt(i) != null) {
		y += kLabelHeight;
	    }
	    View f = (View) mFields.elementAt(i);
	    f.setPosition(kMargin, y);
	    f.setSize(kWidth - 2 * kMargin, kFieldHeight);
	    y += kFieldHeight + 3;
	}
    }

    public void paint(Pen p) {
	super.paint(p);
	Font f = Font.findSystemFont();
	p.setFont(f);
	p.setColor(mStyle.getLabelColor(false));
	for (int i = 0; i < mFields.size(); i++) {
	    String label = (String) mLabels.elementAt(i);
	    if (label != null) {
		View field = (View) mFields.elementAt(i);
		p.drawText(kMargin, field.mTop - 2 - f.getDescent(), label);
	    }
	}
    }

    /** Hides the alert and sends the button's event with the texts of the fields. */
    void frameButtonPressed(Listener target, Event e) {
	IPCMessage m = new IPCMessage();
	for (int i = 0; i < mFields.size(); i++) {
	    String t = ((View) mFields.elementAt(i)).getText();
	    m.addItem("textfield" + (i + 1), t != null ? t : "");
	}
	e.argument = m;
	super.frameButtonPressed(target, e);
    }

    /* ---- the password and PIN windows ---- */

    static TextInputAlertWindow make(String title, String message, Object icon, Listener listener,
				     Object cancelEvent) {
	TextInputAlertWindow w = new TextInputAlertWindow(message);
	w.setTitle(title);
	if (icon instanceof Bitmap) {
	    w.setBitmap((Bitmap) icon);
	}
	w.setListener(listener);
	if (cancelEvent instanceof Event) {
	    w.setCancelButtonEvent((Event) cancelEvent);
	}
	return w;
    }

    /**
     * Shows an alert asking for a PIN or PUK: one field (labelled fieldTitle) of up to maxLength
     * characters and a button titled buttonTitle sending an event of the type with data to
     * listener; back sends cancelEvent (or only closes without one).
     */
    public static void displayPINPUKWindow(String title, String message, Bitmap icon, boolean modal,
					   Object fieldTitle, int maxLength, View listener, String buttonTitle,
					   int type, int data, Object window, int shortcut, Event cancelEvent) {
	TextInputAlertWindow w = make(title, message, icon, listener, cancelEvent);
	w.addTextField(fieldTitle instanceof String ? (String) fieldTitle : null, "", maxLength, true);
	w.addButton(buttonTitle, type, data, null, kDefaultShortcut);
	w.show();
    }

    /**
     * Shows an alert asking for a new password: the current one (only when fieldTitle1 is not
     * null), the new one and the new one again.
     */
    public static void displayNewPasswordWindow(String title, String message, String fieldTitle1, boolean modal,
						int maxLength, String fieldTitle2, String fieldTitle3,
						ScrollView listener, String buttonTitle, int type, int data,
						String window, int shortcut, Object cancelEvent) {
	TextInputAlertWindow w = make(title, message, null, listener, cancelEvent);
	if (fieldTitle1 != null) {
	    w.addTextField(fieldTitle1, "", maxLength, true);
	}
	w.addTextField(fieldTitle2, "", maxLength, true);
	w.addTextField(fieldTitle3, "", maxLength, true);
	w.addButton(buttonTitle, type, data, null, kDefaultShortcut);
	w.show();
    }

    /** Shows an alert asking for one password. */
    public static void displayPasswordWindow(String title, String message, Object icon, boolean modal,
					     String fieldTitle, int maxLength, ScrollView listener, String buttonTitle,
					     int type, int data, Object window, int shortcut, Object cancelEvent) {
	TextInputAlertWindow w = make(title, message, icon, listener, cancelEvent);
	w.addTextField(fieldTitle, "", maxLength, true);
	w.addButton(buttonTitle, type, data, null, kDefaultShortcut);
	w.show();
    }
}
