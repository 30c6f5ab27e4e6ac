/*
 * Reads the header of a layout container and maps child type codes to element chunks. The
 * constructor parses the header itself: a flags byte whose low nibble is the number of extension
 * bytes, a 16-bit length that escapes to a 32-bit length, the 8-byte bounding rectangle, then the
 * extension bytes. getContextSensitiveChunk matches the low byte of a type code to text, line,
 * image and form element classes, and gives null for anything else.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

/**
 * @type 0x01
 */
public class LayoutChunk extends Chunk {
	final static int	FIXED_LENGTH_DATA_SIZE	= 8;

	final static short	TCDE_C_TEXT		= 0x81;
	final static short	TCDE_C_LINE		= 0x82;
	final static short	TCDE_C_IMG		= 0x83;

    final static short    TCDE_C_FORM_TEXTAREA    = 0x90;
    final static short    TCDE_C_FORM_POPUP   = 0x92;
    final static short    TCDE_C_FORM_IMAGE   = 0x93;
    final static short  TCDE_C_FORM_CHECKBOX   = 0x94;
    final static short  TCDE_C_FORM_SUBMIT   = 0x95;
    final static short  TCDE_C_FORM_RESET    = 0x96;
    final static short  TCDE_C_FORM_HIDDEN   = 0x97;
    final static short    TCDE_C_FORM_MULTISELECT = 0x98;
    final static short    TCDE_C_FORM_LIST    = 0x99;
    final static short  TCDE_C_FORM_RADIO    = (short)0x9A;

    private int left, right, top, bottom;
	
	public int getTypeID() { return 1; }

    public int getLeft() { return left; }
    public int getRight() { return right; }
    public int getTop() { return top; }
    public int getBottom() { return bottom; }

    protected void parseFixedLengthData(CacheEntry resource) throws IOException {
        left = resource.readUnsignedShort();
        top = resource.readUnsignedShort();
        right = resource.readUnsignedShort();
        bottom = resource.readUnsignedShort();
    }

    public int getFixedLengthDataSize() {
        return FIXED_LENGTH_DATA_SIZE;
    }

    public Chunk getContextSensitiveChunk(int chunkType, CacheEntry resource) throws IOException {
        // Find context-sensitive chunk
        switch(chunkType & 0x00FF) {

            case TCDE_C_TEXT:       return new TextChunk(resource);
            case TCDE_C_LINE:      return new LineChunk(resource);
            case TCDE_C_IMG:        return new ImageChunk(resource);
               case TCDE_C_FORM_TEXTAREA: return new FormTextBoxChunk(resource) ;
               case   TCDE_C_FORM_POPUP:    return new FormPopupChunk(resource);
               case   TCDE_C_FORM_IMAGE: return new FormImageSubmitChunk(resource);
               case   TCDE_C_FORM_CHECKBOX: return new FormCheckBoxChunk(resource) ;
               case   TCDE_C_FORM_SUBMIT: return new FormSubmitButtonChunk(resource) ;
               case   TCDE_C_FORM_RESET: return new FormResetButtonChunk(resource) ;
               case   TCDE_C_FORM_HIDDEN: return new FormHiddenChunk(resource) ;
               case   TCDE_C_FORM_MULTISELECT: return new FormMultiselectChunk(resource) ;
               case   TCDE_C_FORM_LIST: return new FormListChunk(resource) ;
              case   TCDE_C_FORM_RADIO: return new FormRadioButtonChunk(resource) ;
            default:                return (Chunk) null;
        }
    }
    
	void progressiveUpdate() {
	}
	
	public LayoutChunk(CacheEntry resource) throws IOException {

		mFlags = (short)(resource.readByte() & 0xFF);
		// Low nibble of the flags is the count of extension bytes after the fixed data, from 0 to
		// 15.
		int headerExtensionSize = mFlags & 0x0F;

		// For example flags 0x03 gives 4 + 8 + 3 = 15 header bytes, or 19 when the extended length
		// below is present.
		mHeaderLength = 4 + getFixedLengthDataSize() + headerExtensionSize;

		mLength = resource.readUnsignedShort();
		// readUnsignedShort tops out at 0xFFFF, so this matches only that marker value, which
		// means a 4-byte length follows.
		if (mLength >= 0xFFFF) { // length is extended
			mLength = resource.readInt();
			mHeaderLength += 4;
		}

		// Fixed data comes before the extension bytes in the stream, so this order cannot be
		// swapped.
		parseFixedLengthData(resource);
		// Unspecified skipping
		resource.skipBytes(headerExtensionSize);
		
	}
}
