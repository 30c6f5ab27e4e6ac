/*
 * Runs the browser's page requests over one proxy socket, kept in a singleton. receiveEvent hands
 * a URL to URLRequest, which opens the socket through Connect when there is none. It then sends a
 * proxy-addressed request built by formRequestString and turns each outcome into a BrowserStatus
 * code, making at most two attempts. Connect may block in wait() until connection info arrives;
 * Disconnect wakes it by setting mPendingDisconnect and calling notify. Both flags are shared
 * under the instance lock. A request made while the service is down (status -11) is kept as a
 * PendingURL and replayed when event 29 arrives.
 */
package apps.browser;

import apps.browser.chunk.TcdeParser;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.io.DataTruncatedException;
import danger.io.NoServiceException;
import danger.io.Service;
import danger.io.Socket;
import danger.net.URL;
import danger.system.Authentication;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Network extends Listener implements Resources, SystemStrings {

	static final boolean DEBUG_NETWORK = false;
	static final boolean DEBUG_NETWORK_STATUS = false;
	private static final boolean SOCKET_CONNECT_BLOCKS = false;
	private static final boolean kAllowConcurrentNetworkConnection = false;
	private static final boolean kConnectionKeepAlive = true;
	/**
	 * With the counter incremented before each attempt, the first failure (count 1 < 2) retries
	 * and the second (count 2) reports the error, after a 3000 ms sleep in between.
	 */
	private static final int kConnectionRetryCount = 2;
	private static final int kConnectionTimeout = 180000;
	private static final int kConnectionRetryDelay = 3000;
	
	/**
	 * Request stages in order; DisconnectAndStopParsing closes the socket only for the values
	 * below kNetworkDone.
	 */
	public static final int kPendingConnection = 1;
	public static final int kBeginConnection = 2;
	public static final int kConnecting = 3;
	public static final int kSendingRequest = 4;
	public static final int kWaitingForServer = 5;
	public static final int kDownLoading = 6;
	public static final int kNetworkDone = 7;
	public static final int kLoadingPage = 8;
	public static final int kIdle = 10;
	  
	/**
	 * Set while Connect is running; tells Disconnect to flag mPendingDisconnect and wake a waiting
	 * Connect instead of only closing the socket.
	 */
	private boolean mConnectingInProgress;
	private boolean mPendingDisconnect;
	private boolean mWaitingForConnectionInfo;

	private int mState;
	private Socket mSocket;
	private OutputStream mSocketOutputStream;
	private InputStream mSocketInputStream;
	private String mRequestURL;
	private Progress mProgress;
	SystemTimer mTimer;
	private PendingURL mPendingURL;
	boolean mAbort;

	/**
	 * Raised when a fresh socket connects and lowered after the first response on it.
	 */
	private static boolean sNeedLogin;
	
	static Network sMe = null;
	
	static Network GetNetwork() {
		if (sMe == null) {
			sMe = new Network();
		}
		return sMe;
	}

	/**
	 * Event 24 starts a new request and drops any deferred one; its data field above zero marks
	 * the request as carrying post data.
	 */
	public boolean receiveEvent(Event event) {
		switch (event.type) {
			case 24:
				mPendingURL = null;
				String url = (String) event.argument;
				boolean containsPostData = event.data > 0;
				URLRequest(url, containsPostData);
				return true;
			case 29:
				// Retry a request that was deferred while the service was unavailable
				if (mPendingURL != null) {
					String saveURL = mPendingURL.mURL;
					boolean saveContainsPostdata = mPendingURL.mContainsPostData;
					mPendingURL = null;
					SetState(kBeginConnection);
					Browser.mMe.sendEvent(30, 0, 0, null);
					URLRequest(saveURL, saveContainsPostdata);
				}
				return true;
			default:
				return super.receiveEvent(event);
		}
	}

	boolean HasPendingRequest() {
		boolean has = false;
		if (mPendingURL != null) {
			has = true;
		}
		return has;
	}

	String GetWebProxyHost() {
		String host = Settings.getWebProxyHost();
		if (StringUtils.isEmpty(host)) {
			host = BrowserInfo.GetWebProxyHost();
		}
		return host;	
	}

	/**
	 * Port and secure flag follow the same choice as GetWebProxyHost by testing the Settings host,
	 * so all three values always come from one source.
	 */
	int GetWebProxyPort() {
		String host = Settings.getWebProxyHost();
		if (StringUtils.isEmpty(host)) {
			return BrowserInfo.GetWebProxyPort();
		}
		return Settings.getWebProxyPort();
	}

	boolean GetWebProxySecure() {
		String host = Settings.getWebProxyHost();
		if (StringUtils.isEmpty(host)) {
			return BrowserInfo.GetWebProxySecure();
		}
		return Settings.getWebProxySecure();
	}

	boolean IsConnected() {
		boolean connected = false;
		if (mSocket != null) {
			connected = true;
		}
		return connected;
	}

	boolean WaitingForConnectionInfo() {
		return mWaitingForConnectionInfo;
	}

	public int GetState() {
		return mState;
	}

	public void SetState(int state) {
		mState = state;
	}

	public static boolean NeedLogin() {
		return sNeedLogin;
	}

	/**
	 * Re-arms the timer for 180000 ms; TimedOut reports when it lapses.
	 */
	void ResetTimeout() {
		mTimer.setTimeout(kConnectionTimeout);
	}

	boolean TimedOut() {
		if (mTimer.hasExpired()) {
			return true;
		}
		return false;
	}

	/**
	 * User cancel: mAbort lets URLRequest's exception handlers treat the coming read failure as
	 * expected and skip the error status.
	 */
	void StopDownLoad() {
		mProgress.Hide();
		mAbort = true;
		Browser.mMe.mBrowserWindow.mDisableRecentMenu = false;
		DisconnectAndStopParsing();
		mPendingURL = null;
		SetState(kIdle);
	}

	private final void DisconnectAndStopParsing() {
		Parser.sMe.StopParsing();
		// At kNetworkDone or later (including kIdle) the download has finished, so the socket is
		// left open for the next request.
		if (mState < kNetworkDone) {
			Disconnect();
		}
	}

	/**
	 * Flagging mPendingDisconnect under the lock makes a Connect blocked in wait() return without
	 * connecting once notified.
	 */
	private final void Disconnect() {
		synchronized (this) {
			if (mConnectingInProgress) {
				mPendingDisconnect = true;
				notify();
			}
		}
		CloseSocket();
	}

	private final void CloseSocket() {
		synchronized (this) {
			if (mSocket != null) {
				mSocket.close();
				mSocket = null;
			}
		}
	}

	/**
	 * Fails early on an authentication error or an already-requested disconnect. Otherwise it
	 * fetches connection info if host or user id is missing, then opens the socket. Every exit
	 * path clears mConnectingInProgress and mPendingDisconnect.
	 */
	private final void Connect() {

		Browser app = Browser.mMe;
		int auth_error = Authentication.getAuthenticationError();
		if (auth_error > 0) {
			NoServiceErrorHandler.AlertHandleError(auth_error, app.getString(3), true);      
			SetState(kIdle);
			mProgress.Hide();
			return;
		}
		if (mPendingDisconnect) {
			mPendingDisconnect = false;
			return;
		}
		synchronized (this) {
			mConnectingInProgress = true;
		}
		String host = GetWebProxyHost();
		int userId = BrowserInfo.GetUserId();
		try {
			if (!StringUtils.isEmpty(host) && (userId != 0)) {
			}
			else {
				// No connection info yet: request it and wait to be notified
				synchronized (this) {
					app.mDispatcherConnectionDown = false;

					mWaitingForConnectionInfo = true;
					BrowserInfo.RequestConnectionInfo();
					// Released by notify; afterwards host and user id are read again because the
					// info request should have filled them.
					wait();
					mWaitingForConnectionInfo = false;
					
					if (mPendingDisconnect) {
						mConnectingInProgress = false;
						mPendingDisconnect = false;
						return;
					}
					if (app.mDispatcherConnectionDown) {
						throw new NoServiceException(Service.getConnectionError());
					}
					host = GetWebProxyHost();
					userId = BrowserInfo.GetUserId();
				}
			}
		}
		catch (NoServiceException e) {
			synchronized (this) {
				mConnectingInProgress = false;
			}
			if (mPendingDisconnect) {
				mPendingDisconnect = false;
			}

			int result = e.getResult();

			boolean show_dialog = true;
			switch (result) {
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
				show_dialog = false;
			default:
				break;
			}
			// Status -11 is what URLRequest checks to keep the request as a PendingURL.
			BrowserStatus.SetStatus(-11);
			NoServiceErrorHandler.priority2AlertHandleError(result);
			return;
		}
		catch (Exception e) {
			synchronized (this) {
				mConnectingInProgress = false;
			}
			if (mPendingDisconnect) {
				mPendingDisconnect = false;
			}
			return;
		}

		int port = GetWebProxyPort();
		try {
			int secure = GetWebProxySecure() ? 1 : 0;
			synchronized (this) {
				// Assigned under the lock so a concurrent CloseSocket either sees this socket or
				// none.
				mSocket = new Socket();
			}
			mSocket.connect(host, port, secure);
			mSocketOutputStream = mSocket.getOutputStream();
			mSocketInputStream = mSocket.getInputStream();
			// Cleared again in URLRequest once the first response on this connection is handled.
			sNeedLogin = true;
		}
		catch (NoServiceException e) {
			ResetTimeout();
			if (mPendingDisconnect == false) {
				CloseSocket();
				int result = e.getResult();

				boolean show_dialog = true;
				switch (result) {
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					show_dialog = false;
				default:
					break;
				}
				BrowserStatus.SetStatus(-11);
				NoServiceErrorHandler.priority2AlertHandleError(result);
			}

		}
		catch (IOException e) {
			ResetTimeout();
			if (mPendingDisconnect == false) {
				CloseSocket();
				BrowserStatus.SetStatus(-2);
			}
		}
		catch (Exception e) {
			ResetTimeout();
		}
		synchronized (this) {
			mConnectingInProgress = false;
		}
		if (mPendingDisconnect) {
			mPendingDisconnect = false;
		}
	}

	public InputStream GetSocketInputStream() {
		return mSocketInputStream;
	}

	public OutputStream GetSocketOutputStream() {
		return mSocketOutputStream;
	}

	private final String formRequestString(String urltoGet) {
				String url  = urltoGet;
				String protocol = URL.getProtocol(url);
				if (protocol.length() == 0) {
					url = new StringBuffer("http://").append(url).toString();
				}

				String proxyHost = GetWebProxyHost();
				int proxyPort = GetWebProxyPort();
				String requestString = new StringBuffer("danger://").append(proxyHost).append(':')
									  .append(proxyPort).append('?').append(url).toString();
				return requestString;
	}

	/**
	 * Each pass picks a state, connects if needed, fetches the content and maps its outcome to a
	 * status. Only an IOException on the first attempt loops again. A pass that ends with an error
	 * status sets kIdle, hides progress and sends event 3.
	 */
	void URLRequest(String url, boolean containsPostData) {
		if (url == null) return;

		boolean retry = true;
		int retryCount = 0;
		Browser app = Browser.mMe;

		
		mRequestURL = url;
		ResetTimeout();
		mAbort = false;
		String urlToRequest;
		while (retry) 
		{
			retryCount++;
			retry = false;

			// A deactivated account drops the kept-alive socket and cached connection info,
			// forcing a full reconnect below.
			if (mSocket != null) {
				if (Settings.getAccountDeactivated()) {
					if (kConnectionKeepAlive) {
						mSocket.close();
						mSocket = null;
					}
					BrowserInfo.ClearConnectInfo();
					SetState(kBeginConnection);
				}
				else {
					SetState(kSendingRequest);
				}
			} else {
				SetState(kBeginConnection);
			}
		    
			BrowserStatus.SetStatus(0);
			app.mInitialPageCompleted = false;
			 
			if (mSocket == null) {
					Connect();  
			} 
			if(mSocket != null) { 
				urlToRequest = formRequestString(url);
				SetState(kSendingRequest);
				app.sendEvent(30, 0, 0, null);
  			    try {
    				Object resp = new URL(urlToRequest).getContent();
					if ((resp != null) && (resp instanceof CacheEntry)) {
						CacheEntry ce = (CacheEntry) resp;
						// Type 3 entries carry a server error text, which becomes the status
						// message; any type other than 2 or 3 is a failed download.
						if (ce.getDataType() == 2) {
						}
						else if (ce.getDataType() == 3) {
								String message = TcdeParser.parseErrorMsg(ce);
								BrowserStatus.SetStatus(-6);
								BrowserStatus.SetErrorMessage(message);
						}
						else {
							SetPageDownLoadError(url);
						}
					}
					else {
						SetPageDownLoadError(url);
					}
					if (sNeedLogin) {
						sNeedLogin = false;
					}
				} catch(AuthenticationException eae) {
					BrowserStatus.SetStatus(-10);
					DisconnectAndStopParsing();
 				} catch (UnknownDataException ede) {
					SetPageDownLoadError(url);
					DisconnectAndStopParsing();
				} catch (DataTruncatedException de) {
  					// mAbort set means StopDownLoad already tore things down, so the flag is
  					// simply cleared.
  					if (mAbort) {
						mAbort = false;
					}
 					else {
 						BrowserStatus.SetStatus(-5);
						Disconnect();
					}
				} catch (IOException e) { 
					if (!mAbort) {
						if (kConnectionKeepAlive && retryCount < kConnectionRetryCount) {
							retry = true;
						} else {
							BrowserStatus.SetStatus(-2);
						}
						DisconnectAndStopParsing();
					} else {
						mAbort = false;
					}

				} catch (Exception e) {
					e.printStackTrace();
					SetPageDownLoadError(url);
					DisconnectAndStopParsing();
				}

				if (retry)
				{
					try {
						Thread.sleep(kConnectionRetryDelay);
					}
					catch(InterruptedException ie)
					{
					}
				}
				
			} //mSocket != null
			else {
				// Service unavailable: keep the request until the connection comes back
				if (BrowserStatus.GetStatus() == -11) {
					// Setting status back to 0 keeps the check after this branch from also ending
					// the deferred request.
					mPendingURL = new PendingURL();
					mPendingURL.mURL = url;
					mPendingURL.mContainsPostData = containsPostData;
					SetState(kPendingConnection);
					app.sendEvent(30, 0, 0, null);
					BrowserStatus.SetStatus(0);
				}
			} // socket null

			if (BrowserStatus.HasError()) {
				SetState(kIdle);
				Browser.mMe.mBrowserWindow.mDisableRecentMenu = false;
				mProgress.Hide();
				Browser.mMe.sendEvent(3, 0, 0, null);
			}
		} //while retry
		mAbort = false;
	}

	/**
	 * Formats string resource 32 with the URL as the message for status -1.
	 */
	void SetPageDownLoadError(String urlString) {
		Browser app = Browser.mMe;
			String fmt = null;
			fmt = StringFormat.fromRsrc(32, urlString);
			BrowserStatus.SetStatus(-1);
			BrowserStatus.SetErrorMessage(fmt);			
	}

	String GetRequestURL() {
			return mRequestURL;
	}

	Network() {
		SetState(kIdle);
		mTimer = new SystemTimer();
		mProgress = Browser.mMe.mProgress;
	}
}
