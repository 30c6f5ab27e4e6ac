package apps.notes;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.app.SettingsDB;

import org.junit.Test;

/**
 * The Sort menu: by title (natural order: 2 before 10), by date created and by date modified, in
 * both orders; the choice is kept in the NotesSettings database that Notes restores at start.
 */
public class NotesSortTest {

    static void sort(Notes notes, int event, String expected) {
	notes.sendEvent(new Event(event));
	Sim.waitFor("order " + expected, () -> expected.equals(NotesSim.titles(notes)));
    }

    @Test
    public void sortsByTitleCreationAndModificationInBothOrders() throws Exception {
	Notes notes = NotesSim.front();
	NotesSim.newNote(notes, "Note 2");
	NoteRecord n10 = NotesSim.newNote(notes, "Note 10");
	NotesSim.newNote(notes, "Apple");

	sort(notes, 32775, "Apple,Note 2,Note 10");
	sort(notes, 32776, "Note 10,Note 2,Apple");
	sort(notes, 32774, "Note 2,Note 10,Apple");    // the order is kept: Z-A is oldest first
	sort(notes, 32777, "Apple,Note 10,Note 2");

	// by date modified, newest first: "Note 10" changed a second later comes first
	notes.sendEvent(new Event(32773));
	Thread.sleep(1100);
	NotesSim.select(notes, n10);
	Sim.widget(-2);
	Sim.type("0");
	Sim.widget(-2);
	Sim.waitFor("the changed note first", () -> NotesSim.titles(notes).startsWith("Note 100,"));

	SettingsDB settings = new SettingsDB("NotesSettings", false);
	assertEquals(1, settings.getIntValue("sortby"));
	assertEquals(0, settings.getIntValue("sortorder"));
    }
}
