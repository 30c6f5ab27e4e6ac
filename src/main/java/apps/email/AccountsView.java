/*
 * Holds a scrolling list with one AccountView row per non-null MailPrefs profile slot. When more
 * than one profile exists, a primary-account popup and an explanatory text are laid out above the
 * rows. MakeNewAccount and both DeleteEntry methods change MailPrefs and the child views together.
 * SaveSignatures and SavePrimaryAccount push the rows' and the popup's state back into the
 * profiles and prefs. AccountsWindow rebuilds the list by removing all children and calling Init
 * again.
 */
package apps.email;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;

class AccountsView extends ScrollView
implements EmailResources, EmailCommands
{
	/**
	 * Appends children without clearing any; AccountsWindow.Refresh removes all children before
	 * calling it.
	 */
	void	Init()
	{
		// Add slots for accounts
		int max_profiles = MailPrefs.MaxProfiles();
		boolean show_primary = true;

		setHasScrollbar( true );
		mPrimaryMenu = null;


		// With two or more profiles the popup section is built and show_primary turns false, so
		// the slot 0 row is stacked below the info text instead of being pinned at the origin.
		if( MailPrefs.NumProfiles()>1 )
		{
			// Primary Account
			StaticText left = new StaticText( Email.GetInstance().getString( 250 ), Font.findBoldSystemFont() );
			left.setPosition( 2, 3 );
			addChild( left );
			mPrimaryMenu = new PopupMenu( "Primary Account" );
			mPrimaryMenu.setValue( 0 );

			int num_profiles = 0;

			// fill in any saved account slots
			max_profiles = MailPrefs.MaxProfiles();
			for( int i=0; i<max_profiles; ++i )
			{
				MailProfile profile = MailPrefs.GetProfile( i );
				if( profile != null )
				{
					// Each item carries its profile as the event argument; SavePrimaryAccount
					// reads it back to learn the chosen slot.
					mPrimaryMenu.addItem( profile.GetAddressDisplayString(), 0, 0, profile, this );
					// The menu value is the item position among non-null profiles, not the slot:
					// with slots 0 and 2 filled and default slot 2, the value becomes 1.
					if ( (MailPrefs.GetDefaultAccountSlot()) == profile.GetSlot() )
						mPrimaryMenu.setValue( num_profiles );

					num_profiles++;
				}
			}

			Layout.positionToRight( mPrimaryMenu, left, 2 );
			// Stretches the popup to end 5 pixels short of the content width.
			mPrimaryMenu.setWidth( getContentWidth()-mPrimaryMenu.getLeft()-5 );
			addChild( mPrimaryMenu );
			mPrimaryMenu.show();

			left.show();

			StaticTextBox info = new StaticTextBox();
			Layout.positionBelow( info, mPrimaryMenu, 5 );
			info.setLeft(5);
			info.setHasBorder( false );
			info.setWidth( getContentWidth() - 10 );
			info.setAutoResize( true );
			info.setText( Email.GetInstance().getString( 237 ) );
			addChild( info );
			info.show();
			show_primary = false;
		}

		// fill in any saved account slots
		for( int i=0; i<max_profiles; ++i )
		{
			MailProfile profile = MailPrefs.GetProfile( i );
			if( profile != null )
			{
				AccountView v = new AccountView( profile );
				if( i==0 && show_primary )
				{
					v.Init( this );
					v.setPosition( 0, 0 );
				}
				else
				{
					// we dont know this view's height until after Init is called, so position it afterwards
					v.Init( this );
					Layout.positionBelow( v, getBottomChild(), 2 );
				}
				addChild( v );
				v.show();

				// Slot 0's row takes focus when it exists.
				if( i==0 )
					setFocusedChild( v );
			}
		}
	}

	/**
	 * Counts only AccountView rows, skipping the caption, popup and info text; AccountsWindow
	 * compares this with MaxProfiles to enable the new-account item.
	 */
	final int	NumProfiles()
	{
		int num = 0;

		// count the account views
		int childcount = childCount();
		for( int i=0; i<childcount; ++i )
			if( getChildAt(i) instanceof AccountView )
				num++;

		return num;
	}

	/**
	 * Uses the lowest empty slot; with a maximum of 3 and slots 0 and 1 filled, it picks 2. When
	 * every slot is full it returns without doing anything.
	 */
	final void	MakeNewAccount()
	{
		// find the first open slot
		int i=0;
		int max_profiles = MailPrefs.MaxProfiles();
		for( ; i<max_profiles; ++i )
		{
			if( MailPrefs.GetProfile(i) == null )
				break;
		}

		// bail if there are no room for new profiles
		if( i==MailPrefs.MaxProfiles() )
			return;

		MailProfile profile = new MailProfile();
		profile.SetSlot(i);
		AccountView v = new AccountView( profile );

		v.Init( this );
		v.mEmpty = true;
		Layout.positionBelow( v, getBottomChild(), 2 );

		addChild( v );
		setFocusedChild( v );

		// use setprofile so it doesn't prompt to save
		MailPrefs.SetProfile( profile, i, false );
		// Data 1 tells AccountsWindow to open the profile editor as a new account; mEmpty marks
		// the row as holding no data yet.
		sendEventToWindow( new Event( getWindow(), AccountsWindow.kCmd_EditEntry, 0, 1, profile ) );
	}

	/**
	 * Finds the prefs slot by matching profile slot numbers and clears it with the prompt flag
	 * true. It then posts event 27, which AccountsWindow handles by rebuilding the whole list.
	 */
	final void	DeleteEntry( AccountView entry )
	{
		// delete the prefs slot for this account
		int max_profiles = MailPrefs.MaxProfiles();
		for( int i=0; i<max_profiles; ++i )
		{
			MailProfile profile = MailPrefs.GetProfile( i );
			if( profile != null )
			{
				if ( profile.GetSlot() == entry.GetProfile().GetSlot() )
				{
					MailPrefs.SetProfile( null, i, true );
					break;
				}
			}
		}

		removeChild( entry );
		sendEventToWindow( new Event( getWindow(), 27 ) );
	}

	/**
	 * Removes only the row view and leaves MailPrefs untouched; AccountsWindow uses it for
	 * kCmd_RemoveEmpty.
	 */
	final void	DeleteEntry( int slot )
	{
		// find the view for this slot
		int childcount = childCount();
		for( int i=0; i<childcount; ++i )
		{
			View v = getChildAt(i);
			if( v instanceof AccountView )
			{
				AccountView av = (AccountView)v;
				av = (AccountView)getChildAt(i);
				if ( av.mProfile.GetSlot() == slot )
				{
					removeChild( av );
					break;
				}
			}
		}
	}

	final void	SaveSignatures()
	{
		// save the signature of every account view
		int childcount = childCount();
		for( int i=0; i<childcount; ++i )
		{
			View v = getChildAt(i);
			if( v instanceof AccountView )
			{
				AccountView av = (AccountView)v;
				av.SaveSignature();
			}
		}
	}

	/**
	 * Without the popup (fewer than two profiles at Init), the default reverts to slot 0;
	 * otherwise it becomes the slot of the selected item's profile.
	 */
	final void	SavePrimaryAccount()
	{
		if ( mPrimaryMenu == null )
		{
			MailPrefs.SetDefaultAccountSlot( 0, true );
		}
		else
		{
			int value = mPrimaryMenu.getValue();
			Object arg = mPrimaryMenu.getItem( value ).getEvent().argument;
			MailProfile profile = (MailProfile)arg;
			MailPrefs.SetDefaultAccountSlot( profile.GetSlot(), true );
		}
	}

	PopupMenu mPrimaryMenu;
	int mNumProfiles;
}
