package danger.ui;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.SimLoader;

import java.util.Vector;

import org.junit.Test;

/**
 * The controls of a screen decoded from a bundle, driven with the simulator's keys: typing and
 * backspace edit the focused text field and send its event; select opens a popup menu, the wheel
 * moves its hilite and select chooses, which sets its value and sends its event; the menu button
 * opens the action menu from the resource, whose picked item (and, with the menu key held, its
 * shortcut) posts the item's event to the application.
 */
public class ControlsTest {

    static final String kBundle =
	"meta class=" + ControlsApp.class.getName() + " name=Controls\n"
	+ "menu 10 title=\"Actions\"\n"
	+ "  item \"First\" event=100 id=1\n"
	+ "  divider\n"
	+ "  item \"Second\" event=200 data=7 key=s id=2\n"
	+ "menu 11 title=\"Band\"\n"
	+ "  item \"Low\" id=1\n"
	+ "  item \"High\" id=2\n"
	+ "screen 20 class=" + ControlsWindow.class.getName() + " title=\"Controls\" menu=10\n"
	+ "  view 1 class=danger.ui.TextField x=5 y=5 w=120 h=14 event=300\n"
	+ "  view 2 class=danger.ui.PopupMenu x=5 y=25 w=120 h=16 text=\"Band\" menu=11 event=400\n"
	+ "  view 3 class=danger.ui.CheckBox x=5 y=45 text=\"Loud ringer\" event=500\n";

    /** Shows the screen and records the events that reach it (type:data). */
    public static class ControlsApp extends Application {
	static volatile ControlsApp sInstance;
	Vector mEvents = new Vector();
	ControlsWindow mWindow;

	public ControlsApp() {
	    mWindow = (ControlsWindow) getResources().getScreen(20);
	    Screen.setFrontApplication(this);
	    mWindow.show();
	    sInstance = this;
	}

	public boolean receiveEvent(Event e) {
	    if (e.type >= 100) {
		mEvents.addElement(e.type + ":" + e.data);
		return true;
	    }
	    return super.receiveEvent(e);
	}
    }

    public static class ControlsWindow extends ScreenWindow {
	public ControlsWindow() {
	}
    }

    @Test
    public void controlsFromAResourceWorkWithTheKeys() throws Exception {
	Sim.boot();
	SimLoader.loadBundleData(Sim.bundleRecord("apps.controlstest", kBundle));
	Bundle.checkForBundles();
	Registrar.prelaunchApps();
	Sim.waitFor("the test application", () -> ControlsApp.sInstance != null);
	ControlsApp app = ControlsApp.sInstance;
	for (int i = 0; i < 20 && !(Screen.getFrontApplication() == app && WindowRoutingTest.stays(app)); i++) {
	    Screen.setFrontApplication(app);
	}
	TextField field = (TextField) app.mWindow.getDescendantWithID(1);
	PopupMenu band = (PopupMenu) app.mWindow.getDescendantWithID(2);
	assertTrue("the text field has the focus first", field.isFocused());

	// typing edits the field at the cursor; each change sends its event
	Sim.key('4');
	Sim.key('2');
	Sim.key('7');
	Sim.key('\b');
	Sim.waitFor("the text typed", () -> "42".equals(field.getString()));
	Sim.waitFor("the field's events", () -> app.mEvents.size() == 4);
	assertEquals("300:0", app.mEvents.elementAt(3));

	// the wheel moves to the popup; select opens it on the chosen item, the wheel moves, select chooses
	assertEquals(0, band.getValue());
	Sim.send(-11, -1, 0);
	Sim.waitFor("the popup focused", band::isFocused);
	Sim.widget(-2);
	Sim.waitFor("the popup's list open", () -> WindowManager.getFrontWindow(app) instanceof Menu.Popup);
	Sim.send(-11, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("the popup's event", () -> app.mEvents.contains("400:0"));
	assertEquals(1, band.getValue());
	assertEquals(2, band.getValueAsItemID());
	assertSame(app.mWindow, WindowManager.getFrontWindow(app));

	// the menu button opens the action menu; the wheel skips the divider; select posts the item's event
	app.mEvents.removeAllElements();
	Sim.widget(-4);
	Sim.waitFor("the action menu open", () -> WindowManager.getFrontWindow(app) instanceof Menu.Popup);
	Sim.send(-11, -1, 0);
	Sim.widget(-2);
	Sim.waitFor("the picked item's event", () -> app.mEvents.contains("200:7"));
	assertSame(app.mWindow, WindowManager.getFrontWindow(app));

	// with the menu key held, the item's shortcut posts it without opening the menu
	app.mEvents.removeAllElements();
	Sim.send(-9, 's', 0x10);
	Sim.send(-8, 's', 0x10);
	Sim.waitFor("the shortcut's event", () -> app.mEvents.contains("200:7"));
	assertEquals("42", field.getString());
	assertEquals(1, band.getValue());

	// a check box from a resource is wide enough for its box and its title
	CheckBox loud = (CheckBox) app.mWindow.getDescendantWithID(3);
	assertTrue(loud.getWidth() > CheckBox.kBox + loud.font().getWidth("Loud ringer"));
    }

    /** An 8-bit palette PNG (filtered rows, several IDAT chunks) decodes to its palette indices. */
    @Test
    public void aPalettePNGDecodesToItsPixels() throws Exception {
	byte[] r = new byte[256], g = new byte[256], b = new byte[256];
	for (int i = 0; i < 256; i++) {
	    r[i] = (byte) i;
	    g[i] = (byte) (255 - i);
	    b[i] = (byte) (i * 7);
	}
	java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(400, 400,
	    java.awt.image.BufferedImage.TYPE_BYTE_INDEXED, new java.awt.image.IndexColorModel(8, 256, r, g, b));
	java.util.Random rnd = new java.util.Random(1);
	for (int y = 0; y < 400; y++) {
	    for (int x = 0; x < 400; x++) {
		img.getRaster().setSample(x, y, 0, (x * y / 3 + 200 + (rnd.nextInt(4) == 0 ? rnd.nextInt(256) : 0)) & 0xff);
	    }
	}
	java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
	javax.imageio.ImageIO.write(img, "png", png);
	byte[] data = png.toByteArray();

	Bitmap bitmap = new SimPNGCodecImpl().decode(data, 0, data.length);
	assertEquals(400, bitmap.getWidth());
	for (int y = 0; y < 400; y++) {
	    for (int x = 0; x < 400; x++) {
		assertEquals("pixel " + x + "," + y, img.getRaster().getSample(x, y, 0), bitmap.mPixels[y * 400 + x] & 0xff);
	    }
	}
    }

    /** Arcs wider or taller than half the rectangle are cut to half: the fill still reaches every edge. */
    @Test
    public void aRoundRectWithArcsOverHalfItsSizeFillsItsRect() {
	Sim.boot();
	Bitmap bitmap = new Bitmap(24, 12);
	int blank = bitmap.getPoint(12, 0);
	Pen pen = bitmap.createPen();
	pen.setColor(0);
	pen.fillRoundRect(0, 0, 24, 12, 20, 20);
	assertNotEquals("top edge", blank, bitmap.getPoint(12, 0));
	assertNotEquals("middle", blank, bitmap.getPoint(12, 6));
	assertNotEquals("bottom edge", blank, bitmap.getPoint(12, 11));
	assertNotEquals("left edge", blank, bitmap.getPoint(0, 6));
	assertNotEquals("right edge", blank, bitmap.getPoint(23, 6));
	assertEquals("corner", blank, bitmap.getPoint(0, 0));
    }
}
