/*
 * Debug dialog with four checkboxes, each tied to one bit (1, 2, 4, 8) of the AT driver's debug
 * flags. The constructor reads the current flags to set each box. Any box change rebuilds the
 * whole mask from all four boxes and writes it back, so bits outside these four are cleared.
 */
package apps.telephone;

import danger.app.Event;
import danger.system.ATDriver;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.Rect;

class ChatterDialog extends DialogWindow {

	public boolean eventWidgetUp(int widgetID, Event e) {
		switch (widgetID) {
			case -3: {
				hide();
				return true;
			}
		}

		return super.eventWidgetUp(widgetID, e);
	}

	/**
	 * Every box sends kEventChecked. For example, ticking only the first and third boxes writes
	 * 1|4 = 5.
	 */
	public boolean receiveEvent(Event e) {
		if (e.type == kEventChecked) {
			int at_flags = 0;
			at_flags |= cbu.getValue() != 0 ? 1 : 0;
			at_flags |= cbch1.getValue() != 0 ? 2 : 0;
			at_flags |= cbch2.getValue() != 0 ? 4 : 0;
			at_flags |= cbch3.getValue() != 0 ? 8 : 0;
			ATDriver.setDebugFlags(at_flags);
			return true;
		}

		return super.receiveEvent(e);
	}

      static final int kEventChecked = 1;
	CheckBox cbu;
	CheckBox cbch1;
	CheckBox cbch2;
	CheckBox cbch3;

	ChatterDialog() {
		// Layout area
		Rect cr = getContentRect();
		cbu = new CheckBox("Unsolicited");
        this.addChild(cbu);
        cbu.setEvent(this, kEventChecked);
		cbu.show();
		// The masked bit is 0 or the bit's own value, so a nonzero value marks the box checked.
		cbu.setValue(ATDriver.getDebugFlags() & 1);
		cbu.setTop(cr.top + 2);
		cbu.setLeft(cr.left + 2);
		cbch1 = new CheckBox("Channel 1 (System)");
        this.addChild(cbch1);
        cbch1.setEvent(this, kEventChecked);
		cbch1.show();
		// Each box is stacked 2 pixels below the one before and aligned to the content's left
		// edge.
		Layout.positionBelow(cbch1, cbu, 2);
        cbch1.setLeft(cr.left + 2);
		cbch1.setValue(ATDriver.getDebugFlags() & 2);
		cbch2 = new CheckBox("Channel 2 (Phone)");
        this.addChild(cbch2);
        cbch2.setEvent(this, kEventChecked);
		cbch2.show();
		Layout.positionBelow(cbch2, cbch1, 2);
        cbch2.setLeft(cr.left + 2);
		cbch2.setValue(ATDriver.getDebugFlags() & 4);
		cbch3 = new CheckBox("Channel 3 (SMS)");
        this.addChild(cbch3);
        cbch3.setEvent(this, kEventChecked);
		cbch3.show();
		Layout.positionBelow(cbch3, cbch2, 2);
        cbch3.setLeft(cr.left + 2);
		cbch3.setValue(ATDriver.getDebugFlags() & 8);

		snapToChildren(5, 5, 5, 5);
	}
}
