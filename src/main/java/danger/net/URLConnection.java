package danger.net;

import java.io.IOException;
import java.io.InputStream;

/**
 * A connection to what a URL names, opened by the URL's handler; getContent reads it with the
 * ContentHandler that the installed factory gives for the connection's content type.
 */
public abstract class URLConnection {

    static ContentHandlerFactory sFactory;

    protected URL url;
    protected boolean connected;

    protected URLConnection(URL url) {
	this.url = url;
    }

    public static void setContentHandlerFactory(ContentHandlerFactory factory) {
	sFactory = factory;
    }

    public abstract void connect() throws IOException;

    public abstract InputStream getInputStream() throws IOException;

    public abstract String getContentType();

    public Object getContent() throws IOException {
	ContentHandler handler = sFactory == null ? null : sFactory.createContentHandler(getContentType());
	if (handler == null) {
	    throw new IOException("no content handler for " + getContentType());
	}
	return handler.getContent(this);
    }
}
