package apps.notes;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.io.ObjectInputStream;
import danger.io.Service;
import danger.system.Settings;
import danger.io.ObjectOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Notes kept in step through the service's stand-in: a device that starts empty gets the notes
 * the user's other device made; a note made on the device reaches the other device, and that
 * device's edit and discard show on this one; after the radio was lost, the device's edit made
 * meanwhile reaches the other device and that device's trash and new note show on this one; a
 * note open when the radio comes back keeps its typing while the other device's edit of another
 * note, which takes that note out of the trash, shows, and that note can be edited again.
 */
public class NotesSyncTest {

    @Test
    public void noteReachesOtherDeviceAndItsChangesComeBack() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.bootDevice("alice", null);
	Notes notes = NotesSim.front();
	Sim.waitFor("the service waiting for the login", () -> Service.waitingForLogin());

	ServiceStandInProcess.Peer other = service.peer("alice", "secret");
	NoteRecord earlier = new NoteRecord();
	earlier.Body("Made elsewhere");
	other.send(32, 1, transaction(-1006, bytes(earlier)));
	other.waitFor(32, -1009);
	Settings.setStringValue("PASSWORD", "secret");
	Sim.waitFor("the other device's note", () -> notes.mNotes.size() == 1
		    && "Made elsewhere".equals(((NoteRecord) notes.mNotes.elementAt(0)).Body()));

	NoteRecord nr = NotesSim.newNote(notes, "Sync me");
	byte[] added = other.waitFor(32, -1006);
	Sim.waitFor("the service's UID", () -> nr.mUID > 0);

	ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(added));
	in.readInt();
	ObjectInputStream object = new ObjectInputStream(new ByteArrayInputStream(in.readBinary()));
	NoteRecord copy = new NoteRecord();
	copy.mUID = object.readInt();
	copy.readFromStream(object, 1);
	assertEquals("Sync me", copy.Body());
	assertEquals(nr.mUID, copy.mUID);

	copy.Body("Edited elsewhere");
	other.send(32, 1, transaction(-1001, bytes(copy)));
	Sim.waitFor("the edit shown", () -> "Edited elsewhere".equals(nr.Body()));

	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	new ObjectOutputStream(bytes).writeInt(nr.mUID);
	other.send(32, 1, transaction(-1003, bytes.toByteArray()));
	Sim.waitFor("the discard shown", () -> !notes.mNotes.contains(nr));

	NoteRecord mine = NotesSim.newNote(notes, "Mine");
	Sim.waitFor("the service's UID", () -> mine.mUID > 0);
	NoteRecord elsewhere = (NoteRecord) notes.mNotes.elementAt(notes.mNotes.indexOf(mine) == 0 ? 1 : 0);
	danger.io.SimSocketImpl.simulateRadioLoss(0, 5);	// the radio lost (F3)
	Sim.waitFor("the device away", () -> service.line("alice disconnected") != null);
	NotesSim.select(notes, mine);
	Sim.widget(-2);
	Sim.type(" edited away");
	Sim.widget(-2);
	Sim.waitFor("the edit saved", () -> !mine.IsOpen() && "Mine edited away".equals(mine.Body()));
	bytes.reset();
	new ObjectOutputStream(bytes).writeInt(elsewhere.mUID);
	new ObjectOutputStream(bytes).writeInt(1);
	other.send(32, 1, transaction(-1007, bytes.toByteArray()));
	NoteRecord meanwhile = new NoteRecord();
	meanwhile.Body("Added meanwhile");
	other.send(32, 1, transaction(-1006, bytes(meanwhile)));
	Sim.waitFor("the edit on the other device", () -> ServiceStandInProcess.holds(other.waitFor(32, -1001), "Mine edited away"));
	Sim.waitFor("the other device's changes after signing in again", () -> notes.mNotes.size() == 2
		    && notes.mTrash.size() == 1 && "Made elsewhere".equals(((NoteRecord) notes.mTrash.elementAt(0)).Body())
		    && NotesSim.titles(notes).matches("Added meanwhile,Mine edited away|Mine edited away,Added meanwhile"));

	NotesSim.select(notes, mine);
	Sim.widget(-2);
	Sim.type(" and open");
	int away = service.count("alice disconnected");
	danger.io.SimSocketImpl.simulateRadioLoss(0, 5);
	Sim.waitFor("the device away again", () -> service.count("alice disconnected") > away);
	NoteRecord edit = new NoteRecord();
	edit.mUID = elsewhere.mUID;
	edit.Body("Back from the trash");
	other.send(32, 1, transaction(-1001, bytes(edit)));
	Sim.waitFor("the other device's edit after signing in again", () -> NotesSim.titles(notes).contains("Back from the trash"));
	Sim.type(" still");
	Sim.widget(-2);
	Sim.waitFor("the open note saved with all its typing", () -> !mine.IsOpen() && "Mine edited away and open still".equals(mine.Body()));
	NotesSim.select(notes, elsewhere);
	Sim.widget(-2);
	Sim.type(" again");
	Sim.widget(-2);
	Sim.waitFor("the note back from the trash edited", () -> "Back from the trash again".equals(elsewhere.Body()));
    }

    static byte[] bytes(NoteRecord nr) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	nr.writeToStream(new ObjectOutputStream(bytes));
	return bytes.toByteArray();
    }

    static byte[] transaction(int command, byte[] payload) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeInt(command);
	out.writeBinary(payload);
	return bytes.toByteArray();
    }
}
