package apps.notes;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.ui.Bitmap;

import org.junit.Test;

/**
 * Notes and the rest of the device: 'm' with the menu button mails the selected note through the
 * "Email" provider; the launcher's preview shows the notes; the category event files the
 * selected note.
 */
public class NotesMailPreviewTest {

    static volatile IPCMessage sMail;

    @Test
    public void mailsTheNoteShowsThePreviewAndSetsTheCategory() {
	// the mail application's place, taken before the boot
	Registrar.registerProvider("Email", new Listener(null) {
	    public boolean receiveEvent(Event e) {
		sMail = ((IPCIncoming) e.argument).getMessage();
		return true;
	    }
	}, 0);
	Notes notes = NotesSim.front();
	NoteRecord nr = NotesSim.newNote(notes, "Send me");

	Sim.shortcut('m');
	Sim.waitFor("the mail request", () -> sMail != null);
	assertEquals("send", sMail.findString("action"));
	assertEquals("Note", sMail.findString("subject"));
	assertEquals("Send me", sMail.findString("body"));

	notes.sendEvent(new Event(16, 0, 2, null));
	Sim.waitFor("filed in category 2", () -> nr.Category() == 2
		    && new DataRecord(DataStore.findDataStore("Notes-1").getRecordData(nr.mIndex), 2).getInt(0, 1) == 2);

	notes.returnToLauncher();
	Bundle bundle = Bundle.findByName("apps.notes");
	Sim.waitFor("the preview with the note's frame", () -> dark(bundle.getPreviewScreen()) > 20);
    }

    /** Dark pixels where the first note's frame is drawn. */
    static int dark(Bitmap b) {
	int n = 0;
	for (int y = 21; b != null && y < 44; y++) {
	    for (int x = 5; x < 60; x++) {
		if (b.getPoint(x, y) >= 8) {
		    n++;
		}
	    }
	}
	return n;
    }
}
