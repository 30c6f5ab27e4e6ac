/*
 * Shows a background bitmap with an editable text field laid over it and keeps that field within a
 * set number of lines through an input filter. The control takes the bitmap's size, and the field
 * is placed relative to the image view's top-left corner. Callers read and write the text through
 * the getter and setter.
 */
package apps.launcher;

import danger.app.ResourceDatabase;
import danger.app.ResourceIDs;
import danger.ui.Bitmap;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.util.TextInputFilter;

class LuggageTagControl extends Control implements ResourceIDs
{	
    static final int kLuggageFieldWidth = 133;    //Pixel width of the text field
    static final int kLuggageFieldHeight = 50;	//Pixel height of the text field

    public void setLuggageTagText(String s)
    {
        mLuggageTagField.setText(s);
    }
    
    public String getLuggageTagText()
    {
        return mLuggageTagField.getString();
    }

    LuggageTagControl(Font font)
    {
        // Luggage tag background bitmap
        Bitmap b = ResourceDatabase.getSysBitmap(-1378);
        ImageView imageView = new ImageView(b);
        setPosition(0,0);
        setSize(b.getWidth(),b.getHeight());
        addChild(imageView);
        imageView.show();
        mLuggageTagField = new EditText("");
        this.addChild(mLuggageTagField);
        mLuggageTagField.setPosition(imageView.getLeft()+39, imageView.getTop()+1);
        mLuggageTagField.setSize(kLuggageFieldWidth,kLuggageFieldHeight+3);
        mLuggageTagField.setInputFilter(new LuggageTagInputFilter(this));
        mLuggageTagField.setFont(font);
        mLuggageTagField.show();
    }

    class LuggageTagInputFilter extends TextInputFilter
    {
        /**
         * Checks the field's current line count before each char. With kLuggageTagMaxLines at 4,
         * any char typed past 4 lines, or a carriage return typed at exactly 4 lines, comes back
         * as the null character instead of c. At 3 lines, a carriage return still passes.
         */
        public char processChar(char c)
        {
            int lines = mEditText.numLines();
            if(lines > kLuggageTagMaxLines || (lines == kLuggageTagMaxLines && c == '\r'))
            {
                return '\0';
            }
            return c;
        }
        
        final LuggageTagControl control;
        LuggageTagInputFilter(LuggageTagControl control)
        {
            this.control = control;
        }
    }
    
    static final int kLuggageTagMaxLines = 4;

    EditText mLuggageTagField;
}
