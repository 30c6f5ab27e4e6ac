package apps.contacts;

import danger.ui.Container;
import danger.ui.Font;
import danger.ui.StaticText;

/**
  Header row for the category list, with an optional left and right label. */

class CategoryEditorHeader extends Container implements Resources {

    /**
     * Labels line up with CategoryListView's columns: the left one starts 2 pixels after
     * kCategoryColumn, and the right one ends 2 pixels after kCountColumn. A null text omits that
     * label. The height is one bold line plus 2 pixels.
     */
    CategoryEditorHeader(String leftText, String rightText) {
        Font f = Contacts.mBoldFont;
        
        //  Set background color
        setBackgroundColor(mStyle.getColor(28));

        // left label
        if (leftText != null) {
            StaticText st;
            
            //  Create left label
            st = new StaticText(leftText);
            st.setBackgroundColor(mStyle.getColor(28));
            st.setFont(f);
            st.setPosition(CategoryListView.kCategoryColumn + 2, 1);
            addChild(st);
            st.show();
        }
            
        // right label
        if (rightText != null) {
            StaticText st; 

            //  Create stats label
            st = new StaticText(rightText);
            st.setBackgroundColor(mStyle.getColor(28));
            st.setFont(f);
            // assuming right justified.
            st.setTop(1);
            st.setRight(CategoryListView.kCountColumn + 2);
            addChild(st);
            st.show();
        }
        
        setHeight(f.getAscent() + f.getDescent() + 2);
        
    }    

    
}
//-------------------------------------------------------------
