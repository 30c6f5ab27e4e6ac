/*
 * Base for form elements that have a page bounding box and an owning form ID. Each instance
 * registers itself with the page chunk when constructed and can later look up its form by that ID.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import danger.ui.Rect;

import java.io.IOException;

public abstract class FormLayoutableSubChunk extends FormSubChunk
{
    protected int left, top, right, bottom;
    protected int formID;         // the ID of the form this element belongs to

    public int   getLeft()     {return left;}
    public int   getRight()    {return right;}
    public int   getTop()      {return top;}
    public int   getBottom()   {return bottom;}
    
    protected boolean isVisible(int x, int y,Rect theRect)
    {
        if (!theRect.intersects(x + left, y + top, x + right, y + bottom)) {
            return false;
        }
        return true;
    }
    
    /**
     * Checks one edge against a bound. With isCorrelatedWithTop, the element is hidden when y+top
     * lies past theTopOrBottom; for example, y=100, top=20 and a bound of 110 give 120 > 110, so
     * it returns false. Otherwise it is hidden when y+bottom is less than the bound.
     */
    protected boolean IsVisible(int x, int y, boolean isCorrelatedWithTop, int theTopOrBottom)
    {
        if (isCorrelatedWithTop) {
            if (y + top > theTopOrBottom) {
                return false;
            }
        }
        else {
            if (y + bottom < theTopOrBottom) {
                return false;
            }
        }
        return true;
    }

    public boolean acceptFocus()
    {
        return true;
    }
    
    public int  getFormId()
    {
        return formID;
    }
    
    /**
     * Returns whatever the page chunk finds for formID, so it depends on the form having been
     * added there; FormChunk's constructor does that.
     */
    protected FormChunk getForm()
    {
        return Chunk.getPageChunk().findFormByID(formID);
    }
    
    public  FormLayoutableSubChunk(CacheEntry theEntry) throws IOException
    {
        super(theEntry);
        
        Chunk.getPageChunk().addFormElement(this);
    }

}
