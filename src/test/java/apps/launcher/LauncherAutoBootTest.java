/*
 * Finds the first of four application classes on the class path, sets the autoboot property to its
 * package, boots the simulator and waits until that bundle is current.
 */
package apps.launcher;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Registrar;

import org.junit.Test;

/** Started with -Dcom.danger.autoboot, the launcher switches to that application once it shows. */
public class LauncherAutoBootTest {

    @Test
    public void bootsIntoTheNamedApp() {
	String name = null;
	String[] candidates = { "apps.notes.Notes", "apps.todo.Todo", "apps.calendar.Calendar", "apps.contacts.Contacts" };
	for (int i = 0; i < candidates.length && name == null; i++) {
	    try {
		Class.forName(candidates[i]);
		// The bundle name is the class name without its last part, so apps.notes.Notes gives
		// apps.notes.
		name = candidates[i].substring(0, candidates[i].lastIndexOf('.'));
	    } catch (ClassNotFoundException e) {
		// not in the build yet
	    }
	}
	// Fails early when none of the four classes is present.
	assertNotNull("an application in the build", name);
	String app = name;
	System.setProperty("com.danger.autoboot", app);
	Sim.boot();
	Sim.waitFor(app + " in front", () -> Registrar.currentBundle() != null && app.equals(Registrar.currentBundle().getName()));
    }
}
