/*
 * Holds one labeled postal address with an integer id, and copies, compares and serializes it. It
 * also turns its parts into an address-search URL. Both constructors start every string as empty,
 * and the copy constructor then overwrites the fields from its source. ReadFromStream and
 * WriteToStream must keep the same field order: id, label text, street, city, state, zip, country.
 */
package apps.contacts;

import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.ServiceInfo;
import danger.util.StringUtils;

import java.io.IOException;

//-------------------------------------------------------------

public class ContactAddressRecord extends LabelObject {


    //  Description:    Copies fields from given record to receiver
    //
    //  Parameters:     pRecord  Pointer to record to copy
    //
    //  Returns:        Nothing

    void Copy(ContactAddressRecord pRecord) {
        // The id and the label index are copied too, so the copy carries the source's identity and
        // label.
        mUID = pRecord.mUID;

        mLabelIndex = pRecord.mLabelIndex;
        mStreet = pRecord.mStreet;
        mCity = pRecord.mCity;
        mState = pRecord.mState;
        mZip = pRecord.mZip;
        mCountry = pRecord.mCountry;
    }

    //-------------------------------------------------------------
    
    //  Description:    Compares the fields of this record to those of the provided record for equality
    //
    //  Parameters:     pRecord  Pointer to record to compare
    //
    //  Returns:        TRUE if records have equal data. FALSE otherwise

    boolean Equals(ContactAddressRecord pRecord) {
        //  Compare data fields
        if (mLabelIndex != pRecord.mLabelIndex)
            return false;

        // Equality covers the label index and the five strings but not mUID. A null string in
        // either record raises NullPointerException from compareTo.
        if (mStreet.compareTo(pRecord.mStreet) != 0)
            return false;

        if (mCity.compareTo(pRecord.mCity) != 0)
            return false;

        if (mState.compareTo(pRecord.mState) != 0)
            return false;

        if (mZip.compareTo(pRecord.mZip) != 0)
            return false;

        if (mCountry.compareTo(pRecord.mCountry) != 0)
            return false;

        return true;
    }

public void ReadFromStream(ObjectInputStream in, int version) throws IOException {
        mUID = in.readInt();

        // the label is stored as plain text
        SetLabel(in.readString());
        mStreet = in.readString(); 
        mCity = in.readString();
        mState = in.readString();
        mZip = in.readString();
        mCountry = in.readString();
    }

    //-------------------------------------------------------------

public void WriteToStream(ObjectOutputStream out, int version) throws IOException {
        out.writeInt(mUID);
        // The label is written as its text rather than as mLabelIndex, and ReadFromStream passes
        // that text back to SetLabel.
        out.writeString(GetLabel());
        out.writeString(mStreet);
        out.writeString(mCity);
        out.writeString(mState);
        out.writeString(mZip);
        out.writeString(mCountry);
    }

    //------------------------------------------------------------

    String BuildLookupURL() {
        // Joins the non-empty street, city, state and zip as name=value pairs, each value
        // URL-encoded, with '&' placed only between pairs. Country is never included. With only
        // city Paris and zip 75001, the query is city=Paris&zip=75001.
        String qry = "";

        if (!StringUtils.isEmpty(mStreet))
            qry += "street=" + StringUtils.urlEncode(mStreet);

        if (!StringUtils.isEmpty(mCity))
        {
            if (qry.length() > 0)
                qry += '&';
            qry += "city=" + StringUtils.urlEncode(mCity);
        }

        if (!StringUtils.isEmpty( mState))
        {
            if (qry.length() > 0)
                qry += '&';
            qry += "state=" + StringUtils.urlEncode(mState);
        }

        if (!StringUtils.isEmpty(mZip))
        {
            if (qry.length() > 0)
                qry += '&';
            qry += "zip=" + StringUtils.urlEncode(mZip);
        }

        if (qry.length() > 0)
            return new StringBuffer("http://").append(ServiceInfo.getSearchRedirectURL()).append("/address?").append(qry).toString();

        return null;
    }

    
    

    //-------------------------------------------------------------
    //-------------------------------------------------------------

    //  Description:    Initializes record strings to empty

    private final void initFields() {
        mStreet = "";
        mCity = "";
        mState = "";
        mZip = "";
        mCountry = "";
    }

    //-------------------------------------------------------------

    public ContactAddressRecord() {
        super("");
        initFields();
    }

    //-------------------------------------------------------------

    public ContactAddressRecord(ContactAddressRecord cRecord) {
        // The label goes to the superclass constructor before the fields are reset to empty and
        // copied.
        super(cRecord.GetLabel());
        initFields();
        Copy(cRecord);;
    }

    //-------------------------------------------------------------

    //  Class variables:

    int mUID;
    String mStreet;
    String mCity;
    String mState;
    String mZip;
    String mCountry;
}
//-------------------------------------------------------------
