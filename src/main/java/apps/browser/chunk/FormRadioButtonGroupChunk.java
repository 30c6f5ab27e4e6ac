/*
 * Groups radio buttons: it reads its group id, builds FormRadioButtonChunk children for code 138,
 * and holds the name that its checked button submits under.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

import java.io.IOException;

public class FormRadioButtonGroupChunk extends FormSubChunk
{
    static final int FIXED_LENGTH_DATA_SIZE = 1;

    public int getTypeID()    {
        return 0x81;
    }

    protected void parseFixedLengthData(CacheEntry cacheentry) throws IOException {
        radioGroupId = cacheentry.readByte();
    }

    public int getFixedLengthDataSize() {
        return 1;
    }

    public Chunk getContextSensitiveChunk(int i, CacheEntry cacheentry) throws IOException {
        switch(i & 0xff) {
        case TCDE_C_FORM_RADIO:
            return new FormRadioButtonChunk(cacheentry);
        }
        return super.getContextSensitiveChunk(i, cacheentry);
    }

    public byte getGroupId() {
        return radioGroupId;
    }

    public FormChunk getForm() {
        // The parent chunk must be a FormChunk; any other parent makes the cast throw
        // ClassCastException.
        return (FormChunk)mParent;
    }

    public String getName() {
        return formName;
    }

    public void setName(String s) {
        formName = s;
    }

    public FormRadioButtonGroupChunk(CacheEntry cacheentry) throws IOException {
        super(cacheentry);
    }

    private byte radioGroupId;
    String formName;
    public static final short TCDE_C_FORM_RADIO = 138;
}
