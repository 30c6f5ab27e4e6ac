/*
 * Asks to discard the last gallery application twice through the launcher's menu: back keeps its
 * bundle, while select drops it from the bundle list, both ring vectors and the selection, and
 * records its name in the chooser_discarded setting.
 */
package apps.launcher;

import static apps.launcher.LauncherSim.*;
import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.system.Settings;
import danger.ui.StandardAlertWindow;

import java.util.Vector;

import org.junit.Test;

/**
 * Discarding a gallery application (alert 188) takes it off the ring and off the device; in a
 * JVM of its own, as the application stays gone.
 */
public class LauncherDiscardTest {

    @Test
    public void discardsAGalleryAppAfterAsking() {
	Launcher launcher = boot();
	Vector g = gallery();
	Bundle app = (Bundle) g.lastElement();
	// This needs the app not to be first on the ring, since index -1 would throw; this neighbour
	// is expected to be selected after the discard.
	Bundle before = (Bundle) ring().elementAt(ring().indexOf(app) - 1);
	select(app);

	pick(16, -9061);
	Sim.waitFor("asked", () -> front() instanceof StandardAlertWindow);
	assertTrue(((String) field(front(), "mMessage")).indexOf(app.getDisplayName()) >= 0);
	Sim.widget(-3);
	Sim.waitFor("cancelled", () -> front() == window());
	assertSame(app, Bundle.findByName(app.getName()));

	pick(16, -9061);
	Sim.waitFor("asked again", () -> front() instanceof StandardAlertWindow);
	Sim.widget(-2);
	Sim.waitFor("discarded", () -> Bundle.findByName(app.getName()) == null && !ring().contains(app)
		    && !((Vector) field(window(), "sRingApps")).contains(app));
	assertTrue(Settings.getStringValue("chooser_discarded").indexOf(app.getName()) >= 0);
	Sim.waitFor("the app before it selected", () -> selected() == before);
    }
}
