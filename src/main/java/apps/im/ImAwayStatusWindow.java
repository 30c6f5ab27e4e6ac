/*
 * A dialog that shows the away message as static text under the kStr_ImAwaySendDetails
 * description, with one button titled from kStr_ImBack. The button's event and the window's back
 * event are built from the same arguments, null, 32, 0, 44 and null.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.StaticTextBox;

public class ImAwayStatusWindow extends DialogWindow implements IMResources, IMCommands
{
	Button mButton;
	StaticTextBox mDescription;
	StaticTextBox mImAwayMessage;

    public void SetImAwayMessage( String newMessage )
    {
        mImAwayMessage.clear();
        mImAwayMessage.setText( newMessage );
	}

	public ImAwayStatusWindow( IM im )
	{
		super( false );
		setTitle( im.getString( kStr_ImAway ) );
        mDescription = new StaticTextBox();
        mDescription.setAutoResize( true );
        mDescription.setHasBorder( false );
        mDescription.setPosition( 0, 0 );
        mDescription.setWidth( 200 );
        mDescription.setText( im.getString( kStr_ImAwaySendDetails ) );
        addChild( mDescription );
        mDescription.show();

        mImAwayMessage = new StaticTextBox();
        mImAwayMessage.setWidth( 200 );
        mImAwayMessage.setHeight( 32 );
        Layout.positionBelow( mImAwayMessage, mDescription, 10 );
        mImAwayMessage.show();
        addChild( mImAwayMessage );

        mButton = Button.makeDoneButton( null, 32 );
        mButton.setTitle( im.getString( kStr_ImBack ) );
        mButton.setEvent( null, 32, 0, 44, null );
        Layout.positionBelow( mButton, mImAwayMessage, 5 );
		// The width is set before setRight, so the button's right edge lands at 200 with its final
		// 70 width.
		mButton.setWidth( 70 );
		mButton.setRight( 200 );
        mButton.show();
        addChild( mButton );

		// Set the back event for its window
		setBackEvent( new Event( null, 32, 0, 44, null ) );
		// Focus goes to the button, the only control in this dialog that is not static text.
		setFocusedChild( mButton );

		snapToChildren( 5, 5, 5, 5 );
		centerUnderTitleBar();
	}

}
