package apps.im;

import static org.junit.Assert.*;

import danger.ui.Pen;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The buddy list's selected row draws its text in a colour that shows on the selection bar; the
 * preferences' sound boxes are drawn inside their group, above the blocked users.
 */
public class IMBuddyListPaintTest {

    @Test
    public void selectedRowTextShowsOnTheBar() throws Exception {
	IMSim.front();
	IMSim.signedOn("alice");
	BuddyBrowser list = IM.mBrowseWindow;
	danger.Sim.waitFor("the groups listed", () -> list.mBuddyListCount > 1);
	// the screen's own pen, drawing into an image
	BufferedImage image = new BufferedImage(list.getWidth(), list.getHeight(), BufferedImage.TYPE_INT_RGB);
	java.lang.reflect.Constructor c = Class.forName("danger.ui.SimPen").getDeclaredConstructor(Graphics.class);
	c.setAccessible(true);
	list.paint((Pen) c.newInstance(image.getGraphics()));
	// the first row (the Buddies group) is selected: its text right of the folder icon, on the bar
	int bar = 0, light = 0;
	for (int x = 5 + BuddyBrowser.kFolderTextIndent; x < 100; x++) {
	    for (int y = 5; y < 1 + list.mLineHeight; y++) {
		int rgb = image.getRGB(x, y) & 0xffffff;
		bar += rgb == list.mCurrentSelectionColor ? 1 : 0;
		light += (rgb & 0xff) > 0x80 ? 1 : 0;
	    }
	}
	assertTrue("bar " + bar + ", light text " + light, bar > 0 && light > 0);
    }

    @Test
    public void preferencesSoundBoxesInTheirGroup() throws Exception {
	IM im = IMSim.front();
	im.sendEvent(new danger.app.Event(12, 0, 0, null));
	danger.Sim.waitFor("the preferences", () -> IMSim.window() instanceof PrefsWindow);
	PrefsView v = ((PrefsWindow) IMSim.window()).mView;
	// the new-message box, the last of the sounds group, ends above the blocked users' box
	danger.ui.View box = v.mMessagePicker.getParent();
	int bottom = v.mNotificationGroup.getTop() + box.getTop() + box.getHeight();
	assertTrue(bottom + " over " + v.mBlockedUsersGroup.getTop(), bottom <= v.mBlockedUsersGroup.getTop());
	danger.Sim.widget(-3);
	danger.Sim.waitFor("closed", () -> !(IMSim.window() instanceof PrefsWindow));
    }
}
