package apps.notes;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.ui.StandardAlertWindow;
import danger.ui.View;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * At most 20 notes, counting the trash: the 21st brings up the limit alert, whose Empty Trash
 * button empties the trash and makes the new note.
 */
public class NotesLimitTest {

    @Test
    public void limitAlertEmptiesTheTrashAndMakesTheNote() {
	Notes notes = NotesSim.front();
	for (int i = 0; i < 20; i++) {
	    Sim.shortcut('n');
	}
	Sim.waitFor("20 notes", () -> notes.mNotes.size() == 20);
	notes.sendEvent(new Event(32781));
	Sim.waitFor("one in the trash", () -> notes.mTrash.size() == 1 && notes.mNotes.size() == 19);

	Sim.shortcut('n');
	Sim.waitFor("the limit alert", () -> WindowManager.getFrontWindow(notes) instanceof StandardAlertWindow);
	StandardAlertWindow alert = (StandardAlertWindow) WindowManager.getFrontWindow(notes);
	assertTrue(((View) alert.getDescendantWithID(1)).isVisible());
	assertEquals(19, notes.mNotes.size());

	Sim.widget(-2);
	Sim.waitFor("trash emptied and a new note made", () -> notes.mTrash.isEmpty() && notes.mNotes.size() == 20
		    && ((NoteRecord) notes.mNotes.elementAt(0)).IsOpen());
    }
}
