/*
 * Checks that the sign-on window's two labels, found among its children by strings 131 and 132,
 * are each less than two text lines high.
 */
package apps.im;

import static org.junit.Assert.*;

import danger.ui.Font;
import danger.ui.StaticTextBox;
import danger.ui.View;

import org.junit.Test;

/** The sign-on window's labels, boxes sized to their text, each take one line. */
public class IMSignOnLabelTest {

    @Test
    public void screenNameLabelOnOneLine() throws Exception {
	IM im = IMSim.front();
	Font f = Font.findSystemFont();
	int labels = 0;
	for (int i = 0; i < IM.mLogonWindow.childCount(); i++) {
	    View v = IM.mLogonWindow.getChildAt(i);
	    if (v instanceof StaticTextBox && (im.getString(131).equals(v.getText()) || im.getString(132).equals(v.getText()))) {
		labels++;
		// A line is ascent plus descent plus one, so ascent 10 and descent 3 give 14 and a label
		// must stay under 28.
		assertTrue(v.getText(), v.getHeight() < 2 * (f.getAscent() + f.getDescent() + 1));
	    }
	}
	assertEquals(2, labels);
    }
}
