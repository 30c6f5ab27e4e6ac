package danger.ui;

import danger.app.Event;
import danger.app.ResourceDatabase;
import danger.util.Pasteboard;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;
import danger.util.TextInputFilter;

import java.util.Vector;

/**
 * Text the user edits: typed characters go through the input filter and are inserted at the
 * cursor, backspace deletes before it, the d-pad moves it (left/right, and up/down between the
 * lines of wrapped text). The text may have a selection, which typing replaces and which can be
 * cut, copied and pasted. Letters starting a sentence are capitalized and words found in the
 * shortcut dictionary are replaced when a word ends, as the global shortcut rules allow. Each change
 * the user makes sends the control's event. With auto-resize the view's height follows its lines.
 */
public class EditText extends Control {
    static final int kInset = 2;

    StringBuffer mBuffer = new StringBuffer();
    int mCursor;
    /** The other end of the selection, or -1 for none; the cursor is one end. */
    int mAnchor = -1;
    boolean mEditable = true;
    TextInputFilter mFilter;
    boolean mAutoText = true;
    boolean mAutoCap = true;
    /** False for a one-line field: no line breaks, the text scrolls sideways. */
    boolean mMultiLine = true;
    int mFirstLine;
    int mScrollX;
    /** The most characters that typing or pasting lets in, or 0 for no limit. */
    int mMaxLength;

    public EditText() {
	this(null, true, false);
    }

    public EditText(String text) {
	this(text, true, false);
    }

    public EditText(boolean hasBorder, boolean autoResize) {
	this(null, hasBorder, autoResize);
    }

    /** Text with the initial text (a String, or null), a border, and a height that follows the lines. */
    public EditText(Object text, boolean hasBorder, boolean autoResize) {
	setHasBorder(hasBorder);
	setSize(100, lineHeight() + 2 * kInset);
	mAutoResize = autoResize;
	if (text != null) {
	    setText(text.toString());
	}
    }

    void decode(ResourceDatabase db, ResourceDatabase.Node n) {
	super.decode(db, n);
	setHasBorder(!"false".equals(n.attr("border")));
	if (n.attr("text") != null) {
	    setText(n.attr("text"));
	}
    }

    /* ---- text ---- */

    public String getString() {
	return mBuffer.toString();
    }

    public String getText() {
	return mBuffer.toString();
    }

    /** Replaces the text; the cursor goes to its end. */
    public void setText(String text) {
	mBuffer.setLength(0);
	if (text != null) {
	    mBuffer.append(text);
	}
	mCursor = mBuffer.length();
	mAnchor = -1;
	mFirstLine = 0;
	mScrollX = 0;
	textChanged();
    }

    public int numChars() {
	return mBuffer.length();
    }

    public boolean isEditable() {
	return mEditable;
    }

    public void setEditable(boolean editable) {
	mEditable = editable;
	invalidate();
    }

    /** The filter typed characters go through (a chain, through its mNext). */
    public void setInputFilter(TextInputFilter filter) {
	mFilter = filter;
	prepareFilters();
    }

    public void setMaxLength(int maxLength) {
	mMaxLength = maxLength;
    }

    public void setAutoText(boolean autoText) {
	mAutoText = autoText;
    }

    public void setAutoCap(boolean autoCap) {
	mAutoCap = autoCap;
    }

    public void setAutoResize(boolean autoResize) {
	super.setAutoResize(autoResize);
	fitHeight();
    }

    /* ---- editing (overridable) ---- */

    /** Inserts s at the cursor in place of the selection. */
    public void insert(String s) {
	if (s == null || s.length() == 0) {
	    return;
	}
	deleteSelection();
	mBuffer.insert(mCursor, s);
	mCursor += s.length();
	textChanged();
    }

    /** Inserts c at the cursor in place of the selection. */
    public void insert(char c) {
	deleteSelection();
	if (mMaxLength > 0 && mBuffer.length() >= mMaxLength) {
	    return;
	}
	mBuffer.insert(mCursor, c);
	mCursor++;
	textChanged();
    }

    /** Deletes the selection, or else the character before the cursor. */
    public void deleteChar() {
	if (hasSelection()) {
	    deleteSelection();
	    textChanged();
	} else if (mCursor > 0) {
	    delete(mCursor - 1);
	}
    }

    /** Deletes the character at pos. */
    public void delete(int pos) {
	if (pos < 0 || pos >= mBuffer.length()) {
	    return;
	}
	mBuffer.deleteCharAt(pos);
	if (pos < mCursor) {
	    mCursor--;
	}
	mAnchor = -1;
	textChanged();
    }

