package apps.telephone;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;

/**
 * In order, the display is:
 *  this.mST    [ +1 555 555 5555]
 *              |]]]]]]]]]]]]]]]]|
 *  this.mST sits just left of the menu button.
 *  the button needs to be as far right as possible.
 *  the text box below describes the forwarding.
 */
class ForwardAllView extends Container implements Resources, SystemStrings
{
    final static int kTopMargin         = 4;
    final static int kRightMargin       = 25;
    final static int kTextInset         = 4;
    
    StaticText      mST;
    ForwardingWindow    mParent;
    PopupMenu           mMenu;
    StaticTextBox       mTextBox;
    
    public void setSize(int w, int h)
    {
        // Order matters: the menu is placed from the right edge first, the label is positioned
        // against the menu, and the text box is aligned to the label. The text box height fills
        // the rest of the view.
        super.setSize(w, h);
        mTextBox.setHeight(h - mTextBox.getTop());
        mMenu.setRight(w - kRightMargin);
        Layout.positionToLeft(mST, mMenu, 2);
        mTextBox.setLeft(mST.getLeft() + kTextInset);
    }
    
    public void show()
    {
        super.show();
        // The menu is rebuilt from the parent's mUnconditional on every show, so it reflects the
        // current state.
        mParent.mUnconditional.BuildMenu(mMenu);
    }
    
    ForwardAllView(ForwardingWindow parent)
    {
        mParent = parent;
        
        // PLACE: Label for the big button
        mST = new StaticText(Telephone.sMe.getString(236), Font.findBoldSystemFont());
        addChild(mST);
        mST.show();
        
        // PLACE: Big button
        mMenu = new PopupMenu("+1-555-555-5555");
        mMenu.setTop(kTopMargin);
        addChild(mMenu);
        mMenu.show();
        Layout.alignVertical(mST, mMenu);
        
        // PLACE: Text box that describes the forwarding
        mTextBox = new StaticTextBox(null);
        mTextBox.disable();
        Layout.positionBelow(mTextBox, mMenu, 2);
        // Spans the label, the 2-pixel gap and the menu.
        mTextBox.setWidth(mMenu.getWidth() + mST.getWidth() + 2);
        mTextBox.setHasBorder(false);
        mTextBox.setStyleColor(14, mStyle.getTextColor(false));
        mTextBox.setText(Telephone.sMe.getString(237));
        addChild(mTextBox);
        mTextBox.show();
    }
}
