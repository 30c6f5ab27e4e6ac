/*
 * One History entry: page title, URL and visit timestamp, linked to the next entry through mNext.
 */
package apps.browser;

class HistoryNode
{
	String		mTitle;
	String		mURL;
	int			mTimeStamp;
	HistoryNode	mNext;
	
	int				GetTimeStamp()			{ return mTimeStamp; }
	void			SetTimeStamp(int when)	{ mTimeStamp = when; }
	
	public			HistoryNode(String title, String url, int date)
	{
		mTitle = title;
		mURL = url;
		mTimeStamp = date;
	}
}
