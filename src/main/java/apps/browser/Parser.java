/*
 * Parses downloaded cache entries into page chunks on one background thread. Parse stops any
 * current parse, stores the URL and entry in mPendingRequest, notifies, and starts the thread on
 * first use. ParseLoop takes each request, parses it with TcdeParser, sends the page chunk as
 * event 6, sets the network idle, then waits for the next. mPendingRequest's lock guards the
 * hand-off and mCacheEntry; mCacheEntryList collects entries for progress when compression is on.
 */
package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.PageChunk;
import apps.browser.chunk.TcdeParser;

import danger.app.Event;
import danger.io.DataTruncatedException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Vector;

public class Parser {

	static final boolean DEBUG_PARSER = false;
	static final boolean DEBUG_PERF = false;
	static final boolean _PROFILE = false;
	static final int kReadError = 1;
	static final int kAborted = 2;
	static final int kTruncatedError = 3;

	ParserThread mThread;
	PendingRequest mPendingRequest = new PendingRequest();
	CacheEntry mCacheEntry;
	Vector mCacheEntryList;
	int mProgress;

	static Parser sMe;

	static void Init() {
		sMe = new Parser();
	}

	public static Parser GetInstance() {
		return sMe;
	}

	static void Parse(String url, CacheEntry ce) {
		if (ce == null) {
			return;
		}
		
		sMe.StopParsing();

		synchronized(sMe.mPendingRequest) {
			sMe.mPendingRequest.Set(url, ce);
			sMe.mPendingRequest.notify();
		}

		if (sMe.mThread == null) {
			sMe.mThread = new ParserThread(sMe);
			sMe.mThread.start();
		}
	}

	/**
	 * The list is created lazily and each add locks it; ClearCacheEntryList later drops it.
	 */
	public void AddCacheEntryToParse(CacheEntry ce) {
		if (mCacheEntryList == null) {
			mCacheEntryList = new Vector();
		}
		synchronized(mCacheEntryList) {
			mCacheEntryList.addElement(ce);
		}
	}

	void ClearCacheEntryList() {
		if (mCacheEntryList != null) {
			synchronized(mCacheEntryList) {
				// Nulled while the old list's lock is held, so GetProgress and StopParsing holding
				// that list see the mismatch and skip it.
				mCacheEntryList = null;
			}
		}
	}

	/**
	 * Without compression, the current entry's percent read. With compression, read over total
	 * across all listed entries: lengths 100, 200, 100 with 50, 200, 0 read give 250 * 100 / 400 =
	 * 62. Zero total gives 0, and a replaced or cleared list leaves the last value.
	 */
	int GetProgress() {
		if (!Browser.DO_COMPRESSION) {
			if (mCacheEntry != null) {
				synchronized(mCacheEntry) {
					int p = mCacheEntry.getPercentRead();
					return p;
				}
			}
			return 0;
		}
		Vector list = mCacheEntryList;
		if (list != null) {
			synchronized(list) {
				if (mCacheEntryList == list) {
					int dataLength = 0;
					int dataRead = 0;
					int len = mCacheEntryList.size();
					for (int i = 0; i < len; i++) {
						CacheEntry e = (CacheEntry) mCacheEntryList.elementAt(i);
						dataLength += e.getDataLength();
						dataRead += e.getDataRead();
					}
					if (dataLength != 0) {
						mProgress = (dataRead * 100) / dataLength;
					}
					else {
						mProgress = 0;
					}
				}
			}
		}
		return mProgress;
	}

	/**
	 * Does nothing unless an entry is being parsed; with compression, every listed entry is
	 * interrupted too.
	 */
	void StopParsing() {
		synchronized(mPendingRequest) {
			if (mCacheEntry == null) {
				return;
			}
			mCacheEntry.interruptRead();
		}

		Vector list = mCacheEntryList;
		if (Browser.DO_COMPRESSION && list != null) {
			synchronized(list) {
				if (mCacheEntryList == list) {
					int len = mCacheEntryList.size();
					for (int i = 0; i < len; i++) {
						CacheEntry e = (CacheEntry) mCacheEntryList.elementAt(i);
						e.interruptRead();
					}
				}
			}
		}
	}

	protected void ParseLoop() {
		Browser app = Browser.mMe;
		Event event = null;
		PageChunk c = null;
		Progress p = app.mProgress;
		int error = 0;

		while(true) {
			try {
				Network n = app.GetNetwork();
				String url = null;
				synchronized(mPendingRequest) {
					// Taking and emptying the request under the lock keeps one request from being
					// parsed twice.
					mCacheEntry = mPendingRequest.mCacheEntry;
					url = mPendingRequest.mRequestURL;
					mPendingRequest.Set(null, null);
				}

				if (mCacheEntry != null) {
					mProgress = 0;
					app.mInitialPageCompleted = false;
					// Any state at kLoadingPage or later (including kIdle) becomes kLoadingPage;
					// earlier network stages are left alone.
					if (n.GetState() >= n.kLoadingPage) {
						n.SetState(n.kLoadingPage);
					}
					
					try {
						Chunk.sPageChunk = null;
						c = TcdeParser.parse(mCacheEntry, url);
						BrowserStatus.SetStatus(3);
					}
					catch (InterruptedIOException iioe) {
						// An aborted parse sends no page and sets no error status.
						error = kAborted;
					}
					catch (DataTruncatedException dte) {
						// Keep whatever part of the page was parsed
						error = kTruncatedError;
						c = Chunk.getPageChunk();
						if (!mCacheEntry.isTruncated()) {
							mCacheEntry.setTruncated(true);
						}
					}
					catch (IOException iioe) {
						iioe.printStackTrace();
						error = kReadError;
						// An entry that failed to parse is given expiration 0.
						mCacheEntry.setExpiration(0);
					} catch (Exception e) {
						e.printStackTrace();
						error = kReadError;
						mCacheEntry.setExpiration(0);
					}
					// Drains the rest of the entry whatever the outcome.
					mCacheEntry.readFully(DEBUG_PARSER);
					if ((error == 0) || (error == kTruncatedError)) {
						if (c != null) {
							event = new Event(6, 0, 0, c);
							app.sendEvent(event);
						}
						p.SetNetworkProgress(100);
						p.SetURL(null, false);
					}
					else {
						if (error == kReadError) {
							BrowserStatus.SetStatus(-8);
							app.sendEvent(3, 0, 0, null);
							app.StopPendingDownLoad();
						}
					}
					// under the network's lock, so the download's end cannot set it back to 7 afterwards
					synchronized (n) {
						n.SetState(n.kIdle);
					}
					ClearCacheEntryList();
					synchronized(mPendingRequest) {
						mCacheEntry.reset();
						mCacheEntry.resetReadInterrupt();
						mCacheEntry = null;
						error = 0;
					}
				}
				synchronized(mPendingRequest) {
					// Waits only when no new request arrived during the parse, so a notify sent
					// meanwhile is not lost.
					if (mPendingRequest.mCacheEntry == null) {
						mPendingRequest.wait();
					}
				}
			} catch (Throwable t) {
				// Keep the parser thread alive
			}
		}
	}

	Parser() {
	}
}
