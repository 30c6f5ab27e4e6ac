package apps.browser;

import static org.junit.Assert.*;

import danger.ServiceStandInProcess;
import danger.Sim;
import danger.io.ObjectOutputStream;
import danger.ui.Button;
import danger.ui.WindowManager;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * Bookmarks and folders kept in step through the service's stand-in with the user's other device:
 * a device that starts empty gets that device's folder and bookmark, its own folder and bookmark
 * reach that device (the bookmark then has the service's UID), and that device's move and delete
 * show on it.
 */
public class BrowserBookmarksSyncTest {

    @Test
    public void bookmarksFollowTheUsersOtherDevice() throws Exception {
	BrowserSim.sService = new ServiceStandInProcess();
	ServiceStandInProcess.Peer other = BrowserSim.sService.peer("alice", "secret");
	other.send(62, 1, transaction("bkCategory", -1006, record(7, "Work".getBytes())));
	other.waitFor(62, 10);
	other.send(62, 1, transaction("bookmarks", -1006, record(8, new Bookmark("Elsewhere", "http://localhost/", 7).ToBytes())));
	other.waitFor(62, 9);

	Browser b = BrowserSim.front();
	Bookmarks bm = Bookmarks.sMe;
	Sim.waitFor("the other device's folder and bookmark", () -> bm.NumBookmarks() == 1
		    && bm.GetFolderByID(7) != null && bm.GetBookmark(0).GetFolder() == 7);
	b.sendEvent(20, 0, 0, null);	// Bookmarks
	Sim.waitFor("the bookmarks", () -> WindowManager.getFrontWindow(b) == b.mBookmarkWindow);
	assertEquals(1, b.mBookmarkWindow.mFolderView.getFolder("Work").numItems());
	Sim.shortcut('n');	// New Folder...
	Sim.waitFor("the new folder dialog", () -> b.mAddFolderWindow != null && b.mAddFolderWindow.isVisible());
	Sim.type("Play");
	((Button) b.mAddFolderWindow.getControlWithID(2)).sendEvent();	// Add
	byte[] folder = other.waitFor(62, 10);
	int play = ByteBuffer.wrap(folder).getInt(22);
	assertTrue(ServiceStandInProcess.holds(folder, "Play") && play > 0);
	assertEquals(play, bm.GetFolderID(bm.FindFolder("Play")));

	Sim.widget(-3);
	BrowserSim.open(b, BrowserSim.url("/link.html"));
	Sim.shortcut('d');	// Add Bookmark...
	Sim.waitFor("the add dialog", () -> b.mAddBookmarkWindow != null && b.mAddBookmarkWindow.isVisible());
	((Button) b.mAddBookmarkWindow.getControlWithID(4)).sendEvent();	// Add
	assertTrue(ServiceStandInProcess.holds(other.waitFor(62, 9), "Link"));
	Sim.waitFor("the service's UID for the bookmark", () -> bm.NumBookmarks() == 2
		    && bm.mBookmarkDB.getRecordUID(0) > 0 && bm.mBookmarkDB.getRecordUID(1) > 0);

	other.send(62, 1, transaction("bookmarks", -1001, record(8, new Bookmark("Elsewhere", "http://localhost/", play).ToBytes())));
	Sim.waitFor("the bookmark moved", () -> bm.GetBookmarkByUID(8).GetFolder() == play);
	ByteArrayOutputStream uid = new ByteArrayOutputStream();
	new ObjectOutputStream(uid).writeInt(8);
	other.send(62, 1, transaction("bookmarks", -1003, uid.toByteArray()));
	Sim.waitFor("the bookmark deleted", () -> bm.NumBookmarks() == 1 && bm.GetBookmarkIndexByUID(8) < 0);
    }

    /** A record of an auto-sync store: UID, two times, index, flags, bytes. */
    static byte[] record(int uid, byte[] data) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeInt(uid);
	out.writeInt(0);
	out.writeInt(0);
	out.writeInt(0);
	out.writeInt(0);
	out.writeBinary(data);
	return bytes.toByteArray();
    }

    static byte[] transaction(String store, int command, byte[] payload) throws Exception {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	ObjectOutputStream out = new ObjectOutputStream(bytes);
	out.writeString(store);
	out.writeInt(command);
	out.writeBinary(payload);
	return bytes.toByteArray();
    }
}
