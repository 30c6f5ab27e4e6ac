/*
 * Builds a dialog with a wrapped description and a 200-pixel progress bar below it, placed under
 * the title bar. The bar's range is 0 to 60000. Nothing here advances the bar; its value can be
 * set through the package-visible field.
 */
package apps.im;

import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;

public class TooManyMessagesWindow extends DialogWindow implements IMResources
{
	StaticTextBox mDescription;
	ProgressBar mProgressBar;

	public TooManyMessagesWindow(IM app)
	{
		super(false);
		setTitle(app.getString(208));
		mDescription = new StaticTextBox();
		mDescription.setAutoResize(true);
		mDescription.setHasBorder(false);
		mDescription.setPosition(0,0);
		mDescription.setWidth(200);
		mDescription.setText(app.getString(209));
		addChild(mDescription);
		mDescription.show();
		mProgressBar = new ProgressBar(0,0,60000);
		Layout.positionBelow(mProgressBar, mDescription, 6);
		mProgressBar.setWidth(200);
		Layout.centerHorizontal(mProgressBar);
		addChild(mProgressBar);
		mProgressBar.show();
		snapToChildren(5, 5, 5, 5);
		centerUnderTitleBar();
	}
}
