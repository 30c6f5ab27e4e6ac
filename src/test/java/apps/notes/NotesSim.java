package apps.notes;

import danger.Sim;
import danger.ui.Screen;
import danger.ui.WindowManager;

/** Test helper: boots the simulator and brings Notes to the front as the launcher does. */
class NotesSim {

    static Notes front() {
	Sim.boot();
	Sim.waitFor("Notes started", () -> Notes.mMe != null && Notes.mMe.mObjectStore != null);
	Notes notes = Notes.mMe;
	Sim.bringToFront("apps.notes", () -> inFront(notes));
	return notes;
    }

    static void pause() {
	try {
	    Thread.sleep(200);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    static boolean inFront(Notes notes) {
	pause();
	return Screen.getFrontApplication() == notes && WindowManager.getFrontWindow(notes) == notes.mNotesWindow;
    }

    /** Makes a note with the text through the menu's New Note shortcut, and closes it (saved). */
    static NoteRecord newNote(Notes notes, String text) {
	int count = notes.mNotes.size();
	Sim.shortcut('n');
	Sim.waitFor("a new open note", () -> notes.mNotes.size() == count + 1
		    && ((NoteRecord) notes.mNotes.elementAt(0)).IsOpen());
	NoteRecord nr = (NoteRecord) notes.mNotes.elementAt(0);
	Sim.type(text);
	Sim.widget(-2);
	Sim.waitFor("the note closed and saved", () -> !nr.IsOpen() && text.equals(nr.Body()));
	return nr;
    }

    /** Moves the focus to the note's view with the wheel. */
    static void select(Notes notes, NoteRecord nr) {
	for (int i = 0; i < 25; i++) {
	    Sim.send(-10, -1, 0);
	}
	Sim.handled();
	for (int i = 0; i < 25 && notes.mNotesWindow.GetSelectedNote() != nr; i++) {
	    Sim.send(-11, -1, 0);
	    Sim.handled();
	}
	Sim.waitFor("the note selected", () -> notes.mNotesWindow.GetSelectedNote() == nr);
    }

    /** The titles of the notes shown, top to bottom. */
    static String titles(Notes notes) {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < notes.mNotesWindow.mNotesContainer.childCount(); i++) {
	    NoteView v = (NoteView) notes.mNotesWindow.mNotesContainer.getChildAt(i);
	    b.append(i == 0 ? "" : ",").append(v.mNote.Body());
	}
	return b.toString();
    }
}
