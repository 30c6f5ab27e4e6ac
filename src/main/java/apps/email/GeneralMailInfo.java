/*
 * Holds a user's general mail settings and stores them through the danger.io Storable stream
 * methods. The settings exist in two forms. The stored form is mFlags, mAutoPurgeSeconds,
 * mMaxAttachmentSize and the comma-separated mValidAttachmentList. The working form used by the
 * accessors is mBytesMenuSelection, mAutoPurgeDays and the mValidAttachmentFlags bits. Interpret
 * converts stored to working after construction or readFromStream, and PrepForSend converts
 * working back to stored at the start of writeToStream, so edits made through the accessors reach
 * the stream only through that step.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.StringTokenizer;

import java.io.IOException;

// !! WARNING !! If you add data to this class, you must change the version
// !!   .. and modify the read and write to stream to update from the old
// !!   .. guys to the new guys
public class GeneralMailInfo implements Storable
{
	/**
	 * Bits of mFlags, which is written as a short, so only bits 0 to 15 survive a round trip.
	 */
	private static final int kSaveCopies = 1 << 0;
	// bit 1 is free
	private static final int kAutoEmptyTrash = 1 << 2;
	private static final int kAutoPurge = 1 << 3;
	/**
	 * Unlike its neighbours this bit is set when the option is off, so a zero mFlags means replies
	 * are quoted.
	 */
	private static final int kDontQuote = 1 << 4;
	private static final int kFilterSpam = 1 << 5;
	private static final int kForwardAttach = 1<<6;
	private static final int kTrashOldSpam = 1<<7;
	/**
	 * Tokens written into mValidAttachmentList, one for each attachment kind the user rejects.
	 */
	private static final String kImage = "image";
		private static final String kMultimedia = "av";
		private static final String kPDF = "pdf";
		private static final String kWord = "doc";
		private static final String kExcel = "xls";
		private static final String kPowerPoint = "ppt";
		private static final String kSupportedAudio = "rmf";
		private static final String kUnsupportedAudio = "mp3";
		private static final String kOther = "other";
		
		/**
		 * Bits of mValidAttachmentFlags; their order differs from the token order above
		 * (kOtherMask is bit 6, the audio masks are bits 7 and 8), and the two are linked only by
		 * BuildAttachmentListString and ParseAttachmentListString.
		 */
		private static final int kImageMask = 1<<0;
		private static final int kMultimediaMask = 1<<1;
		private static final int kPDFMask = 1<<2;
		private static final int kWordMask = 1<<3;
		private static final int kExcelMask = 1<<4;
		private static final int kPowerPointMask = 1<<5;
		private static final int kOtherMask = 1<<6;
		private static final int kSupportedAudioMask = 1<<7;
		private static final int kUnsupportedAudioMask = 1<<8;
		
	/**
	 * 604800 seconds, the only nonzero auto-purge period Interpret and PrepForSend recognise.
	 */
	private static final int k7DaysInSeconds = 7 * 24 * 60 * 60;
	
	/**
	 * Choices for the maximum attachment size, indexed by mBytesMenuSelection; they must stay
	 * ascending because Interpret picks the first entry at or above the stored size.
	 */
	private static final int[] kAttachmentSizeList =
	{
		100 * 1024,		// 100K
		250 * 1024,		// 250K
		500 * 1024,		// 500K
		1024 * 1024		// 1MB
	};
		
	public final int getClassID() { return 1; }
	public final int getClassVersion() { return 1; }
	/**
	 * Reads fields in the same order writeToStream writes them; classVersion is not consulted.
	 * mEncoding is not in the stream and keeps its constructor default.
	 */
	public final void readFromStream( ObjectInputStream s, int classVersion )
		throws IOException, ObjectFormatException
	{
		mFlags = s.readShort();
		mAutoPurgeSeconds = s.readInt();
		mMaxAttachmentSize = s.readInt();
		mValidAttachmentList = s.readString();
		Interpret();
	}
	public final void writeToStream( ObjectOutputStream s ) throws IOException
	{
		// Must run first so that the stored fields reflect the current working values.
		PrepForSend();
		s.writeShort( mFlags );
		s.writeInt( mAutoPurgeSeconds );
		s.writeInt( mMaxAttachmentSize );
		s.writeString( mValidAttachmentList );
	}
	
	public final boolean RejectsImage() { return (mValidAttachmentFlags & kImageMask) != 0; }
	/**
	 * Passing true sets the mask bit, marking that attachment kind as rejected; the other Rejects
	 * setters follow the same pattern.
	 */
	public final void RejectsImage( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kImageMask; else mValidAttachmentFlags &= ~kImageMask; }
	public final boolean RejectsMultimedia() { return (mValidAttachmentFlags & kMultimediaMask) != 0; }
	public final void RejectsMultimedia( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kMultimediaMask; else mValidAttachmentFlags &= ~kMultimediaMask; }
	public final boolean RejectsPDF() { return (mValidAttachmentFlags & kPDFMask) != 0; }
	public final void RejectsPDF( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kPDFMask; else mValidAttachmentFlags &= ~kPDFMask; }
	public final boolean RejectsWord() { return (mValidAttachmentFlags & kWordMask) != 0; }
	public final void RejectsWord( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kWordMask; else mValidAttachmentFlags &= ~kWordMask; }
	public final boolean RejectsExcel() { return (mValidAttachmentFlags & kExcelMask) != 0; }
	public final void RejectsExcel( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kExcelMask; else mValidAttachmentFlags &= ~kExcelMask; }
	public final boolean RejectsPowerPoint() { return (mValidAttachmentFlags & kPowerPointMask) != 0; }
	public final void RejectsPowerPoint( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kPowerPointMask; else mValidAttachmentFlags &= ~kPowerPointMask; }
	public final boolean RejectsSupportedAudio() { return (mValidAttachmentFlags & kSupportedAudioMask) != 0; }
	public final void RejectsSupportedAudio( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kSupportedAudioMask; else mValidAttachmentFlags &= ~kSupportedAudioMask; }
	public final boolean RejectsUnsupportedAudio() { return (mValidAttachmentFlags & kUnsupportedAudioMask) != 0; }
	public final void RejectsUnsupportedAudio( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kUnsupportedAudioMask; else mValidAttachmentFlags &= ~kUnsupportedAudioMask; }
	public final boolean RejectsOther() { return (mValidAttachmentFlags & kOtherMask) != 0; }
	public final void RejectsOther( boolean doit ) { if ( doit ) mValidAttachmentFlags |= kOtherMask; else mValidAttachmentFlags &= ~kOtherMask; }

	/**
	 * Emits tokens in a fixed order, so rejecting Word and PDF always gives "pdf,doc"; with
	 * nothing rejected the list becomes the empty string.
	 */
	private final void BuildAttachmentListString()
	{
		StringBuffer buf = new StringBuffer();
		
		if ( RejectsImage() )
			AddToken( buf, kImage );
		if ( RejectsMultimedia() )
			AddToken( buf, kMultimedia );
		if ( RejectsPDF() )
			AddToken( buf, kPDF );
		if ( RejectsWord() )
			AddToken( buf, kWord );
		if ( RejectsExcel() )
			AddToken( buf, kExcel );
		if ( RejectsPowerPoint() )
			AddToken( buf, kPowerPoint );
		if ( RejectsSupportedAudio() )
			AddToken( buf, kSupportedAudio );
		if ( RejectsUnsupportedAudio() )
			AddToken( buf, kUnsupportedAudio );
		if ( RejectsOther() )
			AddToken( buf, kOther );
			
		mValidAttachmentList = buf.toString();
	}
	
	private final void AddToken( StringBuffer buf, String str )
	{
		// Puts a comma only between tokens, never before the first one.
		if ( buf.length() > 0 )
			buf.append( ',' );
		buf.append( str );
	}
	
	private final void ParseAttachmentListString()
	{
		StringTokenizer st = new StringTokenizer( mValidAttachmentList, "," );
		// Cleared before parsing so the string fully replaces earlier bits; tokens it does not
		// recognise are skipped without error.
		mValidAttachmentFlags = 0;
		
		while ( st.hasMoreTokens() )
		{
			String token = st.nextToken();
			if ( token.equals( kImage ) )
				RejectsImage( true );
			else if ( token.equals( kMultimedia ) )
				RejectsMultimedia( true );
			else if ( token.equals( kPDF ) )
				RejectsPDF( true );
			else if ( token.equals( kWord ) )
				RejectsWord( true );
			else if ( token.equals( kExcel ) )
				RejectsExcel( true );
			else if ( token.equals( kPowerPoint ) )
				RejectsPowerPoint( true );
			else if ( token.equals( kSupportedAudio ) )
				RejectsSupportedAudio( true );
			else if ( token.equals( kUnsupportedAudio ) )
				RejectsUnsupportedAudio( true );
			else if ( token.equals( kOther ) )
				RejectsOther( true );
		}
	}
	
	/**
	 * Rebuilds the working fields from the stored ones. Example: a stored size of 307200 (300K)
	 * selects index 2 (500K) but leaves the size unchanged. A size of 2MB matches no entry and is
	 * clamped to index 3 with the size set to 1MB. A size of 0 gives selection -1.
	 */
	public final void Interpret()
	{
		ParseAttachmentListString();
		
		if ( mMaxAttachmentSize != 0 )
		{
			mBytesMenuSelection = -1;
			int i;
			for ( i = 0; i < kAttachmentSizeList.length; i++ )
			{
				if ( kAttachmentSizeList[i] >= mMaxAttachmentSize )
				{
					mBytesMenuSelection = i;
					break;
				}
			}
			
			// larger than every menu entry: clamp to the largest one
			if ( i == kAttachmentSizeList.length &&
				 mMaxAttachmentSize != 0 )
			{
				mBytesMenuSelection = i - 1;
				mMaxAttachmentSize = kAttachmentSizeList[i-1];
			}
		}
		else
			mBytesMenuSelection = -1;
		
		// Only exactly 604800 seconds counts as weekly purging; any other value reads as 0 days.
		if ( mAutoPurgeSeconds == k7DaysInSeconds )
			mAutoPurgeDays = 7;
		else
			mAutoPurgeDays = 0;
	}
	
	/**
	 * Compares only the working form plus mEncoding, so objects whose stored fields differ can
	 * still be equal; mEncoding must be non-null for the call to return.
	 */
	public final boolean Equals( GeneralMailInfo other )
	{
		if ( mFlags != other.mFlags )
			return false;
		if ( mBytesMenuSelection != other.mBytesMenuSelection )
			return false;
		if ( mAutoPurgeDays != other.mAutoPurgeDays )
			return false;
		if ( mValidAttachmentFlags != other.mValidAttachmentFlags )
			return false;
		if ( !mEncoding.equals(other.mEncoding) )
			return false;
		
		return true;
	}
	
	public final int BytesMenuSelection() { return mBytesMenuSelection; }
	/**
	 * Accepts -1 or an index into kAttachmentSizeList (0 to 3); PrepForSend indexes the array with
	 * any other value.
	 */
	public final void BytesMenuSelection( int selection ) { mBytesMenuSelection = selection; }
	
	public final boolean AutoPurgeWeekly() { return mAutoPurgeDays != 0; }
	
	public final void SaveCopies( boolean save ) { if ( save ) mFlags |= kSaveCopies; else mFlags &= ~kSaveCopies; }
	public final boolean SaveCopies() { return (mFlags & kSaveCopies) != 0; }
	public final void AutoEmptyTrash( boolean empty ) { if ( empty ) mFlags |= kAutoEmptyTrash; else mFlags &= ~kAutoEmptyTrash; }
	public final boolean AutoEmptyTrash() { return (mFlags & kAutoEmptyTrash) != 0; }
	public final void AutoPurge( boolean purge ) { if ( purge ) mFlags |= kAutoPurge; else mFlags &= ~kAutoPurge; }
	public final boolean AutoPurge() { return (mFlags & kAutoPurge) != 0; }
	/**
	 * Any nonzero day count is written as the 7-day period by PrepForSend, and comes back as 7
	 * after Interpret.
	 */
	public final void AutoPurgeDays( int days ) { mAutoPurgeDays = days; }
	public final int GetAutoPurgeDays() { return mAutoPurgeDays; } 
	
	public final String GetEncoding() { return mEncoding; }
	public final void SetEncoding( String aEncoding ) { mEncoding = aEncoding; }
	
	/**
	 * Inverts the argument because the stored bit means "don't quote".
	 */
	public final void SetQuoteReplies( boolean quote ) { if ( quote ) mFlags &= ~kDontQuote; else mFlags |= kDontQuote; }
	public final boolean GetQuoteReplies() { return (mFlags & kDontQuote) == 0; }
	public final void SetFilterSpam( boolean filter ) { if ( filter ) mFlags |= kFilterSpam; else mFlags &= ~kFilterSpam; }
	public final boolean GetFilterSpam() { return (mFlags & kFilterSpam) != 0; }
	public final void SetTrashOldSpam( boolean trash ) { if ( trash ) mFlags |= kTrashOldSpam; else mFlags &= ~kTrashOldSpam; }
	public final boolean GetTrashOldSpam() { return (mFlags & kTrashOldSpam) != 0; }
	
	public final GeneralMailInfo Clone()
	{
 		// Copies all eight fields directly, without going through Interpret, so the clone keeps
 		// unsent working edits.
 		GeneralMailInfo clone = new GeneralMailInfo();
 		clone.mFlags = mFlags;
 		clone.mAutoPurgeSeconds = mAutoPurgeSeconds;
 		clone.mMaxAttachmentSize = mMaxAttachmentSize;
 		clone.mValidAttachmentList = mValidAttachmentList;
 		clone.mBytesMenuSelection = mBytesMenuSelection;
 		clone.mAutoPurgeDays = mAutoPurgeDays;
 		clone.mValidAttachmentFlags = mValidAttachmentFlags;
 		clone.mEncoding = mEncoding;
 		return clone;
	}
	
	// From the GUI values
	private final void PrepForSend()
	{
		// Example: mAutoPurgeDays 3 becomes 604800 seconds, and mBytesMenuSelection 1 becomes a
		// size of 256000 bytes.
		mAutoPurgeSeconds = mAutoPurgeDays == 0 ? 0 : k7DaysInSeconds;
		mMaxAttachmentSize = mBytesMenuSelection != -1 ? kAttachmentSizeList[mBytesMenuSelection] : 0;
		BuildAttachmentListString();
	}

	private final void initDefaults()
	{
		// Leaves mFlags at zero, so every option bit is clear and replies are quoted by default.
		mValidAttachmentList = "";		// no bad attachments
		mBytesMenuSelection = -1;
		mEncoding = "ISO-8859-1";
	}

	public GeneralMailInfo()
	{
		initDefaults();
		// With these defaults Interpret yields no rejected kinds, selection -1 and purge days 0.
		Interpret();
	}	

	// variables	
	public short mFlags;
	private int mAutoPurgeSeconds;
	private int mMaxAttachmentSize;
	/**
	 * Only kept in step with mValidAttachmentFlags by Interpret and PrepForSend.
	 */
	private String mValidAttachmentList;
	private int mBytesMenuSelection;
	private int mAutoPurgeDays;
	private int mValidAttachmentFlags;
	private String mEncoding;
}
