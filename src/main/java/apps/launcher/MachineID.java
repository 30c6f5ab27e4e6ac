/*
 * Holds one server endpoint's host, IP, port, secure flag and redirector flag, all set by the
 * constructor.
 */
package apps.launcher;

class MachineID
{
	public MachineID(String server, String ip, int port, boolean secure, boolean isreDirector) {mServer = server; mIP = ip; mPort = port; mIsSecure = secure; mReDirector = isreDirector;}
	
	public String mServer;
	public String mIP;
	public int mPort;
	public boolean mIsSecure;	
	boolean mReDirector;
}
