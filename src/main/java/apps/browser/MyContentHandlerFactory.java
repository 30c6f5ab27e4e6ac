/*
 * Returns a new dangerContentHandler for any MIME type that contains "danger" anywhere, and null
 * for all other types.
 */
package apps.browser;

import danger.net.ContentHandler;
import danger.net.ContentHandlerFactory;

public class MyContentHandlerFactory extends ContentHandlerFactory 
{
	static final boolean IS_DEBUG = false;

	public ContentHandler createContentHandler(String mimeType) {
		if (mimeType.indexOf("danger") != -1) {
			return new dangerContentHandler();
		}
		return null;
	}


}
