package danger.internal;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Font;
import danger.util.StringUtils;

/**
 * A button for a link found in a text (a URL or a phone number): its icon and the link, as wide
 * as it is given; a link too long for it is shown cut short.
 */
public class URLButton extends Button {

    public URLButton(Bitmap icon, String link, int width) {
	super(icon, link);
	if (getWidth() > width) {
	    int room = width - 13 - (icon == null ? 0 : icon.getWidth());
	    setTitle(StringUtils.makeDisplayString(link, room, Font.findSystemFont()));
	}
	setSize(width, getHeight());
    }
}