    /** Deletes up to n characters after the cursor. */
    public void forwardDeleteChar(int n) {
	int end = Math.min(mBuffer.length(), mCursor + Math.max(0, n));
	if (end > mCursor) {
	    mBuffer.delete(mCursor, end);
	    mAnchor = -1;
	    textChanged();
	}
    }

    /* ---- cursor and selection ---- */

    public int getInsertionPoint() {
	return mCursor;
    }

    public void setInsertionPoint(int pos) {
	mCursor = Math.max(0, Math.min(pos, mBuffer.length()));
	mAnchor = -1;
	invalidate();
    }

    /** The line (of the wrapped text) the cursor is on, from 0. */
    public int getCursorLine() {
	return lineOf(lineStarts(), mCursor);
    }

    /** Puts the cursor at the start of the line. */
    public void setCursorLine(int line) {
	int[] starts = lineStarts();
	setInsertionPoint(starts[Math.max(0, Math.min(line, starts.length - 1))]);
    }

    /** The number of lines the text takes at the view's width. */
    public int numLines() {
	return lineStarts().length;
    }

    /** Empties the text. */
    public void clear() {
	setText("");
    }

    public void selectAll() {
	mAnchor = 0;
	mCursor = mBuffer.length();
	invalidate();
    }

    public void resetSelection() {
	mAnchor = -1;
	invalidate();
    }

    boolean hasSelection() {
	return mAnchor >= 0 && mAnchor != mCursor;
    }

    public void copySelection() {
	if (hasSelection()) {
	    Pasteboard.setString(mBuffer.substring(Math.min(mAnchor, mCursor), Math.max(mAnchor, mCursor)));
	}
    }

    public void cutSelection() {
	if (hasSelection() && mEditable) {
	    copySelection();
	    deleteSelection();
	    textChanged();
	    userChanged();
	}
    }

    /** Inserts the pasteboard's text, each character through the input filter. */
    public void paste() {
	String s = Pasteboard.getString();
	if (s == null || !mEditable) {
	    return;
	}
	deleteSelection();
	for (int i = 0; i < s.length(); i++) {
	    char c = filter(s.charAt(i));
	    if (c != 0) {
		insert(c);
	    }
	}
	userChanged();
    }

    void deleteSelection() {
	if (hasSelection()) {
	    int a = Math.min(mAnchor, mCursor), b = Math.max(mAnchor, mCursor);
	    mBuffer.delete(a, b);
	    mCursor = a;
	}
	mAnchor = -1;
    }

    /* ---- typing ---- */

    /** A key typed with the menu key held is a shortcut, not text. */
    public boolean eventKeyDown(char c, Event e) {
	return (e == null || (e.modifiers & 0x10) == 0) && type(c);
    }

    public boolean eventKeyRepeat(char c, Event e) {
	return (e == null || (e.modifiers & 0x10) == 0) && type(c);
    }

    /** Handles a typed character; false for the keys text does not take. */
    boolean type(char c) {
	if (!mEditable || !isEnabled()) {
	    return false;
	}
	if (c == '\b') {
	    deleteChar();
	    userChanged();
	    return true;
	}
	if (c == '\n' || c == '\r') {
	    if (!mMultiLine) {
		return false;
	    }
	    c = '\r';
	} else if (c < ' ') {
	    return false;
	}
	// capitalized first, so that the input filter has the last word on what goes in
	char f = filter(autoCap(c));
	if (f == 0) {
	    return true;
	}
	if (f == '\r') {
	    f = '\n';
	}
	autoText(f);
	insert(f);
	userChanged();
	return true;
    }

    /** c as the input filter passes it (0 when it refuses it). */
    char filter(char c) {
	if (mFilter == null) {
	    return c;
	}
	prepareFilters();
	return mFilter.processChar(c);
    }

    /** Tells the filters of the chain which text they are filtering and what it holds. */
    void prepareFilters() {
	String text = mBuffer.toString();
	int n = 0;
	for (TextInputFilter f = mFilter; f != null && n < 32; f = f.mNext, n++) {
	    f.mEditText = this;
	    f.mText = text;
	}
    }

