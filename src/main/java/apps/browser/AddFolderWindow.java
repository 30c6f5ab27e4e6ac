/*
 * Dialog that collects a new folder title: InitControls binds the text field and must run first,
 * Init clears it, and show and ResetFocus put focus on it.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.DialogWindow;
import danger.ui.TextField;

public class AddFolderWindow extends DialogWindow
    implements Resources, SystemStrings
{
    static final int kFolderTitleMaxLength = 64;

    TextField   mTitleField;

//
// Event handling
//
    public boolean eventWidgetUp(int id, Event e)
    {
        switch (id) {

        // Add button hit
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
    }

    void Init()
    {
        Browser me = Browser.mMe;

        int numFolders = Bookmarks.sMe.NumFolders();
        int folderNumber = 1;
    
        SetFolderTitle("");
    }

    void SetFolderTitle(String title)
    {
        mTitleField.setText(title);
    }

    String GetFolderTitle()
    {
        return mTitleField.getString();
    }

    public void show()
    {
        // Focus is set before the base show so the title field is active when the dialog appears.
        setFocusedChild(mTitleField);
        super.show();
    }

    void ResetFocus()
    {
        setFocusedChild(mTitleField);
    }

}
