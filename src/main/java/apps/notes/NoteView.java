package apps.notes;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Style;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

/**
 * The view of one note in the notes list. Closed, it is a strip showing the note's first line;
 * open, it shows the whole body in a text view the user edits, up to kLimit_NoteLength characters
 * (read-only while the note is in the trash). Changed text goes into the note when it is saved,
 * which posts kCmd_Save to Notes.
 */
public class NoteView extends View
{
	/** The text starts right of the corner art. */
	static final int kTextIndent	= 16;
	static final int kRightMargin	= 4;
	static final int kTopMargin		= 2;
	static final int kBottomMargin	= 3;

	/** The note shown; null once the view has been discarded. */
	NoteRecord	mNote;

	/** The body while the note is open (a child of this view only then). */
	EditText	mTextView;

	boolean		mOpen;
	boolean		mEditable;

	NoteView(NoteRecord note)
	{
		mNote = note;
		note.mNoteView = this;
		mEditable = !note.InTrash();
		setAcceptFocus(true);
		setSize(Notes.mMe.mNotesWindow.mNotesContainer.getContentWidth(), ClosedHeight());
	}

	static int ClosedHeight()
	{
		Font font = Font.findSystemFont();
		return kTopMargin + font.getAscent() + font.getDescent() + 1 + kBottomMargin;
	}

	final boolean IsOpen()
	{
		return mOpen;
	}

	/** Shows the whole body for editing and gives it the focus. */
	final void Open()
	{
		if (mOpen) {
			return;
		}
		if (mTextView == null) {
			mTextView = new EditText(null, false, true);
			mTextView.setInputFilter(TextInputFilter.newLengthFilter(Notes.kLimit_NoteLength));
			mTextView.setPosition(kTextIndent, kTopMargin);
			mTextView.setSize(getWidth() - kTextIndent - kRightMargin, mTextView.getHeight());
		}
		// Filled while it is not a child, so its height is settled before this view follows it.
		mTextView.setText(mNote.Body());
		mTextView.setEditable(mEditable);
		addChild(mTextView);
		mOpen = true;
		mNote.IsOpen(true);
		Resize(kTopMargin + mTextView.getHeight() + kBottomMargin);
		setFocusedChild(mTextView);
	}

	/** Saves the body and shrinks back to one line. */
	final void Close()
	{
		if (!mOpen) {
			return;
		}
		Save(true);
		mOpen = false;
		mNote.IsOpen(false);
		removeChild(mTextView);
		Resize(ClosedHeight());
	}

	final void Toggle()
	{
		if (mOpen) {
			Close();
		} else {
			Open();
		}
	}

	/** True when the text shown differs from the note's body. */
	final boolean HasChanged()
	{
		return (mNote != null) && (mTextView != null) && !mTextView.getString().equals(mNote.Body());
	}

	/**
	 * Puts changed text into the note, marks it modified and has Notes save it; resort asks for the
	 * notes to be sorted again right away.
	 */
	final void Save(boolean resort)
	{
		if (HasChanged()) {
			mNote.Body(mTextView.getString());
			mNote.Touch();
			Notes.mMe.sendEvent(new Event(Notes.kCmd_Save, 0, resort ? 1 : 0, mNote));
		}
	}

	/** Shows the note's body again, after the note changed underneath. */
	final void UpdateDisplay()
	{
		if (mOpen && (mNote != null)) {
			mTextView.setText(mNote.Body());
		}
		invalidate();
	}

	final void IsEditable(boolean editable)
	{
		mEditable = editable;
		if (mTextView != null) {
			mTextView.setEditable(editable);
		}
		invalidate();
	}

	/** Changes the height and moves the notes below along. */
	final void Resize(int height)
	{
		int delta = height - getHeight();
		setSize(getWidth(), height);
		if (getParent() != null) {
			getParent().reflowChildren(this, delta);
		}
	}

	public void paint(Pen pen)
	{
		boolean selected = (getParent() != null) && (getParent().getFocusedChild() == this);
		PaintNoteFrame(pen, mStyle, new Rect(0, 0, getWidth(), getHeight()), selected, !mOpen);
		if (!mOpen && (mNote != null)) {
			Font font = Font.findSystemFont();
			pen.setFont(font);
			pen.setColor(mStyle.getTextColor(mEditable, false));
			pen.drawText(kTextIndent, kTopMargin + font.getAscent(),
				StringUtils.makeDisplayString(mNote.Body(), getWidth() - kTextIndent - kRightMargin, font));
		}
		paintChildren(pen);
	}

	/**
	 * Paints a note's paper into r: the frame, the corner art (open or closed) at the top left and the
	 * fold at the bottom right, gray for the selected note and white for the others.
	 */
	static void PaintNoteFrame(Pen pen, Style style, Rect r, boolean selected, boolean closed)
	{
		pen.setColor(style.getBackgroundColor(!selected));
		pen.fillRect(r.left, r.top, r.right, r.bottom);

		Bitmap corner;
		Bitmap fold;
		if (selected) {
			corner = closed ? Notes.kBitmap_GrayCornerClosed : Notes.kBitmap_GrayCornerOpen;
			fold = Notes.kBitmap_FoldUnderGray;
		} else {
			corner = closed ? Notes.kBitmap_WhiteCornerClosed : Notes.kBitmap_WhiteCornerOpen;
			fold = Notes.kBitmap_FoldUnderWhite;
		}
		pen.drawBitmap(r.left + 2, r.top + 2, corner);
		pen.drawBitmap(r.right - fold.getWidth(), r.bottom - fold.getHeight(), fold);

		pen.setColor(style.getFrameColor(true));
		pen.drawRect(r.left, r.top, r.right, r.bottom);
		if (selected) {
			pen.drawRect(r.left + 1, r.top + 1, r.right - 1, r.bottom - 1);
		}
	}
}
