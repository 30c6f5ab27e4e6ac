/*
 * A button that paints one of three bitmaps, the disabled one when disabled and otherwise the
 * focused or normal one, and sizes itself to the normal bitmap.
 */
package apps.im;

import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Pen;

class IconButton extends Button implements IMResources
{

	Bitmap mBitmap, mFocusedBitmap, mDisabledBitmap;

    public void calcSize()
    {
        // With no normal bitmap, the size is left as the Button superclass set it.
        if ( mBitmap != null )
        {
		  	setSize( mBitmap.getWidth(), mBitmap.getHeight() );
		}
	}

	public IconButton( Bitmap m, Bitmap f, Bitmap d )
	{
		super( "" );
		mBitmap = m;
		mFocusedBitmap = f;
		mDisabledBitmap = d;
		calcSize();
	}

    public void paint( Pen p )
    {
	    if ( isEnabled() )
	    {
		    if ( isFocused() )
		    {
		    	p.drawBitmap( 0, 0, mFocusedBitmap );
		   	}
		    else
		    {
		    	p.drawBitmap( 0, 0, mBitmap );
		   	}
		}
		else
		{
			p.drawBitmap( 0, 0, mDisabledBitmap );
		}
	}

}
