package apps.telephone;

import danger.ui.Bitmap;

/**
 * This button shows either an end-call image and label for hanging up,
 * or a redial image and label for dialing.
 */
class EndRedialButton extends MultiModeButton implements Resources
{
    /**
     * Index 0 is end mode and index 1 is redial mode, matching SetMode(0) and SetMode(1). Both
     * arrays must keep this order.
     */
    static final Bitmap[] sBitmaps =
    {
        PhoneBitmaps.Get(71),
        PhoneBitmaps.Get(73)
    };

    static final String[] sStrings =
    {
        Telephone.sMe.getString(88),
        Telephone.sMe.getString(85)
    };
    
    void SetEndMode()
    {
        SetMode(0);
    }
    
    void SetRedialMode()
    {
        SetMode(1);
    }
    
    EndRedialButton()
    {
        super(sBitmaps, sStrings);
    }
}
