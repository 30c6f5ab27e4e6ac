package apps.notes;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataStore;
import danger.app.Event;
import danger.ui.StandardAlertWindow;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * The trash: backspace on a closed note moves it there (read-only); the trash is viewed and left
 * through the View menu; a note is retrieved from it; Empty Trash asks, then deletes its notes
 * for good.
 */
public class NotesTrashTest {

    @Test
    public void discardViewRetrieveAndEmptyTheTrash() {
	Notes notes = NotesSim.front();
	NoteRecord nr = NotesSim.newNote(notes, "Old news");
	Sim.key('\b');
	Sim.waitFor("in the trash", () -> notes.mTrash.contains(nr) && nr.InTrash() && !notes.mNotes.contains(nr));

	notes.sendEvent(new Event(32771));
	Sim.waitFor("the trash shown", () -> notes.mNotesWindow.mCategory == -1 && "Old news".equals(NotesSim.titles(notes)));
	Sim.widget(-2);
	Sim.waitFor("opened", () -> nr.IsOpen());
	Sim.type("x");
	Sim.widget(-2);
	Sim.waitFor("closed", () -> !nr.IsOpen());
	assertEquals("read-only in the trash", "Old news", nr.Body());

	notes.sendEvent(new Event(32780));
	Sim.waitFor("retrieved", () -> notes.mNotes.contains(nr) && !nr.InTrash() && notes.mTrash.isEmpty());
	notes.sendEvent(new Event(32770));
	Sim.waitFor("all notes shown", () -> notes.mNotesWindow.mCategory == 0 && "Old news".equals(NotesSim.titles(notes)));

	Sim.key('\b');
	Sim.waitFor("in the trash again", () -> notes.mTrash.contains(nr));
	notes.sendEvent(new Event(32784));
	Sim.waitFor("the empty-trash alert", () -> WindowManager.getFrontWindow(notes) instanceof StandardAlertWindow);
	Sim.widget(-2);
	Sim.waitFor("the trash emptied", () -> notes.mTrash.isEmpty()
		    && DataStore.findDataStore("Notes-1").getRecordCount() == 0);
    }
}
