/*
 * A dialog showing a description and a ProgressBar built as (0, 0, desiredProgress), placed 6
 * pixels below the text, 200 wide and centered horizontally.
 */
package apps.im;

import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;

public class LoadingBuddiesWindow extends DialogWindow implements IMResources
{
	ProgressBar mProgressBar;
	StaticTextBox mDescription;

	public LoadingBuddiesWindow (IM im, int desiredProgress )
	{
		super( false );
		setTitle( im.getString(kStr_LoadingBuddiesTitle ) );
        mDescription = new StaticTextBox();
        mDescription.setAutoResize( true );
        mDescription.setHasBorder( false );
        mDescription.setPosition( 0, 0 );
        mDescription.setWidth( 200 );
        mDescription.setText( im.getString( kStr_LoadingBuddiesMessage ) );
        addChild( mDescription );
        mDescription.show();

		mProgressBar = new ProgressBar( 0, 0, desiredProgress );
		Layout.positionBelow( mProgressBar, mDescription, 6 );
		mProgressBar.setWidth( 200 );
        // The bar is centered after its 200 width is set.
        Layout.centerHorizontal( mProgressBar );
		addChild( mProgressBar );
		mProgressBar.show();

		snapToChildren( 5, 5, 5, 5 );
		centerUnderTitleBar();
	}
}
