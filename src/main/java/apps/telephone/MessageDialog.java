package apps.telephone;

import danger.ui.DialogWindow;
import danger.ui.StaticTextBox;

/**
 * A dialog that shows the result of a service code (or a debug notice): a title, which may be
 * empty, a message and an OK button that closes it.
 */
class MessageDialog extends DialogWindow implements Resources
{
	static final int kTextWidth = 200;

	MessageDialog(String title, String message)
	{
		super(title);
		StaticTextBox text = new StaticTextBox(message == null ? "" : message);
		addChild(text);
		text.setWidth(kTextWidth);
		text.show();
		addBottomFrameButton(Telephone.sMe.getString(-9170), 0, 0, null, 1);
		setContentSize(kTextWidth + 10, text.getHeight() + 10);
		text.setPosition(getContentRect().left + 5, getContentRect().top + 5);
	}
}
