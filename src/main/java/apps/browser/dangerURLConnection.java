package apps.browser;

import danger.net.URL;
import danger.net.URLConnection;
import danger.system.Settings;
import danger.util.DEBUG;
import danger.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class dangerURLConnection extends URLConnection
{
	static final boolean IS_DEBUG	= false;
	static final boolean DEBUG_AUTH   = true;
	static final boolean SEND_LOCALE_INFO = false;
	static final String kLocaleSeparator = "\u0001";

	private String file;

	public static void debugmsg(String msg)
	{
	}
	public static void debugAuth(String msg)
	{
		if( DEBUG_AUTH )
			DEBUG.p( "URLConnection: "+msg );
	}


    public void setFile(String str)
    {
	file = str;
    }

    public String getFile()
    {
	return file;
    }

    public String getContentType()
    {
	return "application/danger-tcde";
    }

    public void connect() throws IOException
    {
	OutputStream out = Browser.mMe.GetNetwork().GetSocketOutputStream();
	sendPacket(new DataOutputStream(out));
        cis = Browser.mMe.GetNetwork().GetSocketInputStream();
        connected = true;
    }

    public InputStream getInputStream() throws IOException
    {
	if (!connected)
	    connect();
	return cis;
    }

    protected void sendPacket(DataOutputStream dat) throws IOException
    {
	sendPacket(url, dat);
    }

    public void sendPacket(URL u, DataOutputStream dat) throws IOException
    {
	ByteArrayOutputStream bdat = new ByteArrayOutputStream();
	DataOutputStream resdat = new DataOutputStream(bdat);

	createPacket(u, resdat);
	dat.write(bdat.toByteArray());
	dat.flush();

	bdat.close();
	resdat.close();
    }

    protected void createPacket(URL u, DataOutputStream dat) throws IOException
    {
	byte [] name = getFile().getBytes();
	byte [] extra = null;
		
	boolean needLogin = Network.NeedLogin();
	int flags = 0;
	
	if (Browser.DO_COMPRESSION)
	    flags |= dangerProtocol.kRequestFlag_DoCompression;

	if (Browser.mMe.IsPageReload())
	    flags |= dangerProtocol.kRequestFlag_NoCaching;
	
	if (!Pref.DownloadImage())
	    flags |= dangerProtocol.kRequestFlag_NoImage;		
	
	if (needLogin)
	{
	    dat.writeByte(dangerProtocol.kVersion2);
	    dat.writeByte(dangerProtocol.kCurrentVersion);

	    // set up authentication flags
	    int authFlags = flags | dangerProtocol.kRequestFlag_Authenticate;	
		
	    debugAuth( "auth flags="+authFlags );
	    
	    dat.writeShort(authFlags);

	    // write out password and user id
	    String passwd = Settings.getPassword();
	    int userId = BrowserInfo.GetUserId();

	    debugAuth( "user_id="+userId );
	    
	    if (StringUtils.isEmpty(passwd))
	    {
		// authentication info does not exist
			
		throw new AuthenticationException();
		
	    }
	    else
	    {
		// write length of password string
				
		byte [] passw = passwd.getBytes();
		int nameLen = passw.length;

		// include optional data length
		if (extra != null)
		    nameLen += extra.length;

		dat.writeInt(nameLen);

		// write the user id
		dat.writeInt(userId);

		// write out password
		dat.write(passw);

		// write out optional data
		if (extra != null)
		    dat.write(extra);

	    }
	}

	dat.writeByte( dangerProtocol.kVersion2 );
	dat.writeByte( dangerProtocol.kCurrentVersion );
	dat.writeShort( flags );
	dat.writeInt( name.length );

	dat.write( name, 0, name.length );
	dat.flush();
    }

    InputStream cis;

    public dangerURLConnection(URL url) throws IOException
    {
	super(url);
    }
	
}
