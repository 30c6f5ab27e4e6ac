/*
 * Parses the page chunk that heads a page and holds the page's canvas size, forms and focus entry
 * points. The constructor reads the header directly from the CacheEntry: a flag byte whose low
 * four bits count the optional header bytes, then a 2-byte length with a 0xFFFF escape to a 4-byte
 * length, then 14 bytes of fixed data, then the optional bytes it skips. Form elements that arrive
 * before their form are buffered in TempForm entries and merged when the form is added. Title
 * lookup and focus search delegate to the first suitable child. The static helpers read the same
 * header layout without building a chunk.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;
import apps.browser.FormData;
import apps.browser.FormDataList;
import apps.browser.SetFocusInfo;

import danger.system.Hardware;
import danger.util.DEBUG;

import java.io.IOException;
import java.util.Vector;

public class PageChunk extends Chunk
{
	private int expirationDate;
	
	private int width;		// canvas size
	private int height;		// canvas size
	/**
	 * The constructor stores the header flag byte here, and parseFixedLengthData then overwrites
	 * it with the flag byte from the fixed data.
	 */
	private byte flags;

//external:
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	
	public int getFixedLengthDataSize() {
		return FIXED_LENGTH_DATA_SIZE;
	}
	public int getTypeID() {
		return 3;
	}
	
	/**
	 * Expects the entry positioned just after the chunk type byte. Returns the optional-header
	 * byte count so the caller can skip those bytes after the fixed data; for example, flag byte
	 * 0x23 returns 3.
	 */
	static int skipHeader(CacheEntry entry)
		throws IOException
	{
		int i, j;
		
		i = entry.readByte();
		i &= 0x0F;
		j = entry.readUnsignedShort();
		if ( j == 0xFFFF ) entry.readInt();	// length == 0xFFFF ==> Read next4 bytes for length (just drop it)
		return(i);
	}

	// Useful when you need to access SubChunks but don't want to parse the whole Chunk/PageChunk
	public static void toFirstSubChunk(CacheEntry entry) throws IOException {
		int skip;
		
		skip = skipHeader(entry);			// skip bytes in the header
		// Fixed data comes before the optional headers, matching the order the constructor reads
		// them in.
		entry.skipBytes(FIXED_LENGTH_DATA_SIZE);
		entry.skipBytes(skip);				// skip the optional variable headers
	}
	
	/**
	 * Any value with the sign bit set becomes 0x7FFFFFFF, so an addition that wrapped past the int
	 * range saturates; for example, 0x7FFFFFF0 + 0x20 wraps negative and is returned as
	 * 0x7FFFFFFF.
	 */
	private static final int handleSigned(int a) {
		int result = a;
		if (0 != (a & 0x80000000)) {
			result = 0x7FFFFFFF;
		}
		
		return result;
	}

	/**
	 * A relative expiration is turned into an absolute one by adding the current date and
	 * clamping. It is then written back over the four bytes just read and the entry is flagged.
	 * Later calls therefore return the stored value instead of adding the date again.
	 */
	public static int getExpiration(CacheEntry entry) throws IOException {
		int expiration, now;
		
		skipHeader(entry);
		expiration = entry.readInt();
		if (!entry.hasAbsoluteExpireTime()) {
			now = Hardware.getDate();
			expiration += now;
			expiration = handleSigned(expiration);

			byte b[] = new byte[4];
			b[0] = (byte)(expiration >>> 24);
			b[1] = (byte)(expiration >>> 16);
			b[2] = (byte)(expiration >>> 8);
			b[3] = (byte)(expiration >>> 0);
			
			// The data offset plus the bytes read, minus 4, is the start of the int that was just
			// read.
			entry.replaceBytes(b, entry.getDataOffset() + entry.getDataRead() - 4);
			entry.hasAbsoluteExpireTime(true);
		}
		return expiration;
	}
	
	/**
	 * The layout is 4 bytes expiration, 4 skipped, 2 width, 2 height, 1 flags and 1 skipped, which
	 * totals FIXED_LENGTH_DATA_SIZE (14).
	 */
	protected void parseFixedLengthData(CacheEntry entry) throws IOException {
		
		expirationDate = entry.readInt();
		entry.readInt();
		width = entry.readUnsignedShort();//pageWidth
		height = entry.readUnsignedShort();//pageHeight
		flags = entry.readByte();
		entry.readByte();
	} 
	
	public Chunk getContextSensitiveChunk(int typeID, CacheEntry entry) throws IOException {
		// Only the low byte of the type is compared; 0x80 yields a TitleChunk, and every other
		// type falls to the base lookup.
		switch ((short)(typeID & 0xFF)) {
		case TCDE_C_TITLE:
			return new TitleChunk(entry);
		default:
			return super.getContextSensitiveChunk(typeID, entry);
		}
	}
	
	public int getRight() {
		return width;
	}
	
	public int getBottom() {
		return height;
	}

	/**
	 * Any elements buffered under the same id are copied in and their TempForm is removed.
	 * addFormElement keeps at most one TempForm per id, so the first match is the only one.
	 */
	void addForm(FormChunk form) {
		int formId = form.getFormId();
		mForms.addElement(form);
		
		// check temp form list to add the elements
		int size = mTempForms.size();
		for ( int i=0; i<size; i++ ) {
			TempForm tform = (TempForm)mTempForms.elementAt(i);
			if ( tform.getFormId() == formId ) {
				DEBUG.p("AddForm(id="+formId+"): copy data from temp form");
				form.copyElements( tform );
				mTempForms.removeElementAt( i );
				break;
			}
		}
	}
	
	/**
	 * The element goes to the first form with a matching id. Otherwise it is buffered in the
	 * TempForm for that id, which is created on first use. A loop index equal to size means no
	 * match was found.
	 */
	void addFormElement(FormLayoutableSubChunk formElement) {
		
		int formId = formElement.getFormId();
		int size = mForms.size();
		int i;
		for ( i=0; i<size; i++ ) {
			FormChunk curForm = (FormChunk)mForms.elementAt(i);
			if ( curForm.getFormId() == formId ) {
				curForm.addElement( formElement );
				break;
			}
		}
		// not found, add it to temp form list
		if ( i == size ) {
			DEBUG.p("AddFormElement: form not found, add to temp form(id="+formId+')');
			int j;
			size = mTempForms.size();
			for ( j=0; j<size; j++ ) {
				TempForm tform = (TempForm)mTempForms.elementAt(j);
				if ( tform.getFormId() == formId ) {
					tform.addElement( formElement );
					break;
				}
			}
			
			// not found, add new entry
			if ( j == size ) {
				TempForm tempForm = new TempForm();
				tempForm.setFormId( formId );
				tempForm.addElement( formElement );
				
				mTempForms.addElement( tempForm );
			}
		}
	}

	FormChunk findFormByID(int formID) {
		int size = mForms.size();
		for ( int i=0; i<size; i++ ) {
			FormChunk curForm = (FormChunk)mForms.elementAt(i);
			if ( curForm.getFormId() == formID ) {
				return curForm;
			}
		}
		
		return null;
	}
	
	/**
	 * Writes one FormData per form in mForms order. restoreFormData reads them back by position,
	 * so both lists must keep the same order.
	 */
	public void saveFormData(FormDataList formDataList) {
		int size = mForms.size();
		for ( int i=0; i<size; i++ ) {
			FormChunk curForm = (FormChunk)mForms.elementAt(i);
			FormData savedForm = new FormData();

			curForm.saveFormData( savedForm );
			formDataList.addForm( savedForm );
		}
	}
	
	/**
	 * Stops at the first missing saved form and leaves the remaining forms as they are. A form
	 * whose restore fails is reset on its own.
	 */
	public void restoreFormData(FormDataList formDataList) {
		int size = mForms.size();
		for ( int i=0; i<size; i++ ) {
			FormChunk curForm = (FormChunk)mForms.elementAt(i);
			FormData savedForm = formDataList.nextForm();
			if ( savedForm == null ) {
				break;	// no more saved form. form data reset
			}
			try {
				curForm.restoreFormData( savedForm );
			} catch ( FormDataRestoreException e ) {
				DEBUG.p("PageChunk.restoreFormData: caught "+e);
				curForm.reset();	// reset for this form element
			}
		}
	}
	
	public void dumpForms() {
		int size = mForms.size();
		for ( int i=0; i<size; i++ ) {
			FormChunk curForm = (FormChunk)mForms.elementAt(i);
			
			curForm.dump();
		}
	}

	public void SetPendingFormSubmission( FormSubChunk chk ) { mPendingFormSubmitControl = chk; }
	
	public FormSubChunk GetPendingFormSubmission() { return mPendingFormSubmitControl; }
	
	/**
	 * The first TitleChunk or CompressionChunk child decides the result. Returns null if neither
	 * appears.
	 */
	public String getPageTitle() {
		String title = null;
		Chunk chk = mFirstChild;
		for ( ; chk != null ; chk = chk.mNext ) {
			if ( chk instanceof TitleChunk ) {
				title = ((TitleChunk)chk).getString();
				break;
			} else if ( chk instanceof CompressionChunk ) {
				title = ((CompressionChunk)chk).getPageTitle();	// Find the decompressed title
				break;
			}
		}
		return title;
	}
	
	/**
	 * When resuming forward, the search starts after the old focus item. The flag is cleared so
	 * nested searches begin at their own first child. Only the first LayoutChunk or
	 * CompressionChunk child is searched, with this chunk's left and top added to the offsets.
	 */
	public Chunk findNextFocus(SetFocusInfo sfi, int offsetX, int offsetY) {
		Chunk newFocusItem = null;
		Chunk child = mFirstChild;
		if ( sfi.mForward && sfi.mUseFirstChild ) {
			Chunk currentFocusItem = sfi.mOldFocus;
			child = currentFocusItem.mNext;
			sfi.mUseFirstChild = false;
		}
		for ( ; child != null ; child = child.mNext ) {
			if ( (child instanceof LayoutChunk) || (child instanceof CompressionChunk) ) {
				newFocusItem = child.findNextFocus( sfi, offsetX + getLeft(), offsetY + getTop());
				break;
			}
		}
		return newFocusItem;
	}
	
	/**
	 * Like findNextFocus, the update goes only to the first LayoutChunk or CompressionChunk child.
	 */
	public Chunk updateFocus(SetFocusInfo sfi, int offsetX, int offsetY) {
		Chunk newFocusItem = null;
		Chunk child = mFirstChild;
		for ( ; child != null ; child = child.mNext ) {
			if ( (child instanceof LayoutChunk) || (child instanceof CompressionChunk) ) {
				newFocusItem = child.updateFocus( sfi, offsetX + getLeft(), offsetY + getTop());
				break;
			}
		}
		return newFocusItem;
	}
	
	//////////////////////////
	
	void progressiveUpdate() {}		// methods to over-ride to get progressive update

