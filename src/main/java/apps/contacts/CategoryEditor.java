package apps.contacts;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.FolderEditor;

//  Class name:     CategoryEditor
//  Superclass:     FolderEditor
//  Interfaces:     ContactCommands
//  Description:    Category Editor window for editing contact categories
//-------------------------------------------------------------

class CategoryEditor extends FolderEditor implements ContactCommands {

    public boolean eventWidgetUp(int id, Event e) {
        // close widget hides the editor
        if (id == -3) {
            hide();
            return true;
        }
        return super.eventWidgetUp(id, e);
    }

    /**
     * Event 36 goes to the listener on every close, including through the close widget, before the
     * editor is hidden.
     */
    public void hide() {
        sendEventToWindow(new Event(mListener, 36));
        super.hide();
    }
//-------------------------------------------------------------

    //  Description:    Constructor

    public CategoryEditor(String title, String s, Bitmap bitmap) {
        super(title, s, bitmap);
    }
}
