package apps.notes;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;

import org.junit.Test;

/**
 * Notes' list from the launcher: a new note is typed into and saved when it is closed (in its
 * data store and queued for the service); Return opens a closed note and select closes it; Open
 * All and Close All act on every note shown.
 */
public class NotesEditTest {

    @Test
    public void newNoteIsEditedAndSavedWhenClosed() {
	Notes notes = NotesSim.front();
	NoteRecord nr = NotesSim.newNote(notes, "Hello there");

	DataStore ds = DataStore.findDataStore("Notes-1");
	assertEquals("Hello there", new DataRecord(ds.getRecordData(nr.mIndex), 2).getString(1, 0));
	Sim.waitFor("handed to the object store", () -> notes.mObjectStore.findObjectByID(nr.mUID) != -1);

	Sim.key('\r');
	Sim.waitFor("Return opens it", () -> nr.IsOpen() && nr.mNoteView.mTextView.isFocused());
	Sim.type(" again");
	Sim.widget(-2);
	Sim.waitFor("select closes and saves it", () -> !nr.IsOpen() && "Hello there again".equals(nr.Body()));
    }

    @Test
    public void openAllAndCloseAll() {
	Notes notes = NotesSim.front();
	NoteRecord a = NotesSim.newNote(notes, "One");
	NoteRecord b = NotesSim.newNote(notes, "Two");

	notes.sendEvent(new Event(32783));
	Sim.waitFor("all open", () -> a.IsOpen() && b.IsOpen() && a.mNoteView.getHeight() > NoteView.ClosedHeight());
	notes.sendEvent(new Event(32782));
	Sim.waitFor("all closed", () -> !a.IsOpen() && !b.IsOpen() && a.mNoteView.getHeight() == NoteView.ClosedHeight());
    }
}