    /** Capitalizes a letter typed where a sentence starts. */
    char autoCap(char c) {
	if (!mAutoCap || !Character.isLowerCase(c) || !ShortcutRules.getInstance().getAutoCapitalization()) {
	    return c;
	}
	int i = (hasSelection() ? Math.min(mAnchor, mCursor) : mCursor) - 1;
	boolean space = false;
	while (i >= 0 && mBuffer.charAt(i) == ' ') {
	    i--;
	    space = true;
	}
	if (i < 0) {
	    return Character.toUpperCase(c);
	}
	char p = mBuffer.charAt(i);
	if (p == '\n' || p == '\r' || space && (p == '.' || p == '!' || p == '?')) {
	    return Character.toUpperCase(c);
	}
	return c;
    }

    /** When c ends a word, replaces the word before the cursor by its entry in the shortcut dictionary. */
    void autoText(char c) {
	if (!mAutoText || " \n.,;:!?".indexOf(c) < 0 || hasSelection()
	    || !ShortcutRules.getInstance().getAutoReplace()) {
	    return;
	}
	int end = mCursor, start = end;
	while (start > 0 && !Character.isWhitespace(mBuffer.charAt(start - 1))) {
	    start--;
	}
	if (start == end) {
	    return;
	}
	String word = mBuffer.substring(start, end);
	ShortcutDictionary d = ShortcutDictionary.getInstance();
	Object r = d.get(word);
	if (r == null) {
	    r = d.get(word.toLowerCase());
	}
	if (r == null) {
	    return;
	}
	String with = r.toString();
	mBuffer.replace(start, end, with);
	mCursor = start + with.length();
	textChanged();
    }

    /** After any change of the text: the height follows the lines, and the view repaints. */
    void textChanged() {
	if (mAnchor > mBuffer.length()) {
	    mAnchor = -1;
	}
	mCursor = Math.max(0, Math.min(mCursor, mBuffer.length()));
	fitHeight();
	invalidate();
    }

    /** After a change the user made: the cursor stays in sight and the event is sent. */
    void userChanged() {
	keepVisible();
	sendViewEvent();
    }

    void fitHeight() {
	if (!mAutoResize || !mMultiLine || mWidth <= 0) {
	    return;
	}
	int h = numLines() * lineHeight() + 2 * kInset;
	if (h != mHeight) {
	    int delta = h - mHeight;
	    super.setSize(mWidth, h);
	    if (mParent != null) {
		mParent.reflowChildren(this, delta);
	    }
	}
    }

    public void setSize(int width, int height) {
	boolean wider = width != mWidth;
	super.setSize(width, height);
	if (wider) {
	    fitHeight();
	}
    }

    /* ---- moving the cursor ---- */

    public boolean eventWidgetDown(int widget, Event e) {
	if (isEnabled()) {
	    switch (widget) {
	    case -5:
		if (mCursor > 0) {
		    setInsertionPoint(mCursor - 1);
		    keepVisible();
		    return true;
		}
		break;
	    case -7:
		if (mCursor < mBuffer.length()) {
		    setInsertionPoint(mCursor + 1);
		    keepVisible();
		    return true;
		}
		break;
	    case -6:
	    case -8:
		if (mMultiLine) {
		    int[] starts = lineStarts();
		    int line = lineOf(starts, mCursor);
		    int to = line + (widget == -8 ? 1 : -1);
		    if (to >= 0 && to < starts.length) {
			Font f = font();
			int x = f.getWidth(mBuffer.substring(starts[line], mCursor));
			int end = to + 1 < starts.length ? starts[to + 1] : mBuffer.length();
			String seg = mBuffer.substring(starts[to], end);
			int fit = Math.min(f.getFitLtoR(seg, 0, x), seg.length());
			if (fit > 0 && fit == seg.length() && to + 1 < starts.length) {
			    fit--;
			}
			setInsertionPoint(starts[to] + fit);
			keepVisible();
			return true;
		    }
		}
		break;
	    }
	}
	return super.eventWidgetDown(widget, e);
    }

    /** The line of the cursor, so that a scrolling parent keeps it in sight. */
    public Rect getInterestingRect(Rect r) {
	int lh = lineHeight();
	int line = mMultiLine ? getCursorLine() - mFirstLine : 0;
	int top = Math.max(0, Math.min(kInset + line * lh, mHeight - lh));
	r.left = 0;
	r.right = mWidth;
	r.top = top;
	r.bottom = Math.min(mHeight, top + lh + kInset);
	return r;
    }

    /* ---- lines ---- */

    int lineHeight() {
	Font f = font();
	return f.getAscent() + f.getDescent() + 1;
    }

