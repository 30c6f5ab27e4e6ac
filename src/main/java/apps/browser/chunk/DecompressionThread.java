/*
 * Runs decompress for one CompressionChunk on its own named thread, inflating the input entry into
 * the output entry.
 */
package apps.browser.chunk;

import apps.browser.CacheEntry;

class DecompressionThread extends Thread
{
	CompressionChunk mChunk;
	CacheEntry mInputBuffer, mOutputBuffer;

	public void run()
	{
		mChunk.decompress(mInputBuffer, mOutputBuffer);

	}

	DecompressionThread(CompressionChunk chunk, CacheEntry input, CacheEntry output)
	{
		super("Browser:Decompression");
		mChunk = chunk;
		mInputBuffer = input;
		mOutputBuffer = output;
	}
}
