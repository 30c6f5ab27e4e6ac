/*
 * Lays out one row for a replacement rule: a field for the text to replace, a bold label from
 * string 113, and a field for its replacement. The constructor derives the width of both fields
 * from the left and right of the given bounds, so the row fills that width. GetReplacedText and
 * GetReplaceWithText read the fields, and EditReplacementRuleWindow treats kCommitRule as its
 * commit event.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Listener;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TextField;

//------------------------------------------------------------------------------
// EditRuleContainer
//------------------------------------------------------------------------------
// Container for editing a replacement rule. There are two text boxes: 'replace
// string', and 'with string'.

class EditRuleContainer extends Container 
					    implements LauncherResources,
							   SystemStrings
{
    TextField mReplacedTextBox;
    TextField mReplaceWithTextBox;
    boolean  mIsNewRule;
    
    static final int kCommitRule = 100;

    //--------------------------------------------------------------------------
    // GetReplacedText()

    public String GetReplacedText()
    {
        return mReplacedTextBox.getString();
    }

    //--------------------------------------------------------------------------
    // GetReplaceWithText()

    public String GetReplaceWithText()
    {
        return mReplaceWithTextBox.getString();
    }

    //--------------------------------------------------------------------------
    // EditRuleContainer()

    public EditRuleContainer(Listener listener, Rect bounds, int penProperties)
    {   
        Container container = this;
        
        // calculate size of text boxes based on bounds
        int SEPARATOR_HEIGHT = 16;
        // Gives a gap of (16 - 12) / 2 = 2 pixels on each side of the label.
        int SEPARATOR_GAP    = (SEPARATOR_HEIGHT - 12) /2;    // height of text box is 12
        
        // Create fonts.
        Font bold = Font.findBoldSystemFont();

        // Get available width
        int availableWidth = bounds.right - bounds.left;

		String neww = Launcher.sMe.getString(113);
		int newwWidth = bold.getWidth(neww);
        int separatorWidth = newwWidth;
        // The two fields split what is left after the label and both gaps equally. For example,
        // width 200 and a 40-pixel label give (200 - 40 - 4) / 2 = 78 each; integer division drops
        // any odd pixel.
        int textBoxWidth = (availableWidth - separatorWidth - 2*SEPARATOR_GAP) /2;

        int yPos=0;
        int xPos=0;

        // Add replaced text rule.
        mReplacedTextBox = new TextField();
        // Only the replaced-text field gets the AutoTextKeyFilter; the replacement field takes
        // unfiltered input.
        mReplacedTextBox.setInputFilter(new AutoTextKeyFilter());
        mReplacedTextBox.setPosition(xPos, yPos);
        mReplacedTextBox.setWidth(textBoxWidth);
        mReplacedTextBox.setFont(bold);
        container.addChild(mReplacedTextBox);
        mReplacedTextBox.show();
        // xPos advances left to right: field, gap, label, gap, field.
        xPos += textBoxWidth + SEPARATOR_GAP;

        // Add new switch layout
        StaticText text = new StaticText(neww);
        Layout.alignVertical(text, mReplacedTextBox);
        text.setLeft(xPos);
        xPos += separatorWidth + SEPARATOR_GAP;
        text.setFont(bold);
        container.addChild(text);
        text.show();
        
        // Add replace text rule
        mReplaceWithTextBox = new TextField();
        // The label and the second field both align to the first field, so it must already be
        // positioned.
        Layout.alignVertical(mReplaceWithTextBox, mReplacedTextBox);
        mReplaceWithTextBox.setLeft(xPos);
        mReplaceWithTextBox.setWidth(textBoxWidth);
        mReplaceWithTextBox.setFont(bold);
        container.addChild(mReplaceWithTextBox);
        mReplaceWithTextBox.show();
        
		// Fits the container tightly around its children, so its height follows the fields rather
		// than the bounds.
		snapToChildren(0, 0, 0, 0);
        
      	// Focus in the "replace text" box.
		container.setFocusedChild(mReplacedTextBox);
   }
 
}
