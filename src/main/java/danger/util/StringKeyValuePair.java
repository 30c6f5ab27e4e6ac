package danger.util;

/** A "key=value" argument split at its first '=' (a value of "" when there is none). */
public class StringKeyValuePair {
    String mKey;
    String mValue;

    public StringKeyValuePair(String pair) {
	int eq = pair.indexOf('=');
	mKey = eq < 0 ? pair : pair.substring(0, eq);
	mValue = eq < 0 ? "" : pair.substring(eq + 1);
    }

    public String getKey() {
	return mKey;
    }

    public String getValue() {
	return mValue;
    }
}
