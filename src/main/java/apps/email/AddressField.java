/*
 * Adds a contacts-backed type-ahead field for one email address that keeps a Recipient in step
 * with the typed text. Every insert and key-down resets the recipient's name and copies in the
 * current text. Comma, space and semicolon are not inserted; on key-up they accept the completion
 * menu and post the add command. Losing focus while empty posts the delete command. Both commands
 * are set by the owner, and 0 disables them.
 */
package apps.email;

import danger.app.Event;
import danger.ui.TypeAheadTextField;
import danger.util.TextInputFilter;

public class AddressField extends TypeAheadTextField
{
	public final boolean	receiveEvent( Event event )
	{
		switch( event.type )
		{
			case kCmd_UpdateAddress:
				// A Recipient argument replaces the text with its address and copies all its
				// fields, name included, into mAddress.
				SetAddress( (Recipient)event.argument );
				return true;
		}

		return super.receiveEvent( event );
	}

	public final boolean	eventShortcut( char c )
	{
		Event event = null;
		switch( c )
		{
		case '\r':
			// Return posts the add command only when text exists and a command is set; otherwise
			// it falls through to the default shortcut handling.
			if ( numChars()>0 && mAddCommand!=0 )
				event = new Event( getParent(), mAddCommand, 0, 0, this );
			break;
		}

		if( event != null )
		{
			sendEventToWindow( event );
			return true;
		}

		return super.eventShortcut( c );
	}

	public final void		insert( String str )
	{
		super.insert( str );
		SetAddress( getString() );
	}

	public final boolean eventKeyDown( char c, danger.app.Event event )
	{
		// Separators are swallowed on key-down so they never enter the text; eventKeyUp acts on
		// them.
		if( c==',' || c==' ' || c==';' )
			return true;

		boolean rval = super.eventKeyDown( c, event );
		SetAddress( getString() );

		return rval;
	}

	public final boolean eventKeyUp( char c, danger.app.Event event )
	{
		if( c==',' || c==' ' || c==';' )
		{
			// complete the address now
			mMenu.select();
			// and send another command to add the field
			if ( numChars()>0 && mAddCommand!=0 )
				sendEventToWindow( new Event( getParent(), mAddCommand ) );
			return true;
		}
		return super.eventKeyUp( c, event );
	}

	public final void	loseFocus()
	{
		// The guard keeps a repeated loseFocus from posting the delete command twice.
		if ( ! isFocused() )
			return;
		super.loseFocus();
		if ( numChars()==0 && mDeleteCommand!=0 )
			sendEventToWindow( new Event( getParent(), mDeleteCommand, 0, 0, this ) );
	}

	final void	 SetAddress( Recipient address_holder )
	{
		setText( address_holder.GetAddress() );
		mAddress.Clone( address_holder );
	}

	/**
	 * Typed text drops any name picked from contacts, leaving only the raw address.
	 */
	final void	SetAddress( String str )
	{
		mAddress.SetName( "" );
		mAddress.SetAddress( str );
	}

	final Recipient GetAddress()
	{
		return mAddress;
	}

	public final void	SetAddCommand( int command )
	{
		mAddCommand = command;
	}

	public final void	SetDeleteCommand( int command )
	{
		mDeleteCommand = command;
	}

	private final void		clearCommands()
	{
		mAddCommand = 0;
		mDeleteCommand = 0;
	}

	public AddressField()
	{
		this( new ContactsFinder() );
	}

	public AddressField( ContactsFinder finder )
	{
		super( finder );

		// Setup the command codes to a known state
		clearCommands();

		// Save off the finder...
		mFinder = finder;

		// Setup the UI parameters
		setAutoText( false );
		// Completion starts after two typed characters.
		setNumCharsNeededForCompletion( 2 );

		// Set the callback to this object...
		mFinder.mListener = this;

		// New empty address
		mAddress = new Recipient();
		setInputFilter( TextInputFilter.newEmailAddressFilter() );
	}

	Recipient		mAddress;
	protected ContactsFinder mFinder;

	static final int		kCmd_UpdateAddress			= 1;
	private int	mAddCommand;
	private int	mDeleteCommand;
}
