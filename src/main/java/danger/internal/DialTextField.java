package danger.internal;

import danger.app.Event;

/**
 * The field for the number a message or call goes to: a PhoneNumberTextField that sends an event
 * when the user changes it, and gives its number as the radio dials it.
 */
public class DialTextField extends PhoneNumberTextField {

    public DialTextField() {
    }

    /** The event sent after each change the user makes to the text. */
    public void setContentsChangedEvent(Event e) {
	setEvent(e);
    }

    public boolean isEmpty() {
	return numChars() == 0;
    }

    /** The text filtered for dialling (PhoneUtils.filterStringForDial). */
    public String getPhoneNumber() {
	return PhoneUtils.filterStringForDial(getString());
    }

    /** True when the text is a number that can be dialled: it has a digit. */
    public boolean hasDialableSelection() {
	String n = getPhoneNumber();
	for (int i = 0; i < n.length(); i++) {
	    if (Character.isDigit(n.charAt(i))) {
		return true;
	    }
	}
	return false;
    }
}