/////////////////////////////////////////////
	String mRequestURL;
	public String GetRequestURL() { return mRequestURL; }
/////////////////////////////////////////////
	
	static final int FIXED_LENGTH_DATA_SIZE = 14;
	/**
	 * Equals TitleChunk's type ID of 128.
	 */
	static final short TCDE_C_TITLE = 0x0080;
	
	/**
	 * Forms are stored in the order they were added, which sets the order used by save and
	 * restore.
	 */
	Vector mForms;
	Vector mTempForms;	// form elements that appears before form chunks added to page chunk
	
	private FormSubChunk mPendingFormSubmitControl;

		public PageChunk(CacheEntry entry) throws IOException {
			super();
			
			flags = entry.readByte();				// Byte 1 is actually flag bits
			int t = flags & 0x0F;
			
			// The 4 bytes are the type byte, the flag byte and the 2-byte length. For example, t =
			// 2 without the extended length gives 4 + 14 + 2 = 20.
			mHeaderLength = 4 + getFixedLengthDataSize() + t;
			
			mLength = entry.readUnsignedShort();
			if ( mLength == 0xFFFF ) {				// length == 0xFFFF ==> Read next4 bytes for length
				mLength = entry.readInt();
				mHeaderLength += 4;
			}
			parseFixedLengthData(entry);
			entry.skipBytes(t);	// skip the optional variable headers
			
			// These must exist before any addForm or addFormElement call.
			mForms = new Vector();
			mTempForms = new Vector();
		}
}
