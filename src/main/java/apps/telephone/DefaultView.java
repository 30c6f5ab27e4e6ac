package apps.telephone;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.Pen;
import danger.ui.StaticTextBox;

/** 
 * Default view of the forwarding window
 */
class DefaultView extends Container implements Resources, SystemStrings {


    /** Paint
     */
    public void paint(Pen pen) {
        super.paint(pen);
    }

    /** Size change notification.
     * Layout our views.
     */
    public void setSize(int width, int height) {
        // The text box fills the width between the margins, so a width of 240 gives 204. Its
        // height runs from kTopMargin to the bottom.
        super.setSize(width, height);

        // Size the textbox
        mTextBox.setWidth(width - kLeftMargin - kRightMargin);
        mTextBox.setHeight(height - kTopMargin);
    }

    DefaultView(ForwardingWindow parent) {

        //
        // Initialize data
        //
        
        mParent = parent;
        
        //
        // Create our views
        //
        
        mTextBox = new StaticTextBox(null);
        // The view only shows a message: the box is disabled and the view refuses focus.
        mTextBox.disable();
        mTextBox.setLeft(kLeftMargin);
        mTextBox.setTop(kTopMargin);
        mTextBox.setStyleColor(14, mStyle.getTextColor(false));
        mTextBox.setText(Telephone.sMe.getString(235));
        mTextBox.setHasBorder(false);
        addChild(mTextBox);
        mTextBox.show();

        // We don't take focus
        setAcceptFocus(false);
    }


    StaticTextBox   mTextBox;           // textbox containing the message
    ForwardingWindow      mParent;        // our parent
    
    final static int kLeftMargin = 18;
    final static int kRightMargin = 18;
    final static int kTopMargin = 11;
}
