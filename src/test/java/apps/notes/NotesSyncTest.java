package apps.notes;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Settings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * Notes kept in step through the service's stand-in: a note made on the device reaches the
 * user's other device, and that device's edit and discard show on this one.
 */
public class NotesSyncTest {

    @Test
    public void noteReachesOtherDeviceAndItsChangesComeBack() throws Exception {
	ServiceStandInProcess service = new ServiceStandInProcess();
	service.bootDevice("alice", "secret");
	Notes notes = NotesSim.front();
	Sim.waitFor("logged in", () -> Settings.getUserID() != 0);
	ServiceStandInProcess.Peer other = service.peer("alice", "secret");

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
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	copy.writeToStream(new ObjectOutputStream(bytes));
	other.send(32, 1, transaction(-1001, bytes.toByteArray()));
	Sim.waitFor("the edit shown", () -> "Edited elsewhere".equals(nr.Body()));

	bytes = new ByteArrayOutputStream();
	new ObjectOutputStream(bytes).writeInt(nr.mUID);
	other.send(32, 1, transaction(-1003, bytes.toByteArray()));
	Sim.waitFor("the discard shown", () -> !notes.mNotes.contains(nr));
    }

    static byte[] transaction(int command, byte[] payload) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeInt(command);
	out.writeBinary(payload);
	return bytes.toByteArray();
    }
}
