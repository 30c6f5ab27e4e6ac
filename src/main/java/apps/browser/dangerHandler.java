package apps.browser;

import danger.net.URL;
import danger.net.URLConnection;
import danger.net.URLStreamHandler;
import danger.util.StringUtils;

import java.io.IOException;

class dangerHandler extends URLStreamHandler 
{

    protected void parseURL(URL url, String spec, int start, int limit)
    {
	int slashIndex = spec.indexOf('/');
	String protocol = spec.substring(0, slashIndex+2);
	int colonIndex = spec.indexOf(':', slashIndex);
	String hostname = spec.substring(slashIndex + 2, colonIndex);

	int pathIndex = spec.indexOf('?', colonIndex);

	String port = spec.substring(colonIndex + 1, pathIndex);

	String name = spec.substring(pathIndex + 1, spec.length());
	setURL(url, protocol, hostname, StringUtils.toInt(port), name, url.getRef());
    }

    protected URLConnection openConnection(URL u) throws IOException
    {
	dangerURLConnection urlc = new dangerURLConnection(u);
	try {
	    urlc.setFile(u.getFile());
	} catch (Exception e) {
	    // Any failure while setting the file surfaces as an IOException.
	    throw new IOException(e.toString());
	}

	return urlc;
    }
}
