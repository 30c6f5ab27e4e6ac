package danger.util;

/**
 * The device's pasteboard: the text last copied or cut, shared by every application.
 */
public class Pasteboard {
    private static String sText = "";

    /** The text on the pasteboard; "" when nothing was copied. */
    public static synchronized String getString() {
	return sText;
    }

    public static synchronized void setString(String text) {
	sText = text == null ? "" : text;
    }

    private Pasteboard() { }
}
