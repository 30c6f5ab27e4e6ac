/*
 * Keeps one global browser status code plus an optional custom error message, where negative codes
 * mean errors. ShowAlert turns an error status into localized alert text, shows it and resets the
 * state. The class also has helpers for standard and auto-dismissing alerts.
 */
package apps.browser;

import danger.SystemStrings;
import danger.ui.Bitmap;
import danger.ui.StandardAlertWindow;

public class BrowserStatus implements Resources, SystemStrings {
	//	Error code definitions
	static int mStatus;
	static String mErrorMsg;
	static final int kNoServiceError = -11;
	static final int kAuthenticationError = -10;
	static final int kNoJavascriptSupport = -9;
	static final int kPageParsingError = -8;
	static final int kConnectionTimedout = -7;
	static final int kServerErrorMsg = -6;
	static final int kDataTruncatedError = -5;
	static final int kMalformedURLError = -3;
	static final int kConnectionError = -2;
	static final int kError = -1;
	static final int kNoError = 0;
	static final int kCompleted = 3;

	static int GetStatus() {
		return mStatus;
	}

	static void SetStatus(int status) {
		mStatus = status;
	}

	private static final void Reset() {
		mErrorMsg = null;
		mStatus = kNoError;
	}

	static boolean HasError() {
		boolean result = false;
		if (mStatus < kNoError) result = true;
		return result;
	}

	/**
	 * A custom message set through SetErrorMessage wins. kNoServiceError gives null, so no alert
	 * is shown, while unmapped errors such as kError give an empty body.
	 */
	private static final String GetErrorMessage() {
		if (mErrorMsg != null) return mErrorMsg;
		String msg = null;
		Browser mMe = Browser.mMe;
		switch (mStatus) {
			case kConnectionError:
				msg = mMe.getString(33);
				break;
			case kConnectionTimedout:
				msg = mMe.getString(34);
				break;
			case kNoJavascriptSupport:
				msg = mMe.getString(36);
				break;
			case kAuthenticationError:
				msg = mMe.getString(38);
				break;
			case kPageParsingError:
				msg = mMe.getString(39);
				break;
			case kDataTruncatedError:
				msg = mMe.getString(40);
				break;
			case kNoServiceError:
				msg = null;
				break;
			default:
				msg = "";
		}
		return msg;
	}

	static void SetErrorMessage(String msg) {
		mErrorMsg = msg;
	}

	static void ShowAlert() {
		if (mStatus < kNoError) {
			String msg = GetErrorMessage();
			if (msg != null) {
				ShowErrorAlert(Browser.mMe.getString(31),
						msg, Browser.GetAppAlertIcon(), true);
			}
			// The reset also runs when no alert was shown, for example for kNoServiceError.
			Reset();
		}
	}

	//	Static functions for displaying alerts
	public static void ShowErrorAlert(String title,
			String message, Bitmap icon, boolean bShow) {
		// No alert is shown while Tourist is running.
		if (Tourist.IsRunning()) return;
		char style = 0;
		StandardAlertWindow alert =
				new StandardAlertWindow(title, message);
		alert.setListener(Browser.mMe);
		if (icon != null) alert.setBitmap(icon);
		// bShow passes style 2 to the button; otherwise style stays 0.
		if (bShow) style = 2;
		alert.addFrameButton(0,
				null, 4, 0, 0, null,
				style);
		alert.show();
	}

	static void ShowFlashAlert(String title,
			String message, int duration) {
		StandardAlertWindow alert =
				new StandardAlertWindow(title, message);
		alert.setListener(Browser.mMe);
		alert.setBitmap(Browser.sBrowserIconLarge);
		// Dismisses itself after duration milliseconds; the purge confirmation passes 2000.
		alert.setAutoDismiss(duration, 0, 0, null, null);
		alert.show();
	}
}
