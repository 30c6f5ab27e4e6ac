package danger;

import static org.junit.Assert.*;

import danger.app.ResourceDatabase;
import danger.ui.Font;
import danger.ui.Screen;

import java.awt.Frame;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** The simulator boots as its users start it, with its bundles and fonts, and paints its screen. */
public class BootTest {

    @Test
    public void bootsToTheScreen() throws Exception {
	System.setProperty("com.danger.network.disable", "true");
	Boot.main(new String[0]);

	assertNotNull("system bundle loaded", ResourceDatabase.sSystemDB);
	Font f = Font.findBoldSystemFont();
	assertNotNull("system font loaded", f);
	assertTrue(f.getWidth("12:00") > 0);

	// the title bar is painted with its clock text: white glyph pixels on the black bar
	Frame frame = null;
	for (Frame fr : Frame.getFrames()) {
	    if (fr.isVisible()) {
		frame = fr;
	    }
	}
	assertNotNull("simulator window open", frame);
	BufferedImage img = backBuffer(frame);
	assertEquals(Screen.sWidth, img.getWidth());
	int white = 0, black = 0;
	for (int x = Screen.sWidth - 40; x < Screen.sWidth; x++) {
	    for (int y = 0; y < 15; y++) {
		if ((img.getRGB(x, y) & 0xffffff) == 0xffffff) white++; else black++;
	    }
	}
	assertTrue("clock text drawn", white > 10 && black > white);
    }

    static BufferedImage backBuffer(Frame frame) throws Exception {
	java.lang.reflect.Method m = frame.getClass().getDeclaredMethod("getBackBuffer");
	m.setAccessible(true);
	return (BufferedImage) m.invoke(frame);
    }
}
