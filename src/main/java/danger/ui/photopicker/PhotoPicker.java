package danger.ui.photopicker;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.ui.ListView;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;
import danger.ui.View;

/**
 * A window listing the gallery's photos; choosing one hides it and sends the event set with
 * setEvent, its argument the chosen photos' uids (int[]); back hides it.
 */
public class PhotoPicker extends ScreenWindow {
    View mTarget;
    int mType;
    ListView mList;
    StaticText mEmpty;

    public PhotoPicker(String appName) {
	super(appName);
	mList = new ListView();
	mList.setPosition(4, 4);
	mList.setSize(getWidth() - 8, getHeight() - 8);
	mEmpty = new StaticText("No photos");
	mEmpty.setPosition(4, 4);
	mEmpty.setSize(getWidth() - 8, 14);
	addChild(mList);
	addChild(mEmpty);
    }

    /** The view that gets the event of type when photos are chosen. */
    public void setEvent(View target, int type) {
	mTarget = target;
	mType = type;
    }

    public void show() {
	PhotoRecord[] records = PhotoGallery.instance().getRecords();
	mList.removeAllItems();
	for (int i = 0; i < records.length; i++) {
	    mList.addItem(records[i].getName(), 1, i, new int[] { records[i].mUid });
	}
	if (records.length > 0) {
	    mEmpty.hide();
	    mList.show();
	} else {
	    mList.hide();
	    mEmpty.show();
	}
	super.show();
    }

    public boolean receiveEvent(Event e) {
	if (e.type == 1 && e.argument instanceof int[]) {
	    hide();
	    if (mTarget != null) {
		mTarget.sendEvent(new Event(mTarget, mType, 0, 0, e.argument));
	    }
	    return true;
	}
	return super.receiveEvent(e);
    }

    /** Back puts the picker away with nothing chosen. */
    public boolean eventWidgetUp(int widget, Event e) {
	if (widget == -3) {
	    hide();
	    return true;
	}
	return super.eventWidgetUp(widget, e);
    }

    /** Its app went to the background: the picker is put away. */
    public void applicationSuspended() {
	hide();
    }

    public void applicationResumed() {
    }
}
