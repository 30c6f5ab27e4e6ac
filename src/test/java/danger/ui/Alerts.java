package danger.ui;

/** Test helper: what an alert says. */
public class Alerts {

    public static String message(AlertWindow a) {
	return a.mMessage;
    }
}
