package danger.app;

import static org.junit.Assert.*;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.SyncObject;
import danger.io.SyncObjectStore;
import danger.io.SyncObjectTransaction;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import org.junit.Test;

/**
 * What is written through DataStore, SettingsDB and SyncObjectStore is read back from their files
 * after a restart (nothing open in memory), and changes made offline wait in the sync queue.
 */
public class DataStoreTest {

    static final String kStore = "DataStoreTest";
    static final String kSettings = "DataStoreTestSettings";
    static final String kQueue = "$sync-98-1$";

    /** A note as the sync store sees it: its text after the base fields. */
    static class Note extends SyncObject {
	String mText;

	public Note() {
	}

	Note(String text) {
	    mText = text;
	}

	public int getClassID() {
	    return 99;
	}

	public int getClassVersion() {
	    return 1;
	}

	public void writeToStream(ObjectOutputStream out) throws IOException {
	    super.writeToStream(out);
	    out.writeString(mText);
	}

	public void readFromStream(ObjectInputStream in, int version) throws IOException, ObjectFormatException {
	    super.readFromStream(in, version);
	    mText = in.readString();
	}
    }

    static class NoteTransaction extends SyncObjectTransaction {
	NoteTransaction() {
	    super(1);
	}

	protected SyncObject newSyncObject() {
	    return new Note();
	}

	protected SyncObjectTransaction newSyncObjectTransaction() {
	    return new NoteTransaction();
	}

	public int getClassID() {
	    return 98;
	}
    }

    /** The store, opened as an application opens it, with its queue in view. */
    static class Store extends SyncObjectStore {
	Store() {
	    super(1, new Listener(null) { }, new NoteTransaction());
	}

	Vector pending() {
	    return mPending;
	}
    }

    /** Forgets every open store and database, as a restart of the simulator does. */
    static void restart() {
	DataStore.sStores.clear();
	SettingsDB.sOpen.clear();
    }

    static void deleteFiles() {
	restart();
	DataStore.fileFor(kStore).delete();
	DataStore.fileFor(kQueue).delete();
	SettingsDB.fileFor(kSettings).delete();
    }

    static Note queued(SyncObjectTransaction t) throws Exception {
	ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(t.mBytes));
	Note note = new Note();
	note.mUID = in.readInt();
	note.readFromStream(in, t.mVersion);
	return note;
    }

    @Test
    public void recordsComeBackAfterARestartAndOfflineChangesWait() throws Exception {
	deleteFiles();
	try {
	    DataStore ds = DataStore.createDataStore(kStore, false, false);
	    DataRecord rec = new DataRecord(2);
	    rec.putInt(0, 5, 42);
	    rec.putString(1, 0, "shopping list");
	    assertEquals(0, ds.addRecord(rec.mData, 0, 7));
	    SettingsDB settings = new SettingsDB(kSettings, false);
	    settings.setIntValue("sortby", 2, true);

	    Store store = new Store();
	    Note note = new Note("milk");
	    store.addAndUpdateObject(note);
	    note.mText = "milk, eggs";
	    store.updateObject(note);
	    Note synced = new Note("bread");
	    synced.mUID = 5;
	    store.addObject(synced);
	    store.moveToTrash(synced);

	    restart();
	    assertTrue(SettingsDB.findDB(kSettings));
	    assertEquals(2, new SettingsDB(kSettings, false).getIntValue("sortby"));
	    DataStore again = DataStore.findDataStore(kStore);
	    assertNotSame(ds, again);
	    assertEquals(1, again.getRecordCount());
	    assertEquals(7, again.getRecordUID(0));
	    DataRecord back = new DataRecord(again.getRecordData(0), 2);
	    assertEquals(42, back.getInt(0, 5));
	    assertEquals(6, back.countColumns(0));
	    assertEquals("shopping list", back.getString(1, 0));

	    // the new note (its edit folded into the add) and the trashing wait for the service
	    Vector pending = new Store().pending();
	    assertEquals(2, pending.size());
	    SyncObjectTransaction add = (SyncObjectTransaction) pending.elementAt(0);
	    assertEquals(-1006, add.mCommand);
	    Note added = queued(add);
	    assertEquals(note.mUID, added.mUID);
	    assertTrue("a new note is not confirmed", added.mUID < 0);
	    assertEquals("milk, eggs", added.mText);
	    SyncObjectTransaction trash = (SyncObjectTransaction) pending.elementAt(1);
	    assertEquals(-1007, trash.mCommand);
	    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(trash.mBytes));
	    assertEquals(5, in.readInt());
	    assertEquals(1, in.readInt());
	} finally {
	    deleteFiles();
	}
    }
}
