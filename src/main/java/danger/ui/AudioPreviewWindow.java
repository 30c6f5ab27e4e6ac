package danger.ui;

/**
 * Plays a sound that came as data, under its name, until Done; the simulator's audio is silent,
 * so it only shows the name and the size.
 */
public class AudioPreviewWindow extends StandardAlertWindow {

    public AudioPreviewWindow(String name, byte[] data) {
	super(name, (data == null ? 0 : data.length) + " bytes");
	addButton(danger.system.Strings.get(-9071), 0, 0, null, 2);
    }
}
