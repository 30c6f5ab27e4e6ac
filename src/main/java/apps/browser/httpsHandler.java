/*
 * Parses https URLs in the same way as httpHandler. A colon after the first '/' followed by '?'
 * before any later '/' gives the port and a file taken from after the '?'. Every other form is
 * left to the superclass, and openConnection returns null.
 */
package apps.browser;

import danger.net.URL;
import danger.net.URLConnection;
import danger.net.URLStreamHandler;
import danger.util.StringUtils;

import java.io.IOException;

class httpsHandler extends URLStreamHandler 
{


	static final boolean IS_DEBUG	= false;

	private final void debugmsg(String msg)
	{
	}
    
	protected URLConnection openConnection(URL url)
		throws IOException 
	{
		return null;
	}
	    
    protected void parseURL(URL url, String spec, int start, int limit)
    {
		int slashIndex = spec.indexOf('/');
        String protocol = spec.substring(0, slashIndex+2);
		String hostname = null;

		int queryIndex;
		int pathIndex;
		String port = "";

		int colonIndex = spec.indexOf(':', slashIndex);

		// No colon after the first slash, so the superclass parses the whole spec.
		if (colonIndex == -1) {
			super.parseURL(url, spec, start, limit);
			return;
		}
		try {
			hostname = spec.substring(slashIndex+2, colonIndex);
		} catch( Exception e )
		{
			e.printStackTrace();
		}

		queryIndex = spec.indexOf('?', colonIndex);
		pathIndex = spec.indexOf('/', colonIndex);
			
		// Missing markers count as the end of the spec; equal positions fall through to the
		// superclass.
		if( queryIndex == -1 )
			queryIndex = spec.length();
		if( pathIndex == -1 )
			pathIndex = spec.length();
		
        if( queryIndex < pathIndex )
        {
		 // we have a portnumber
            port = spec.substring(colonIndex + 1, queryIndex );
			int portint = StringUtils.toInt( port );
			
			String suffix = spec.substring( queryIndex+1,spec.length() );
			
			setURL(url, protocol, hostname, portint, suffix, url.getRef());
        }
		else if( pathIndex < queryIndex)
		{
			// do nothing, rely on superclass
			super.parseURL(url, spec, start, limit);
		}
		else
		{
			super.parseURL(url, spec, start, limit);
		}
    } 
}
