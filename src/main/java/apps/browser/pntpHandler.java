package apps.browser;

import danger.net.URL;
import danger.net.URLConnection;
import danger.net.URLStreamHandler;

import java.io.IOException;

class pntpHandler extends URLStreamHandler 
{
    protected URLConnection openConnection(URL url)
	throws IOException 
    {
		return null;
    }

	/* we dont handle the case of pntp://url/danger://xyz */
	protected void parseURL(URL url, String spec, int start, int limit)
	{
		// start parsing at the embedded http: URL
		super.parseURL(url, spec, spec.indexOf("http:"), limit);
	}
}
