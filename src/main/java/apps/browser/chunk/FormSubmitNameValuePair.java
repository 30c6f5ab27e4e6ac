/*
 * Holds one name and value for a form submission.
 */
package apps.browser.chunk;

public class FormSubmitNameValuePair {
    public String mName;
    public String mValue;

    public FormSubmitNameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }
}
