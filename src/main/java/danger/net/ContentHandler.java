package danger.net;

import java.io.IOException;

/** Reads the content of a connection of one content type into an object. */
public abstract class ContentHandler {

    public abstract Object getContent(URLConnection conn) throws IOException;
}