    /** The offsets where the lines of the text start, wrapped at words to the view's width. */
    int[] lineStarts() {
	if (!mMultiLine) {
	    return new int[] { 0 };
	}
	return wrap(font(), mBuffer.toString(), mWidth - 2 * kInset - 1);
    }

    /** The offsets where the lines of s start: broken at line ends and wrapped at words to width. */
    static int[] wrap(Font f, String s, int width) {
	int avail = Math.max(8, width);
	Vector v = new Vector();
	int start = 0;
	v.addElement(Integer.valueOf(0));
	for (;;) {
	    int end = start;
	    while (end < s.length() && s.charAt(end) != '\n' && s.charAt(end) != '\r') {
		end++;
	    }
	    int fit = Math.min(f.getFitLtoR(s, start, avail), end - start);
	    if (start + fit >= end) {
		if (end >= s.length()) {
		    break;
		}
		start = end + 1;
	    } else {
		int brk = s.lastIndexOf(' ', start + fit);
		start = brk > start ? brk + 1 : start + Math.max(1, fit);
	    }
	    v.addElement(Integer.valueOf(start));
	}
	int[] starts = new int[v.size()];
	for (int i = 0; i < starts.length; i++) {
	    starts[i] = ((Integer) v.elementAt(i)).intValue();
	}
	return starts;
    }

    static int lineOf(int[] starts, int pos) {
	int line = 0;
	while (line + 1 < starts.length && starts[line + 1] <= pos) {
	    line++;
	}
	return line;
    }

    /* ---- painting ---- */

    /** The characters shown for text (a password field shows marks). */
    String shown(String text) {
	return text;
    }

    public void paint(Pen p) {
	boolean focused = isFocused();
	clear(p);
	if (mHasBorder) {
	    drawFrame(p, getBounds(), focused && mEditable);
	}
	Font f = font();
	p.setFont(f);
	int lh = lineHeight();
	String s = shown(mBuffer.toString());
	int[] starts = lineStarts();
	int cursorLine = lineOf(starts, mCursor);
	int visible = Math.max(1, (mHeight - 2 * kInset) / lh);
	if (cursorLine < mFirstLine) {
	    mFirstLine = cursorLine;
	} else if (cursorLine >= mFirstLine + visible) {
	    mFirstLine = cursorLine - visible + 1;
	}
	mFirstLine = Math.max(0, Math.min(mFirstLine, starts.length - 1));
	int avail = mWidth - 2 * kInset - 1;
	if (!mMultiLine) {
	    int cx = f.getWidth(s.substring(0, mCursor));
	    if (cx - mScrollX > avail) {
		mScrollX = cx - avail;
	    } else if (cx < mScrollX) {
		mScrollX = cx;
	    }
	}
	int selA = hasSelection() ? Math.min(mAnchor, mCursor) : -1;
	int selB = hasSelection() ? Math.max(mAnchor, mCursor) : -1;
	int y = kInset;
	for (int line = mFirstLine; line < starts.length && y < mHeight - kInset; line++) {
	    int a = starts[line];
	    int b = line + 1 < starts.length ? starts[line + 1] : s.length();
	    int e = b;
	    while (e > a && (s.charAt(e - 1) == '\n' || s.charAt(e - 1) == '\r')) {
		e--;
	    }
	    int x0 = kInset - mScrollX;
	    int base = y + f.getAscent();
	    p.setColor(mStyle.getTextColor(isEnabled(), false));
	    p.drawText(x0, base, s.substring(a, e));
	    if (selA >= 0 && selB > a && selA < e) {
		int sa = Math.max(selA, a), sb = Math.min(selB, e);
		int xa = x0 + f.getWidth(s.substring(a, sa));
		int xb = xa + f.getWidth(s.substring(sa, sb));
		p.setColor(mStyle.getBackgroundColor(true, true));
		p.fillRect(xa, y, xb, y + lh);
		p.setColor(mStyle.getTextColor(true, true));
		p.drawText(xa, base, s.substring(sa, sb));
	    }
	    if (focused && mEditable && line == cursorLine) {
		int cx = x0 + f.getWidth(s.substring(a, Math.min(mCursor, e)));
		p.setColor(mStyle.getTextColor(true, false));
		p.drawLine(cx, y, cx, y + lh - 1);
	    }
	    y += lh;
	}
	if (mMultiLine && starts.length > mFirstLine + visible) {
	    p.setColor(mStyle.getFrameColor(true));
	    arrowDown(p, mWidth - 8, mHeight - 5, 5);
	}
    }
}
