/*
 * Dialog for a bookmark's title, URL and folder. InitControls binds the controls and must run
 * before Init, which fills the fields, rebuilds the folder menu from the shared Bookmarks list and
 * focuses the first empty field. Folder menu items post events whose data is the folder ID, and
 * receiveEvent stores it for GetSelectedFolder.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.TextField;
import danger.util.DEBUG;
import danger.util.StringUtils;

public class AddBookmarkWindow extends DialogWindow
    implements Resources, SystemStrings
{
    /**
     * Event type of folder menu items; the event data is the folder ID.
     */
    static final int kEvent_SelectFolder = 100;

    TextField   mTitleField;
    TextField   mURLField;
    PopupMenu   mFolderMenu;
    int         mSelectedFolder;

//
// Event handling
//
    public boolean receiveEvent(Event event)
    {
        switch (event.type) {
        case kEvent_SelectFolder:
            mSelectedFolder = event.data;
            return true;
        default:
            return super.receiveEvent(event);
        }
    }

    public boolean eventWidgetUp(int id, Event e)
    {
        switch (id) {

        // Back closes the dialog
        case -3:
            hide();
            return true;

        default:
            return super.eventWidgetUp(id, e);
        }
    }

    void InitControls()
    {
        mTitleField = (TextField)getControlWithID(1);
        mURLField = (TextField)getControlWithID(2);
        mFolderMenu = (PopupMenu)getControlWithID(3);
    }

    void Init(String title, String url)
    {
        // Catch and log all exceptions.
        try {

        SetBookmarkTitle(title);
        SetBookmarkURL(url);

        // UpdateFolders focuses the folder menu, so the focus choice below has to come after it or
        // it would be overridden; an empty title wins over an empty URL.
        UpdateFolders(null);
        String str = mTitleField.getString();
        if (StringUtils.isEmpty(str)) {
            setFocusedChild(mTitleField);
        } else if (StringUtils.isEmpty(mURLField.getString())) {
            setFocusedChild(mURLField);
        } else {
            setFocusedChild(mFolderMenu);
        } } catch (Exception e) {
            // Any failure, such as a control left null when InitControls was skipped, is only
            // logged.
            DEBUG.p("AddBookmarkWindow.Init() threw an exception...");
        }

    }

    void SetBookmarkTitle(String title)
    {
        mTitleField.setText(title);
    }

    String GetBookmarkTitle()
    {
        return mTitleField.getString();
    }

    void SetBookmarkURL(String url)
    {
        mURLField.setText(url);
    }

    String GetBookmarkURL()
    {
        return mURLField.getString();
    }

/** 
 *  Update the Folders menu. If str is non-null, it is
 *  used to select the default folder.
 */
    void UpdateFolders(String str)
    {
        Browser me = Browser.mMe;
        Bookmarks bookmarks = Bookmarks.sMe;
        
        int numFolders = bookmarks.NumFolders();
        int checkedFolder = -1;
        int i;

        mFolderMenu.removeAllItems();
        if (numFolders == 0) {
            // Literal 100 equals kEvent_SelectFolder, so picking this placeholder sets
            // mSelectedFolder to -1 via receiveEvent.
            mFolderMenu.addItem(me.getString(7), 100, -1, null, this);
            mSelectedFolder = -1;
        } else {
            for (i=0; i<numFolders; i++) {
                String title =  bookmarks.GetFolder(i);
                int id = bookmarks.GetFolderID(i);
                mFolderMenu.addItem(title, kEvent_SelectFolder, id, null, this);
                // The first title equal to str wins, and later folders leave the choice alone;
                // otherwise the first folder's ID stays selected. With folders A, B and str "B",
                // index 0 sets A's ID, then index 1 matches, sets B's ID and marks row 1 checked.
                if (checkedFolder == -1) {
                    if (str != null && title.equals(str)) {
                        checkedFolder = i;
                        mSelectedFolder = id;
                    }
                    else if (i == 0) {                    
                        // Select the first folder
                        mSelectedFolder = id;
                    }
                }                                                    
            }
        }
        // A divider and a last item whose event targets the Browser, not this dialog, close the
        // list.
        mFolderMenu.addDivider();
        mFolderMenu.addItem(me.getString(49), 
                            21, 0, null, me);
            
        if (checkedFolder >= 0) {
            mFolderMenu.setValue(checkedFolder);
        }
        mFolderMenu.show();
        setFocusedChild(mFolderMenu);
    }

    /**
     * Returns a folder ID, not a menu index.
     */
    int GetSelectedFolder()
    {
        return mSelectedFolder;
    }

    public AddBookmarkWindow()
    {
        super(true);
    }

}
