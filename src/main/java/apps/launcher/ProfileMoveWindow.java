/*
 * Shows a dialog listing the gallery's profiles so the user can reorder them. Choosing a row
 * toggles move mode. While it is on, ProfilesListView turns highlight moves into ProfileGallery
 * swaps and calls initListView to rebuild the rows. ProfilesListView also reads this window's
 * icons and mMoveMode directly when drawing. Every hide, including the idle auto-hide, reports
 * back through the parent's doneMovingProfiles.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.Bitmap;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Rect;
import danger.ui.Screen;

//-----------------------------------------------------------------------------------------------
class ProfileMoveWindow extends DialogWindow implements LauncherResources, ResourceIDs 
{
	static final int kRoundRectCorner = 5;
	
	static final int					kEvent_SelectProfile	= 1100;
	
	ProfileEditWindow	mParent;
	ProfilesListView	mListView;
	/**
	 * Read by ProfilesListView to decide whether highlight moves reorder the gallery and whether
	 * the arrow is drawn; show and the constructor reset it to false.
	 */
	boolean				mMoveMode;

	/**
	 * Five volume-level icons, filled from index 0 upward; ProfilesListView picks an index in
	 * proportion to a profile's volume.
	 */
	Bitmap []		mSpeakerIcons;
	Bitmap			mIconMute;
	Bitmap			mIconBuzz;
	Bitmap			mIconArrow;
	
	protected void autoHide()
	{
		this.hide();
	}
	
	public void show()
	{
		mMoveMode = false;
		super.show();
	}

	public void hide()
	{
		super.hide();
		mParent.doneMovingProfiles();
	}
	
    final void layout()
    {
		Font.findBoldSystemFont();
		int h = 12;
		Rect r;
		int numP = ProfileGallery.getSize();
    	
		this.setBackgroundColor( mStyle.getBackgroundColor( false ) );
		
    	// Height grows 12 pixels per gallery entry plus 33, e.g. 5 profiles give 93; the next
    	// lines center the dialog and rest its bottom on the screen's bottom edge.
    	this.setSize( 170, h * numP + 33 );
    	this.centerHorizontal();
		this.setTop(Screen.getHeight() - this.getHeight());
 		
 		r = this.getContentRect();

		mListView = new ProfilesListView(this);
		addChild( mListView );
		mListView.setHasBorder( false );
		mListView.setPosition( r.left + 1, r.top + 1 );
		mListView.setWidth( r.right - r.left - 2 );
		mListView.setHeight( r.bottom - r.top );
		mListView.snapHeight();
		mListView.show();
        
       	setFocusedChild( mListView );

		this.initListView();
	}
	
	void initListView()
	{
		// The selection index is read before the items are cleared so it can be restored after the
		// rebuild; negative values are not restored.
		int pVal = mListView.getValue();

		mListView.removeAllItems();
		
		int count = ProfileGallery.getSize();
		for (int i=0; i<count; i++)
		{
			Profile profile = ProfileGallery.get(i);
			if (profile != null)
			{
				// The Profile rides as the event argument; drawListItem casts it back to draw the
				// row.
				mListView.addItem( profile.getName(), this, kEvent_SelectProfile, 0, profile );
			}
		}
		if (pVal >= 0)
			mListView.setSelection(pVal);
		this.invalidate();
	}
	
    public ProfileMoveWindow(ProfileEditWindow parent)
    {
    	super( Launcher.sMe.getString( 83 ), null /* ok */, 0, false /* no cancel */ );

		mParent = parent;

		mSpeakerIcons = new Bitmap[ 5 ];
		mSpeakerIcons[ 0 ] = ResourceDatabase.getSysBitmap( -1804 );
		mSpeakerIcons[ 1 ] = ResourceDatabase.getSysBitmap( -1803 );
		mSpeakerIcons[ 2 ] = ResourceDatabase.getSysBitmap( -1802 );
		mSpeakerIcons[ 3 ] = ResourceDatabase.getSysBitmap( -1801 );
		mSpeakerIcons[ 4 ] = ResourceDatabase.getSysBitmap( -1800 );
		mIconMute = ResourceDatabase.getSysBitmap( -1805 );
		mIconBuzz = ResourceDatabase.getSysBitmap( -1806 );
		mIconArrow = ResourceDatabase.getSysBitmap( -7251 );

		this.autoHideIfIdle( true );
		
    	this.layout();
    	mMoveMode = false;
	}
	
	
	public boolean receiveEvent(Event ev) {
        switch (ev.type) {
            case -10: { // control state changed
				if (! super.receiveEvent(ev)) {
					switch (ev.what) {
						case -3: { // widget fire
							hide();
							break;
						}
						default: return false;
					}
				}
				break;
			}
			case kEvent_SelectProfile: {
				// Each selection flips move mode; invalidating redraws the highlighted row with or
				// without its arrow.
				mMoveMode = ! mMoveMode;
				invalidate();
				break;
			}
            default:
                return super.receiveEvent(ev);
        }

		return true;
	}

}
