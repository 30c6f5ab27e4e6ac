/*
 * Bit values for the request flags that dangerURLConnection writes and the response flags that
 * dangerContentHandler tests. Both are carried in a header's flags short.
 */
package apps.browser;

class dangerProtocol
{
	static final int	kRequestFlag_NoUserID		= (1<<0);
	static final int  	kRequestFlag_Authenticate	= (1<<0);
	static final int  	kRequestFlag_DoCompression	= (1<<1);
	static final int  	kRequestFlag_NoCaching		= (1<<2);
	static final int	kRequestFlag_NoImage		= (1<<3);
	static final int	kRequestFlag_SendLocale		= (1<<4);
	static final int	kRequestFlag_SendCharset	= (1<<5);

	static final int  kResponseFlag_ServerError	= (1<<0);
	static final int  kResponseFlag_DoCompression	= (1<<1);
	static final int  kResponseFlag_NoCaching	= (1<<2);
	static final int  kResponseFlag_MultiChunkData	= (1<<3);
	static final int  kResponseFlag_CheckTotalSize	= (1<<4);
	static final int  kResponseFlag_AuthFailed	= (1<<5);

	/**
	 * dangerContentHandler accepts a response header only when both its version bytes equal
	 * kVersion2.
	 */
	static final int  kVersion1 = 1;
	static final int  kVersion2 = 2;
	static final int  kCurrentVersion = 2;
}
