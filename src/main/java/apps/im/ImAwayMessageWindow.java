/*
 * A dialog for writing an away message: a description, a text field limited to 900 characters and
 * a button titled from kStr_Set, stacked top to bottom at a width of 200. The button starts
 * disabled, and receiveEvent enables it only while the field holds text.
 */
package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Layout;
import danger.ui.StaticTextBox;
import danger.util.TextInputFilter;

public class ImAwayMessageWindow extends DialogWindow implements IMResources, IMCommands
{
	EditText mImAwayMessage;
	StaticTextBox mDescription;
	Button mButton;
	static final int kMAX_AWAY_MESSAGE_LENGTH = 900;

    public String GetImAwayMessage()
    {
        return mImAwayMessage.getString();
    }

    public void SetImAwayMessage( String newMessage )
    {
        // insert adds newMessage to the field; the button state here follows newMessage's length
        // alone, and receiveEvent re-derives it from the field's character count.
        mImAwayMessage.insert( newMessage );
	    if ( newMessage.length() > 0 )
	    {
	        mButton.enable();
	    }
	    else
	    {
	        mButton.disable();
	    }
	}

	public boolean ValidImAwayMessage()
	{
	    boolean valid = false;
	    // This is the same numChars test that sets the button's state in receiveEvent.
	    if ( mImAwayMessage.numChars() > 0 )
	    {
	    	valid = true;
	   	}
	    return valid;
	}

	// Dealing with events
    public boolean receiveEvent( Event event )
    {
		// Only type -8 is handled here, and every event, that one included, still goes on to
		// DialogWindow.receiveEvent.
		switch ( event.type )
		{
	    	case -8:
	    		// enable the button only while there is some text
	    		if ( mImAwayMessage.numChars() > 0 )
	    		{
		    		mButton.enable();
		   		}
	    		else
	    		{
	    			mButton.disable();
	    		}
	    		break;
	    	default:
	    	break;
		}

		return super.receiveEvent( event );
	}

	public ImAwayMessageWindow( IM im )
	{
		super( "" );
		setTitle( im.getString( kStr_ImAway ) );

        mDescription = new StaticTextBox();
        mDescription.setAutoResize( true );
        mDescription.setHasBorder( false );
        mDescription.setPosition( 0, 0 );
        mDescription.setWidth( 200 );
        mDescription.setText( im.getString( kStr_ImAwayCreateDetails  ) );
        addChild( mDescription );
        mDescription.show();

        mImAwayMessage = new EditText();
        mImAwayMessage.setAutoCap( true );
        mImAwayMessage.setAutoText( true );
        // The length filter caps input at kMAX_AWAY_MESSAGE_LENGTH, 900 characters.
        mImAwayMessage.setInputFilter( TextInputFilter.newLengthFilter( kMAX_AWAY_MESSAGE_LENGTH ) );
        mImAwayMessage.setWidth( 200 );
        mImAwayMessage.setHeight( 32 );
        Layout.positionBelow( mImAwayMessage, mDescription, 10 );
        mImAwayMessage.show();
        addChild( mImAwayMessage );

        mButton = Button.makeDoneButton( null, 45 );
        mButton.setTitle( im.getString( kStr_Set ) );
        mButton.setEvent( null, 32, 45, null );
        Layout.positionBelow( mButton, mImAwayMessage, 5 );
		// A right edge at 200 lines the button up with the 200-wide text boxes above it.
		mButton.setRight( 200 );
		// Disabled at first because the field starts empty, which matches the numChars rule in
		// receiveEvent.
		mButton.disable();
        mButton.show();
        addChild( mButton );

		// Set the back event for its window
		setBackEvent( new Event( null, 32, 0, 45, null ) );
		// Focus starts in the text field rather than on the disabled button.
		setFocusedChild( mImAwayMessage );

		// Called after all three children are added and positioned, so the window is fitted around
		// them before being centered.
		snapToChildren( 5, 5, 5, 5 );
		centerUnderTitleBar();
	}

}
