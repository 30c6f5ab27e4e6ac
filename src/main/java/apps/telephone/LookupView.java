/*
 * Lays out a fixed label with a text field to its right inside a filled rounded panel, limiting
 * input to 50 characters; the field holds focus and its width follows the panel's width.
 */
package apps.telephone;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.TextInputFilter;

// label and text field for entering a lookup
class LookupView extends Container
	implements Resources
{
	static final int kLookUpMaxChars = 50;
	static final int kHMargin = 5;
	static final int kVMargin = 3;
	
	StaticText mLabel;
	TextField mTextField = new TextField();
	
	public void setSize(int width, int height)
	{
		// The field takes what remains after the label, a one-pixel gap and both side margins; for
		// example, width 200 with a 40-wide label gives 200-40-1-10 = 149.
		mTextField.setWidth(width - mLabel.getWidth() - 1 - 2 * kHMargin);
		super.setSize(width, height);
	}
	
	public void clear(Pen pen) 
	{
	   pen.setColor(mStyle.getColor(32));
	   pen.fillRoundRect(getBounds(), 8, 8);
   }
	
	LookupView()
	{
		mTextField.setInputFilter(TextInputFilter.newLengthFilter(kLookUpMaxChars));
		addChild(mTextField);
		mTextField.show();

		mLabel = new StaticText(Telephone.sMe.getString(252), Font.findSystemFont());
		addChild(mLabel);
		mLabel.setStyleColor(6, mStyle.getLabelColor(true, false));
		mLabel.setBackgroundColor(mStyle.getColor(32));
		mLabel.setLeft(kHMargin);
		mLabel.setTop(kVMargin);
		mLabel.show();
		
		Layout.positionToRight(mTextField, mLabel, 1);
		setFocusedChild(mTextField);
	}
}
