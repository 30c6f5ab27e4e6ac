package apps.browser;

import static org.junit.Assert.*;

import danger.Sim;
import danger.ui.Button;
import danger.ui.WindowManager;

import org.junit.Test;

/** Bookmarks and folders: added, opened, edited and deleted through their dialogs and menus. */
public class BrowserBookmarksTest {

    @Test
    public void bookmarkAddedOpenedEditedDeleted() throws Exception {
	Browser b = BrowserSim.front();
	String link = BrowserSim.url("/link.html");
	BrowserSim.open(b, link);
	Sim.shortcut('d');	// Add Bookmark..., filled in from the page
	Sim.waitFor("the add dialog", () -> b.mAddBookmarkWindow != null && b.mAddBookmarkWindow.isVisible());
	((Button) b.mAddBookmarkWindow.getControlWithID(4)).sendEvent();	// Add
	Sim.waitFor("the bookmark stored", () -> Bookmarks.sMe.NumBookmarks() == 1);
	assertEquals("Link", Bookmarks.sMe.GetBookmark(0).GetTitle());

	BrowserSim.open(b, BrowserSim.url("/two.html"));
	Sim.widget(-4);
	Sim.widget(-2);	// the menu's first item: Bookmarks
	Sim.waitFor("the bookmarks", () -> WindowManager.getFrontWindow(b) == b.mBookmarkWindow);
	BrowserSim.pause();
	if (!b.mBookmarkWindow.mFolderView.getFolder(0).isOpen()) {
	    Sim.widget(-2);	// open the folder (the view was made again from the store once synced)
	}
	BrowserSim.wheel(1);
	Sim.widget(-2);
	BrowserSim.loaded(b, link);

	b.sendEvent(20, 0, 0, null);	// Bookmarks, with the bookmark still selected
	Sim.waitFor("the bookmarks", () -> WindowManager.getFrontWindow(b) == b.mBookmarkWindow);
	Sim.widget(-4);
	BrowserSim.wheel(1);
	Sim.widget(-2);	// Edit Bookmark...
	Sim.waitFor("the edit dialog", () -> b.mEditBookmarkWindow != null && b.mEditBookmarkWindow.isVisible());
	EditBookmarkWindow edit = b.mEditBookmarkWindow;
	edit.mTitleField.setText("Mine");
	((Button) edit.getControlWithID(5)).sendEvent();	// Done
	Sim.waitFor("the title changed", () -> "Mine".equals(Bookmarks.sMe.GetBookmark(0).GetTitle()));

	BrowserSim.pause();
	if (!b.mBookmarkWindow.mFolderView.getFolder(0).isOpen()) {
	    Sim.widget(-2);	// open the folder (the view was made again from the store)
	}
	BrowserSim.wheel(1);	// the bookmark, the folder's only one
	Sim.key('\b');
	String m = BrowserSim.alert(b);
	assertTrue(m, m.indexOf("Mine") >= 0);
	Sim.widget(-2);	// Delete
	Sim.waitFor("the bookmark deleted", () -> Bookmarks.sMe.NumBookmarks() == 0);
	Sim.widget(-3);
	Sim.waitFor("the bookmarks closed", () -> WindowManager.getFrontWindow(b) == b.mBrowserWindow);
    }

    @Test
    public void folderAddedRenamedDeleted() throws Exception {
	Browser b = BrowserSim.front();
	b.sendEvent(20, 0, 0, null);	// Bookmarks
	Sim.waitFor("the bookmarks", () -> WindowManager.getFrontWindow(b) == b.mBookmarkWindow);
	Sim.shortcut('n');	// New Folder...
	Sim.waitFor("the new folder dialog", () -> b.mAddFolderWindow != null && b.mAddFolderWindow.isVisible());
	Sim.type("Work");
	((Button) b.mAddFolderWindow.getControlWithID(2)).sendEvent();	// Add
	Sim.waitFor("the folder stored", () -> Bookmarks.sMe.FindFolder("Work") >= 0);

	Sim.widget(-4);
	BrowserSim.wheel(1);
	Sim.widget(-2);	// Rename Folder..., on the new folder
	Sim.waitFor("the rename dialog", () -> b.mEditFolderWindow != null && b.mEditFolderWindow.isVisible());
	EditFolderWindow edit = b.mEditFolderWindow;
	edit.mTitleField.setText("Play");
	((Button) edit.getControlWithID(3)).sendEvent();	// Done
	Sim.waitFor("the folder renamed", () -> Bookmarks.sMe.FindFolder("Play") >= 0);
	assertTrue(Bookmarks.sMe.FindFolder("Work") < 0);

	Sim.key('\b');
	assertTrue(BrowserSim.alert(b).indexOf("Play") >= 0);
	Sim.widget(-2);	// Delete
	Sim.waitFor("the folder deleted", () -> Bookmarks.sMe.FindFolder("Play") < 0);
	Sim.widget(-3);
	Sim.waitFor("the bookmarks closed", () -> WindowManager.getFrontWindow(b) == b.mBrowserWindow);
    }
}
