package apps.telephone;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;

/** View for custom call forwarding settings
 */
class CustomForwardView extends Container implements Resources {


    /** Size change notification.
     */
    public void setSize(int width, int height) {
        // The menus are right-aligned kRightMargin in from the edge; a width of 240 puts their
        // right edge at 215. The labels are not moved here; show() places them again.
        super.setSize(width, height);
        
        //
        // Layout the number menus to the given width and right align them
        //
        
        mBusyMenu.setRight(width - kRightMargin);
        mUnansweredMenu.setRight(width - kRightMargin);
        mOutOfRangeMenu.setRight(width - kRightMargin);
    }

    /**
     * The menus are rebuilt from the parent's settings each time the view is shown.
     */
    public void show() {
        super.show();
        
        //
        // Fill the number menus and place the static text to their left
        //
        
        mParent.mBusy.BuildMenu(mBusyMenu);
        mParent.mNoAnswer.BuildMenu(mUnansweredMenu);
        mParent.mOutOfRange.BuildMenu(mOutOfRangeMenu);

        // Each label is placed after its menu is filled, because a label's position depends on its
        // menu's current left edge.
        Layout.positionToLeft(mST0, mBusyMenu, 2);
        Layout.alignVertical(mST0, mBusyMenu);
        Layout.positionToLeft(mST1, mUnansweredMenu, 2);
        Layout.alignVertical(mST1, mUnansweredMenu);
        Layout.positionToLeft(mST2, mOutOfRangeMenu, 2);
        Layout.alignVertical(mST2, mOutOfRangeMenu);
    }

    /**
     * The menus stack downward from kTopMargin, 2 px apart. Each label sits 2 px to the left of
     * its menu and is centred vertically on it.
     */
    CustomForwardView(ForwardingWindow parent) {
        
        //
        // Initialize data
        //
        
        mParent = parent;
        
        //
        // Create our views
        //
        
        mBusyMenu = new PopupMenu("+1-555-555-5555");         // max size desired
        // A menu must be added and positioned before its label, since Layout places the label
        // relative to it.
        addChild(mBusyMenu);
        mBusyMenu.show();
        mBusyMenu.setTop(kTopMargin);
        mST0 = new StaticText(Telephone.sMe.getString(239), Font.findBoldSystemFont());
        addChild(mST0);
        mST0.show();
        Layout.positionToLeft(mST0, mBusyMenu, 2);
        Layout.alignVertical(mST0, mBusyMenu);
        
        // As with mBusyMenu, the sample number sets the width so the longest expected number fits.
        mUnansweredMenu = new PopupMenu("+1-555-555-5555");         // max size desired
        addChild(mUnansweredMenu);
        mUnansweredMenu.show();
        Layout.positionBelow(mUnansweredMenu, mBusyMenu, 2);
        mST1 = new StaticText(Telephone.sMe.getString(240), Font.findBoldSystemFont());
        addChild(mST1);
        mST1.show();
        Layout.positionToLeft(mST1, mUnansweredMenu, 2);
        Layout.alignVertical(mST1, mUnansweredMenu);
        
        mOutOfRangeMenu = new PopupMenu("+1-555-555-5555");         // max size desired
        addChild(mOutOfRangeMenu);
        mOutOfRangeMenu.show();
        Layout.positionBelow(mOutOfRangeMenu, mUnansweredMenu, 2);
        mST2 = new StaticText(Telephone.sMe.getString(241), Font.findBoldSystemFont());
        addChild(mST2);
        mST2.show();
        Layout.positionToLeft(mST2, mOutOfRangeMenu, 2);
        Layout.alignVertical(mST2, mOutOfRangeMenu);
    }

    ForwardingWindow    mParent;                    // our parent

    // Various views/controls we know about
    PopupMenu           mBusyMenu;                  // forwarding when busy
    PopupMenu           mUnansweredMenu;            // forwarding when unanswered
    PopupMenu           mOutOfRangeMenu;            // forwarding when out of range
    StaticText          mST0;                       // label for mBusyMenu
    StaticText          mST1;                       // label for mUnansweredMenu
    StaticText          mST2;                       // label for mOutOfRangeMenu

    final static int    kRightMargin = 25;          // amount to inset the controls from the right edge
    final static int    kTopMargin = 4;             // amount to inset the controls from the top
}
