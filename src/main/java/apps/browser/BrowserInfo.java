/*
 * Wraps a single command code in a Storable message that the browser sends to the service and gets
 * back as a reply. Static Request methods build an instance and send it. When a reply is read,
 * readFromStream dispatches on the command and stores the payload in shared static fields. The
 * static getters then serve those fields, returning null, zero or defaults until the matching
 * reply has been read. Everything lives in class-wide statics, so all callers share one proxy
 * setting, one search-engine list and one set of bookmark limits.
 */
package apps.browser;

import danger.SystemStrings;
import danger.io.NoServiceException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;
import danger.system.NoServiceErrorHandler;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.ui.StandardAlertWindow;

import java.io.IOException;

public class BrowserInfo
		implements Storable, Resources, SystemStrings {
	static final short kCmd_None = 0;
	static final short kCmd_ConnectionInfo = -1;
	static final short kCmd_SearchEngineInfo = -2;
	static final short kCmd_PurgeCookies = -3;
	static final short kCmd_MaxBookmarksCount = -100;
	static final String kDefaultSearchRedirectURL =
			"search.example";
	static final int kConnectionInfoTimeout = 60000;
	static final int kDefaultMaxBookmarksCount = 500;
	static final int kDefaultMaxBookmarkFoldersCount = 50;
	/**
	 * Throttles connection-info requests; it is null when no request is pending or after a reply
	 * arrives.
	 */
	static SystemTimer mConnectionInfoTimer = null;
	/**
	 * Set when search info is first requested; nothing in this class clears it, so that request is
	 * sent at most once.
	 */
	static BrowserInfo mSearchInfo = null;
	static String mWebProxyHost = null;
	static short mWebProxyPort;
	static short mWebProxyUseSecure;
	static String mSearchURL = null;
	static String[] mSearchEngineDisplayList = null;
	static String[] mSearchEngineList = null;
	/**
	 * These hold the defaults until a kCmd_MaxBookmarksCount reply overwrites them.
	 */
	static int sMaxBookmarksCount = kDefaultMaxBookmarksCount;
	static int sMaxBookmarkFoldersCount =
			kDefaultMaxBookmarkFoldersCount;
	static StandardAlertWindow mClearCookiesAlert;
	short mCommand;

	/**
	 * Sends nothing while an earlier request is still inside its 60000 ms window. If
	 * send_ThrowError throws, the timer is not started, so the next call tries again.
	 */
	static void RequestConnectionInfo() throws IOException {
		if (mConnectionInfoTimer != null
				&& !mConnectionInfoTimer.hasExpired()) return;
		Service.send_ThrowError(new BrowserInfo(kCmd_ConnectionInfo));
		mConnectionInfoTimer =
				new SystemTimer(kConnectionInfoTimeout);
	}

	/**
	 * Uses Service.send instead of send_ThrowError, so a failed send raises no IOException here.
	 */
	static void RequestSearchInfo() {
		if (mSearchInfo != null) return;
		mSearchInfo = new BrowserInfo(kCmd_SearchEngineInfo);
		Service.send(mSearchInfo);
	}

	static void RequestPurgeCookies() {
		Browser mMe = Browser.mMe;
		try {
			// The alert stays up while the purge runs; readFromStream hides it when the
			// kCmd_PurgeCookies reply arrives.
			mClearCookiesAlert = new StandardAlertWindow(mMe
					.getString(68), mMe
					.getString(43));
			mClearCookiesAlert.addFrameButton(
					0, null,
					4, 0, 0, null, (char) 0);
			mClearCookiesAlert.show();
			Service.send_ThrowError(new BrowserInfo(
					kCmd_PurgeCookies));
		} catch (NoServiceException exc) {
			int result = exc.getResult();
			mClearCookiesAlert.hide();
			switch (result) {
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
				case 14:
				case 15:
				case 16:
				case 17:
				case 19:
					NoServiceErrorHandler.AlertHandleError(
							result, mMe.getString(3), true);
					break;
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
				case 18:
					NoServiceErrorHandler
							.priority2AlertHandleError(result);
					break;
			}
		} catch (IOException exc) {
			mClearCookiesAlert.hide();
			NoServiceErrorHandler.AlertHandleError(
					2, mMe.getString(3), true);
		}
	}

	static String GetWebProxyHost() {
		return mWebProxyHost;
	}

	static short GetWebProxyPort() {
		return mWebProxyPort;
	}

	/**
	 * Any nonzero stored value counts as secure.
	 */
	static boolean GetWebProxySecure() {
		boolean secure = false;
		if (mWebProxyUseSecure != 0) secure = true;
		return secure;
	}

	static void ClearConnectInfo() {
		mWebProxyHost = null;
		mWebProxyPort = 0;
		mWebProxyUseSecure = 0;
	}

	public static int GetUserId() {
		return Settings.getUserID();
	}

	/**
	 * Falls back to kDefaultSearchRedirectURL until a search-info reply supplies a URL.
	 */
	static String GetSearchURL() {
		if (mSearchURL != null) return mSearchURL;
		return kDefaultSearchRedirectURL;
	}

	static int GetNumSearchEngines() {
		if (mSearchEngineDisplayList == null) return 0;
		return mSearchEngineDisplayList.length;
	}

	/**
	 * Returns null before the list arrives or for an index out of range; with 3 engines, type 3
	 * gives null.
	 */
	static String GetSearchEngineDisplayName(int type) {
		if (mSearchEngineDisplayList == null || type < 0
				|| type >= mSearchEngineDisplayList.length)
				return null;
		return mSearchEngineDisplayList[type];
	}

	static String GetSearchEngine(int type) {
		if (mSearchEngineList == null || type < 0
				|| type >= mSearchEngineList.length) return null;
		return mSearchEngineList[type];
	}

	//	Data for browser configuration
	static int getMaxBookmarksCount() {
		return sMaxBookmarksCount;
	}

	static int getMaxBookmarkFoldersCount() {
		return sMaxBookmarkFoldersCount;
	}

	public int getClassID() {
		return 60;
	}

	public int getClassVersion() {
		return 1;
	}

	/**
	 * A kCmd_None instance writes no bytes at all.
	 */
	public void writeToStream(ObjectOutputStream os)
			throws IOException {
		if (mCommand != kCmd_None) os.writeShort(mCommand);
	}

	/**
	 * Reads the command short first and then only the payload for that command; an unknown command
	 * consumes just that short.
	 */
	public void readFromStream(ObjectInputStream is,
			int version)
			throws IOException {
		short cmd = is.readShort();
		mCommand = cmd;
		switch (cmd) {
			case kCmd_PurgeCookies:
				{
					Browser mMe = Browser.mMe;
					if (mClearCookiesAlert != null)
							mClearCookiesAlert.hide();
					BrowserStatus.ShowFlashAlert(
							mMe.getString(68), mMe
							.getString(44),
							2000);
					break;
				}
			case kCmd_ConnectionInfo:
				mWebProxyHost = is.readString();
				mWebProxyPort = is.readShort();
				mWebProxyUseSecure = is.readShort();
				// Clearing the timer lets the next RequestConnectionInfo send again at once.
				mConnectionInfoTimer = null;
				break;
			case kCmd_SearchEngineInfo:
				mSearchURL = is.readString();
				// The count is a signed short, and zero or negative clears both lists. Each entry
				// is a display name followed by its engine string, so both arrays share indexes.
				int num = is.readShort();
				if (num > 0) {
					mSearchEngineDisplayList = new String[num];
					mSearchEngineList = new String[num];
					for (int idx = 0; idx < num; idx++) {
						mSearchEngineDisplayList[idx] =
								is.readString();
						mSearchEngineList[idx] = is.readString();
					}
				} else {
					mSearchEngineDisplayList = null;
					mSearchEngineList = null;
				}
				break;
			case kCmd_MaxBookmarksCount:
				// Both limits arrive as shorts, so replies cannot set values above 32767.
				sMaxBookmarksCount = is.readShort();
				sMaxBookmarkFoldersCount = is.readShort();
				break;
		}
	}

	public BrowserInfo() {
	}

	/**
	 * Request instances carry a nonzero command; the no-arg form leaves mCommand at kCmd_None.
	 */
	public BrowserInfo(short cmd) {
		mCommand = cmd;
	}
}
