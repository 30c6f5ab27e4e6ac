package danger.util;

import danger.ui.Font;

/**
 * Breaks a text into lines that fit a width in a font: a line ends after a newline, or after the
 * last space that lets it fit (the spaces after it stay on the line); a word wider than the whole
 * width is cut where it stops fitting.
 */
public class LineBreaker {
    String mText;
    Font mFont;
    int mWidth;

    public LineBreaker(String text, Font font, int width) {
	mText = text == null ? "" : text;
	mFont = font;
	mWidth = width;
    }

    public void setText(String text) {
	mText = text == null ? "" : text;
    }

    /** The end (exclusive) of the line that starts at start. */
    public int nextLineBreak(int start) {
	return nextLineBreak(start, 0);
    }

    /** The end (exclusive) of the line that starts at start, indent pixels in from the left. */
    public int nextLineBreak(int start, int indent) {
	int n = mText.length();
	if (start >= n) {
	    return n;
	}
	int avail = mWidth - indent;
	int w = 0;
	int lastBreak = -1;
	int i = start;
	for (; i < n; i++) {
	    char c = mText.charAt(i);
	    if (c == '\n') {
		return i + 1;
	    }
	    if (c == ' ') {
		lastBreak = i;
		w += mFont.charWidth(c);
		continue;
	    }
	    w += mFont.charWidth(c);
	    if (w > avail) {
		break;
	    }
	}
	if (i == n) {
	    return n;
	}
	if (lastBreak >= start) {
	    i = lastBreak;
	} else if (i == start) {
	    i++;
	    return i;
	} else {
	    return i;
	}
	while (i < n && mText.charAt(i) == ' ') {
	    i++;
	}
	return i;
    }
}
