package danger.net;

/** Hands URLConnection the ContentHandler of a content type (null when it has none). */
public abstract class ContentHandlerFactory {

    public abstract ContentHandler createContentHandler(String mimeType);
}
