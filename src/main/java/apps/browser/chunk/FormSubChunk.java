/*
 * Parses the variable-length part of a form control record and supplies shared form-control
 * behaviour. parseVariableLengthData walks the remaining bytes. It hands name, value and caption
 * items to readStream, which stores the decoded string through overridable setters, and links
 * every other item into the child chunk list. The base accessors are no-ops for subclasses to
 * override. submitForm finds the enclosing form through getForm, then submits directly, defers to
 * the browse window or posts a browser event.
 */
package apps.browser.chunk;

import apps.browser.Browser;
import apps.browser.CacheEntry;
import apps.browser.FormData;
import apps.browser.Resources;

import danger.app.Event;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.DEBUG;

import java.io.IOException;

abstract public class FormSubChunk extends Chunk implements Resources
{
    /**
     * Sub-item IDs for the control's name, value and caption strings; readStream handles these
     * inline, so they never become child chunks.
     */
    static final short TCDE_C_FORM_ITEMNAME = 128;
    static final short TCDE_C_FORM_ITEMVALUE = 129;
    static final short TCDE_C_FORM_ITEMCAPTION = 130;

    protected void parseVariableLengthData(CacheEntry cacheEntry)
        throws IOException
    {
        Chunk vChunk = null;
        
        int bytesLeft = getLength() - getHeaderSize();
        int chunkLength=0;
        // Walk to the tail of any existing child list so new children are appended after it.
        if (mFirstChild != null) {
            vChunk = mFirstChild;
            while (vChunk.mNext != null) {
                vChunk = vChunk.mNext;
            }
        }

        while (bytesLeft > 0) {
            // Too few bytes remain for even a sub-item header, so the trailing bytes are read and
            // discarded and parsing ends.
            if (bytesLeft < 4) {
                for (int i=0; i<bytesLeft; i++) {
                    cacheEntry.readByte();
                }

                bytesLeft = 0;
                chunkLength = 0;

                return;

            } else {
                short chunkID;

                chunkID = (short)((int)cacheEntry.readByte() & 0x00ff);

                switch (chunkID & 0xFF) {
                  case TCDE_C_FORM_ITEMNAME & 0xFF:
                  case TCDE_C_FORM_ITEMVALUE & 0xFF:
                  case TCDE_C_FORM_ITEMCAPTION & 0xFF:
                    chunkLength = readStream(cacheEntry, chunkID);
                    break;
                    
                  default:
                    Chunk newChunk = null;
                    // IDs with no context-sensitive chunk fall back to a GenericChunk tagged with
                    // the ID, which consumes its bytes so parsing stays in step.
                    newChunk = getContextSensitiveChunk(chunkID,cacheEntry);

                    if (newChunk == null) {
                        newChunk = new GenericChunk(cacheEntry);
                        ((GenericChunk)newChunk).setTypeID(chunkID);
                    }

                    if (newChunk != null) {
                        chunkLength = newChunk.getLength();

                        if (mFirstChild == null)
                            mFirstChild = newChunk;
                        else
                            vChunk.mNext = newChunk;

                        vChunk = newChunk;

                        newChunk.setParentChunk(this);
                    }
                    break;
                }
                // A zero or negative length would never shrink bytesLeft and the loop would not
                // end, so the parse is aborted instead.
                if (chunkLength <= 0) {
                    DEBUG.p("FormSubChunk.parseVariableLengthData(): bad chunk length");
                    throw new IOException();
                }
                bytesLeft -= chunkLength;
            }
        }
    }

    private final int readStream(CacheEntry cacheEntry,short chunkID) 
        throws IOException
    {
        // The low nibble gives the number of extra header bytes to skip
        int extraHeaderSize = cacheEntry.readByte() & 0xF;
        // The header is the ID byte, this nibble byte and the two-byte length; e.g. nibble 2 and
        // length 10 give a header of 6 and a 4-byte string.
        int headerSize = 4 + extraHeaderSize;

        int strLen = cacheEntry.readUnsignedShort();
        // 0xFFFF is an escape meaning a 32-bit length follows, which also lengthens the header by
        // four bytes.
        if (strLen == 0xFFFF) {
            // extended length
            strLen = cacheEntry.readInt();
            headerSize += 4;
        }

        // Guards against a negative string length being passed to the string parser.
        if (strLen < headerSize) {
            DEBUG.p("FormSubChunk.readStream(): bad stream length");
            throw new IOException();
        }

        cacheEntry.skipBytes(extraHeaderSize);

        // -- strLen contains the total stream length including the header.
        String string = TextStringUtil.parseString(cacheEntry, strLen - headerSize);

        switch (chunkID & 0xFF) {
          case (TCDE_C_FORM_ITEMNAME & 0xFF):
            setName(string);
            break;

          case (TCDE_C_FORM_ITEMVALUE & 0xFF):
            setValue(string);
            setDefaultValue(string);
            break;

          case (TCDE_C_FORM_ITEMCAPTION & 0xFF):
            setCaption(string);
            break;

          default:
            DEBUG.p("FormSubChunk.readStream(): unknown type");
            throw new IOException();
        }

        // The returned length covers header and string, so the caller subtracts the whole item
        // from bytesLeft.
        return strLen;
    }

    /**
     * Base accessors hold no state; concrete controls override the ones they support.
     */
    public String getName() {
        return null;
    }

    public void setName(String name) {
    }

    public String getValue() {
        return null;
    }

    public void setValue(String value) {
    }

    void setDefaultValue(String value) {
    }

    public String getCaption() {
        return null;
    }
    
    public void setCaption(String caption) {
    }

    public FormSubmitNameValuePair getSubmitNameValuePair() {
        return null;
    }

    void reset() {
    }

    public int getRestorableControlCount() {
        return 0;
    }

    public void saveFormData(FormData fd) {
    }

    public void restoreFormData(FormData fd) throws FormDataRestoreException {
    }

    public void paint(Pen p, Rect paintRect, int xOrigin, int yOrigin) {
    }

    protected FormChunk getForm() {
        return null;
    }
    
    /**
     * Uses force false, so a truncated resource never submits directly from here.
     */
    public void submitForm(FormSubChunk input) {
        submitForm(input, /* force = */ false);
    }

    /**
     * Submit the form containing this control. If the form cannot be
     * found and the resource is not truncated, the submission is deferred
     * to the browse window. Otherwise the form is submitted directly when
     * possible, or a submit event is posted to the browser.
     *
     * @param force
     *          submit directly even if the resource is truncated
     */
    public void submitForm(FormSubChunk input, boolean force) {
        Browser b = Browser.mMe;
        FormChunk form = getForm();
        CacheEntry cacheEntry = b.GetCurrentCacheEntry();
        boolean truncatedResource = cacheEntry.isTruncated();
        if (form == null) {
            DEBUG.p("SUBMIT FORM: form chunk not found!");
            // Submission is deferred only when the resource is complete; a truncated one falls
            // through to posting an event.
            if (!truncatedResource) {
                DEBUG.p("  Defering form submission...");
                b.GetBrowseWindow().SetPendingFormSubmission(input);
                return;
            }
        }
        if ((form != null) && (!truncatedResource || force)) {
            form.submit(input);
        } else {
            // Reached when the form is missing on a truncated resource, or is present but
            // truncated without force; the action flag records whether a form was found.
            int toggleAction = 0;
            if (form != null) {
                toggleAction = 1;
            }
            b.sendEvent(new Event(b,
                                  50,
                                  0,  // data
                                  toggleAction,
                                  input));
        }
    }


    public FormSubChunk(CacheEntry dc) throws IOException {
        super(dc);
    }
}
