package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.StandardAlertWindow;
import danger.ui.View;

//--------------------------------------------------------------------------------
/**	AccountsWindow displays the info about Saved Mail Accounts

*/
//--------------------------------------------------------------------------------
public class AccountsWindow extends ScreenWindow
implements EmailResources, EmailCommands, SystemStrings, AppResources
{
	static final int	kCmd_AddEntry			= 1;
	static final int	kCmd_EditEntry			= 2;
	static final int	kCmd_DeleteEntry		= 3;
	static final int	kCmd_RemoveEmpty		= 4;

	static final int	kMenu_Done					= 0;
	static final int	kMenu_____Divider1			= 1;
	static final int	kMenu_NewAccount			= 2;
	static final int	kMenu_DiscardAccount		= 3;
	static final int	kMenu_____Divider2			= 4;
	static final int	kMenu_Cancel				= 5;

	public final void	adjustActionMenuState()
	{
		Menu menu = getActionMenu();
		int slot = -1;

		View focus = mView.getFocusedChild();
		int index = mView.getChildIndex( focus );
		int max_index = mView.childCount();
		if( focus instanceof AccountView )
		{
			slot = ( (AccountView)focus ).GetProfile().GetSlot();
		}

		MenuItem item = menu.getItem( kMenu_NewAccount );

		// enable new if there are open prefs slots
		if( mView.NumProfiles()==MailPrefs.MaxProfiles() )
			item.disable();
		else
		{
			item.enable();
			item.setEvent( this, kCmd_AddEntry, 0, null );
		}

		item = menu.getItem( kMenu_DiscardAccount );

		if ( slot<1 )
			item.disable();
		else
		{
			item.enable();
			item.setEvent( this, kCmd_DeleteEntry, 0, focus );
		}
	}

	public boolean	eventWidgetUp( int id, Event event )
	{
		switch( id )
		{
		case -3:
			SaveSettings();
			hide();
			return true;
		default:
			return super.eventWidgetUp( id, event );
		}
	}

	public boolean	receiveEvent( Event event )
	{
		switch( event.type )
		{
		case kCmd_AddEntry:
			mView.MakeNewAccount();
			return true;

		case kCmd_EditEntry:
			{
				mView.SaveSignatures();
				MailProfile profile = (MailProfile)event.argument;
				ProfileEditWindow w = new ProfileEditWindow( profile, event.data==1 );
				w.show();
			}
			return true;

		case kCmd_RemoveEmpty:
			{
				mView.DeleteEntry( event.data );
				return true;
			}

		case kCmd_DeleteEntry:
			{
				if ( event.data == 0 )
				{
					ConfirmAccountDeletion( (AccountView)event.argument );
				}
				else
				{
					mView.DeleteEntry( (AccountView)event.argument );
				}
				return true;
			}

		case 30:
			hide();
			return true;

		case 46:
			SaveSettings();
			hide();
			return true;

		case 44:
			show();
			mView.MakeNewAccount();
			break;

		case 27:
			Refresh();
			return true;

		default:
			break;
		}

		return super.receiveEvent( event );
	}

	private final void	SaveSettings()
	{
		mView.SaveSignatures();
		mView.SavePrimaryAccount();
		Email.GetInstance().GetPrefsWindow().Refresh();

		Email.GetInstance().GetAttachmentLimits().Refresh();
		Email.GetInstance().GetMessageManagement().Refresh();
	}

	public void show()
	{
		Refresh();
		super.show();
	}

	public final void	Refresh()
	{
		mView.removeAllChildren();
		mView.Init();
		invalidate();
	}

	private final void	ConfirmAccountDeletion( AccountView account )
	{
		StandardAlertWindow w = Email.GetInstance().getAlert( 256, this );
		w.setMessageFormatText( account.GetProfile().GetDisplayString() );
		w.setEventForControlWithID( 1, new Event( kCmd_DeleteEntry, 0, 1, account ) );
		w.show();
	}

	public AccountsWindow()
	{
		Menu menu = getActionMenu();

		// Create our window
		// set the title
		setTitle( Email.GetInstance().getString( 181 ) );
		setIcon( Email.GetInstance().getBitmap( -1005 ) );

		// Make a menu
		menu.addItem( Strings.get( -9071 ), 46, 0, null, this ).setShortcut( '\u0002' );
		menu.addDivider();
		menu.addItem( Email.GetInstance().getString( 243 ) ).setShortcut( 'N' );
		menu.addItem( Strings.get( -9061 ) ).setShortcut( (char)8, true );	// mDiscardAccount
		menu.addDivider();
		menu.addItem( Strings.get( -9026 ), 30, 0, null, this ).setShortcut( '.' );

		// Make the guts

		// The list of entries...
		mView = new AccountsView();
		mView.setPosition( 0, 0 );
		mView.setActualSize( getWidth(), getHeight() );
		addChild( mView );

		mView.Init();
		mView.show();
		setFocusedChild( mView );
	}

	AccountsView mView;
}
