/*
 * Builds one account row: an icon label showing the profile's display string, an edit button, an
 * optional status tag, a bold caption and a signature editor capped at 320 characters. The
 * constructor only stores the profile, so Init must run next; it reads mProfile and takes its
 * width from the parent AccountsView. SaveSignature writes edited text back to the profile and
 * commits it through ProfileTransaction only when the text differs from the last saved copy.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.system.Strings;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.IconLabel;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.View;
import danger.util.TextInputFilter;

class AccountView extends IconLabel
implements EmailResources, SystemStrings, AppResources
{
	/**
	 * The caption goes just below the status tag when one exists, otherwise at the fixed spot
	 * (5,18); the signature editor is then stacked under the caption.
	 */
	void	Init( AccountsView parent )
	{
		setWidth( parent.getContentWidth() );
		setAutoResize( true );
		// The button posts kCmd_EditEntry with data 0 and this row's profile to the parent's
		// window, so the editor opens as an edit, unlike the data 1 that MakeNewAccount sends.
		addButton( Strings.get( -9072 ) ).setEvent( parent.getWindow(), AccountsWindow.kCmd_EditEntry, 0, mProfile );
		View tag = AddVerifyTag();

		StaticText left = new StaticText( Email.GetInstance().getString( 182 ) );
		left.setLeft( 5 );

		if( tag!=null )
			Layout.positionBelow( left, tag, 2 );
		else
			left.setPosition( 5, 18 );

		left.setFont( Font.findBoldSystemFont() );
		left.setBackgroundColor( mStyle.getColor( 28 ) );
		addChild( left );
		left.show();

		mSignature = new EditText();
		mSignature.setInputFilter( TextInputFilter.newLengthFilter( 320 ) );
		// Width leaves 5 pixels on each side, matching the caption's left of 5.
		mSignature.setSize( getWidth()-10 , 10 );
		Layout.positionBelow( mSignature, left, 5, 2 );
		mSignature.setAutoResize( true );
		addChild( mSignature );
		// mSavedSig is the baseline that SaveSignature compares against.
		mSavedSig = mProfile.GetSignature();
		mSignature.setText( mSavedSig );
		mSignature.setAutoText( true );
		mSignature.show();

		show();
	}

	/**
	 * Returns the tag view so Init can place the caption under it, or null for slot 0 and for
	 * profiles that are neither verifying nor invalid; verifying wins when both hold.
	 */
	private final View AddVerifyTag()
	{
		Font font = Font.findItalicSystemFont();

		// don't need the tag for the default account
		if ( mProfile.GetSlot() == 0 )
			return null;

		StaticText tag;
		ImageView icon;
		if ( mProfile.IsVerifying() )
		{
			tag = new StaticText( Email.GetInstance().getString( 216 ) );
			icon = new ImageView( Email.GetInstance().getBitmap( 16 ) );
		}
		else if ( ! mProfile.IsValid() && mProfile.GetSlot()!=0 )
		{
			tag = new StaticText( Email.GetInstance().getString( 217 ) );
			icon = new ImageView( Email.GetInstance().getBitmap( 19 ) );
		}
		else
			return null;	// no tag

		icon.setPosition( 23, 20 );
		addChild( icon );
		icon.show();

		tag.setFont( font );
		Layout.positionToRight( tag, icon, 18, 3 );
		tag.setBackgroundColor( mStyle.getColor( 28 ) );
		addChild( tag );
		tag.show();

		return tag;
	}

	final MailProfile	GetProfile()
	{
		return mProfile;
	}

	final void		SaveSignature()
	{
		// Unchanged text returns early, so no transaction is written.
		if ( mSavedSig.equals( mSignature.getString() ) )
			return;

		mSavedSig = mSignature.getString();
		mProfile.SetSignature( mSavedSig );
		ProfileTransaction.Edit( mProfile, mProfile.GetSlot() );
	}

	/**
	 * Sets only the icon, the label text and mProfile; layout happens in Init.
	 */
	AccountView( MailProfile profile )
	{
		super( Email.GetInstance().getBitmap( -1005 ), profile.GetDisplayString() );
		setIconVerticalAlignment( 1 );
		mProfile = profile;
	}

	MailProfile mProfile;
	EditText mSignature;
	String mSavedSig;
	//	mEmpty is true if this profile has just been instantiated without any data
	boolean mEmpty;
}
