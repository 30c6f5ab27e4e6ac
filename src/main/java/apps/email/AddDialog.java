/*
 * Asks for a folder name in a dialog with a label, a filtered text field and a Done button. Done
 * and the back key both send kCmd_New, so both trim the name and hide the dialog. Only a non-empty
 * result is forwarded to the owning BrowseWindow as an event of type 1 with data 1 and the name as
 * argument.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;

class AddDialog extends DialogWindow
implements EmailResources, SystemStrings
{
	public boolean	receiveEvent( Event event )
	{
		switch( event.type )
		{
		case kCmd_New:
			{
				// Trim the whitespace before we create the folder
				String name = StringUtils.trimWhitespace( mName.getString() );
				// A name that is blank after trimming sends nothing, but the dialog still closes.
				if( StringUtils.isEmpty( name ) == false )
					sendEventToWindow( new Event( mBrowser, 1, 0, 1, name ) );
				hide();
			}
			return true;
		}
		return super.receiveEvent( event );
	}

	AddDialog( String title, BrowseWindow browser )
	{
		super( title, null );

		Rect r = getContentRect();

		mBrowser = browser;

		StaticText l = new StaticText( Email.GetInstance().getString( 62 ) );
		l.setPosition( r.left+6, r.top+4 );
		l.setFont( Font.findBoldSystemFont() );
		addChild( l );
		l.show();

		mName = new TextField( true, true );
		mName.setInputFilter( new FolderNameFilter() );
		Layout.alignTop( mName, l );
		// Placed to the right of the label and raised 3 pixels above the label's top.
		Layout.positionToRight( mName, l, l.getTop()-3, 2 );
		mName.setWidth( getWidth() - mName.getLeft() - 5 );
		addChild( mName );
		mName.show();
		setFocusedChild( mName );

		mButton = Button.makeDoneButton( this, kCmd_New );
		Layout.alignRight( mButton, mName );
		Layout.positionBelow( mButton, mName, 2 );
		addChild( mButton );
		mButton.show();

		// Back triggers the same path as Done, so leaving the dialog also submits a non-empty
		// name.
		setBackEvent( new Event( this, kCmd_New, 0, 0, null ) );
		snapToChildren( 5, 5, 5, 5 );
		centerOnScreen();
	}

	BrowseWindow mBrowser;
	TextField mName;
	Button mButton;
	static final int kCmd_New				= 1;
	static final int kCmd_Edit				= 2;
}
