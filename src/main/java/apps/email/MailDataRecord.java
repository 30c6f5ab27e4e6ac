/*
 * Stores one mail message's metadata in a 24-row DataRecord grid and exposes typed getters and
 * setters at fixed row and column positions. Single values sit in fixed columns of row 0 and of
 * the folder rows. List values (recipients, attachments, URLs) use one row per attribute with the
 * column as the list index, so parallel rows must stay aligned by index. The Set...List methods
 * clear both rows before rewriting them. Case-insensitive compare methods support sorting by
 * folder, subject, sender and recipient. GetHeader rebuilds a header that may be compressed or
 * held as attachment data through DataManager.
 */
package apps.email;

import danger.app.DataRecord;
import danger.io.ObjectOutputStream;
import danger.util.BitUtils;
import danger.util.ByteArray;
import danger.util.Lzss;

import java.io.IOException;

public class MailDataRecord 
{

    /**
     * Swaps the backing bytes inside the existing DataRecord instead of building a new one, so
     * every accessor then reads the new bytes; they must follow the same row layout defined by the
     * constants below.
     */
    public void
Overlay( byte[]data )
    {
	mData.mData = data;
    }
    
    
    /*
     *	Field access functions
     */
    
    static private final int kMiscFieldsRow = 0;
    	/**
    	 * Columns of row 0; each holds one int, except that kOriginalItemColumn is also reused as
    	 * column 0 for the subject and header rows.
    	 */
    	static private final int kOriginalItemColumn = 0;
    	static private final int kProfileColumn = 1;
    	static private final int kFlagsColumn = 2;
    	static private final int kDateColumn = 3;
    	static private final int kSizeColumn = 4;
    	static private final int kLastAccessColumn = 5;
    	static private final int kInsertionPointColumn = 6;
    	static private final int kFullHeaderUIDColumn = 7;
    	
    /**
     * Row 1 holds folder names and row 2 holds the matching item indexes, both addressed by the
     * same three location columns.
     */
    static private final int kFolderNameRow = 1;
    	static private final int kCurrentLocationColumn = 0;
    	static private final int kLastLocationColumn = 1;
    	static private final int kReferenceColumn = 2;
    	    
    static private final int kFolderIndexRow = 2;
    	    
    /**
     * Row 3 holds the message ID string at column 0 and a photo bit-set byte array at column 2.
     */
    static private final int kMessageIDRow = 3;
    	static private final int kMessageIDColumn = 0;
    	static private final int kThreadColumn = 1;
    	static private final int kIsPhotoColumn = 2;
    
    static private final int kSubjectRow = 4;
    
    static private final int kHeaderRow = 5;
    
    /**
     * From here on, rows come in name/address pairs where column i of both rows describes entry i,
     * and counts are always taken from the names row.
     */
    static private final int kFromNamesRow = 6;   
    static private final int kFromAddressesRow = 7;   
   
    static private final int kReplyToNamesRow = 8;   
    static private final int kReplyToAddressesRow = 9;   
    
    static private final int kToNamesRow = 10;   
    static private final int kToAddressesRow = 11;   
    
    static private final int kCCNamesRow = 12;   
    static private final int kCCAddressesRow = 13;   
    
    static private final int kBCCNamesRow = 14;   
    static private final int kBCCAddressesRow = 15;   
    
    /**
     * Attachment rows 16 to 22 are parallel lists indexed by attachment number; NumAttachments
     * counts only the names row.
     */
    static private final int kAttachmentNamesRow = 16;   
    static private final int kAttachmentOriginalTypeRow = 17;   
    static private final int kAttachmentOriginalSizeRow = 18;   
    static private final int kAttachmentTranscodedTypeRow = 19;   
    static private final int kAttachmentTranscodedSizeRow = 20;   
    static private final int kAttachmentPartIDRow = 21;
    static private final int kAttachmentUIDRow = 22;
    
    static private final int kURLListRow = 23;
    
    /**
     * Row count passed to both constructors; it must stay one more than the highest row index, 23.
     */
    static private final int kNumRows = 24;   
    
	/*
	 *	Miscellaneous data
	 */
	
    public final void 
SetProfile( int profile )
    {
	mData.putInt( kMiscFieldsRow, kProfileColumn, profile );    
    }
    public final MailProfile
GetProfile( )
    {
	// Looks up the profile by the stored int; if MailPrefs returns null for that number, profile 0
	// is returned instead.
	MailProfile theProfile = MailPrefs.GetProfile(
		mData.getInt( kMiscFieldsRow, kProfileColumn ) );
	if ( theProfile == null )
	    theProfile = MailPrefs.GetProfile( 0 );
	return theProfile;
    }

    public final void 
SetOriginalItemReference( int index )
    {
	mData.putInt( kMiscFieldsRow, kOriginalItemColumn, index );
    }
    public final int
GetOriginalItemReference( )
    {
	return mData.getInt( kMiscFieldsRow, kOriginalItemColumn );
    }

    
    public final void 
SetFlags( int flags )
    {
	mData.putInt( kMiscFieldsRow, kFlagsColumn, flags );
    }
    public final int 
GetFlags()
    {
	return mData.getInt( kMiscFieldsRow, kFlagsColumn );
    }
    /**
     * Read-modify-write of the whole flags int: with flags 0x9 and whichFlag 0x4, true stores 0xD
     * and false stores 0x9.
     */
    public final void
SetFlag( int whichFlag, boolean tf )
    {
	if ( tf == true )
	    SetFlags( GetFlags() | whichFlag );
	else
	    SetFlags( GetFlags() & ~whichFlag );
    }
    public final boolean
GetFlag( int whichFlag )
    {
	// True if any bit of whichFlag is set, so a mask of 0x3 reads true when only 0x1 is set.
	if ( (GetFlags() & whichFlag) == 0)
	    return false;
	else
	    return true;
    }
    
    public final void 
SetDate( int date )
    {
	mData.putInt( kMiscFieldsRow, kDateColumn, date );
    }
    public final int 
GetDate()
    {
	return mData.getInt( kMiscFieldsRow, kDateColumn );
    }

    public final void 
SetLastAccess( int access )
    {
	mData.putInt( kMiscFieldsRow, kLastAccessColumn, access );
    }
    public final int
GetLastAccess( )
    {
	// Records whose row 0 has five or fewer columns have no last-access value, so 0 is returned
	// instead of reading a column that doesn't exist.
	if ( mData.countColumns( kMiscFieldsRow) > kLastAccessColumn )
	    return mData.getInt( kMiscFieldsRow, kLastAccessColumn );
	else
	    return 0;
    }

    public final void 
SetInsertionPoint( int insertion )
    {
	mData.putInt( kMiscFieldsRow, kInsertionPointColumn, insertion );
    }
    public final int
GetInsertionPoint( )
    {
	// Same guard as GetLastAccess: the insertion point needs at least seven columns in row 0,
	// otherwise 0 is returned.
	if ( mData.countColumns( kMiscFieldsRow) > kInsertionPointColumn )
	    return mData.getInt( kMiscFieldsRow, kInsertionPointColumn );
	else
	    return 0;
    }

    public final void 
SetSize( int size )
    {
	mData.putInt( kMiscFieldsRow, kSizeColumn, size );
    }
    public final int 
GetSize()
    {
	return mData.getInt( kMiscFieldsRow, kSizeColumn );
    }


    /*
     * 	Folder name functions
     */
    
    public final void 
SetCurrentIndex( int index )
    {
   	// The index goes in row 2 at the same column the folder name uses in row 1, so the name and
   	// the index together locate the item.
   	mData.putInt( kFolderIndexRow, kCurrentLocationColumn, index );
    }
    public final int
GetCurrentIndex()
    {
    	return mData.getInt( kFolderIndexRow, kCurrentLocationColumn );
    }
    public final void 
SetLastIndex( int index )
    {
	mData.putInt( kFolderIndexRow, kLastLocationColumn, index );
    }
    public final int
GetLastIndex()
    {
    	return mData.getInt( kFolderIndexRow, kLastLocationColumn );
    }
    public final void 
SetReferenceIndex( int index )
    {
	mData.putInt( kFolderIndexRow, kReferenceColumn, index );
    }
    public final int
GetReferenceIndex()
    {
    	return mData.getInt( kFolderIndexRow, kReferenceColumn );
    }

    public final void 
SetCurrentFolder( String name )
    {
	mData.putString( kFolderNameRow, kCurrentLocationColumn, name );
    }
    public final String 
GetCurrentFolder()
    {
	return mData.getString( kFolderNameRow, kCurrentLocationColumn );
    }


    public final void SetLastFolder( String name )
    {
	mData.putString( kFolderNameRow, kLastLocationColumn, name );
    }
    public final String GetLastFolder()
    {
	return mData.getString( kFolderNameRow, kLastLocationColumn );
    }


    public final void
SetReferenceFolder( String name )
    {
	mData.putString( kFolderNameRow, kReferenceColumn, name );
    }
    public final String
GetReferenceFolder()
    {
	return mData.getString( kFolderNameRow, kReferenceColumn );
    }
    
    public final void 
SetReference( MailBody body )
      {
    	// Copies the other message's current folder name and index at call time; a later move of
    	// that message does not update this reference.
    	SetReferenceFolder(body.mData.GetCurrentFolder());
    	SetReferenceIndex(body.mData.GetCurrentIndex());
      }
    
    public final int
FolderNameCompareIgnoreCase( MailDataRecord otherRecord )
    {
	// Compares only the current-location folder names of the two records, ignoring case.
	return mData.stringCompareIgnoreCase( kFolderNameRow, kCurrentLocationColumn, 
						otherRecord.mData, kFolderNameRow, kCurrentLocationColumn );
    }
    public final int
FolderNameCompareIgnoreCase( String otherName )
    {
	return mData.stringCompareIgnoreCase( kFolderNameRow, kCurrentLocationColumn, otherName );
    }


    /*
     *	Subject functions
     */
    
    public final int
SubjectCompareIgnoreCase( int index, MailDataRecord otherRecord, int otherIndex )
    {
	// Compares the subject strings of both records case-insensitively, passing index and
	// otherIndex unchanged to DataRecord.
	return mData.stringCompareIgnoreCase( kSubjectRow, kOriginalItemColumn, index, 
						otherRecord.mData, kSubjectRow, kOriginalItemColumn, otherIndex );
    }

    /*
     *	Sender / recipient comparison; falls back from names to addresses
     *	(and from To to CC) and sorts empty entries first
     */

    public final int
FromCompareIgnoreCase( MailDataRecord otherRecord )
    {
	int row;
	// Chooses the first sender's name if it is non-empty, else the first address, else -1 for no
	// usable sender; a record with zero name columns gets -1 even if address columns exist.
	if ( NumFromAddresses() < 1 )
	    row = -1;
	else if ( mData.getStringLength( kFromNamesRow, 0 ) != 0 )
	    row = kFromNamesRow;
	else if ( mData.getStringLength( kFromAddressesRow, 0 ) != 0 )
	    row = kFromAddressesRow;
	else
	    row = -1;

	int otherRow;
	if ( otherRecord.NumFromAddresses() < 1 )
	    otherRow = -1;
	else if ( otherRecord.mData.getStringLength( kFromNamesRow, 0 ) != 0 )
	    otherRow = kFromNamesRow;
	else if ( otherRecord.mData.getStringLength( kFromAddressesRow, 0 ) != 0 )
	    otherRow = kFromAddressesRow;
	else
	    otherRow = -1;

	// Records without a usable sender sort first and compare equal to each other; for example, no
	// sender against a record named Ann gives -1. A name can be compared against an address,
	// because only the chosen rows' column 0 are used.
	if ( row == -1 )
	{
	    if ( otherRow == -1 )
		return 0;
	    return -1;
	}
	if ( otherRow == -1 )
	    return 1;
	return mData.stringCompareIgnoreCase( row, 0, otherRecord.mData, otherRow, 0 );
    }

    public final int
ToCompareIgnoreCase( MailDataRecord otherRecord )
    {
	int row;
	// Same selection as FromCompareIgnoreCase, applied to the first To entry.
	if ( NumToAddresses() < 1 )
	    row = -1;
	else if ( mData.getStringLength( kToNamesRow, 0 ) != 0 )
	    row = kToNamesRow;
	else if ( mData.getStringLength( kToAddressesRow, 0 ) != 0 )
	    row = kToAddressesRow;
	else
	    row = -1;
	// The first CC entry is tried only when To yields no usable row, so a message with only CC
	// recipients sorts by its first CC name or address.
	if ( row == -1 )
	{
	    if ( NumCCAddresses() < 1 )
		row = -1;
	    else if ( mData.getStringLength( kCCNamesRow, 0 ) != 0 )
		row = kCCNamesRow;
	    else if ( mData.getStringLength( kCCAddressesRow, 0 ) != 0 )
		row = kCCAddressesRow;
	    else
		row = -1;
	}

	int otherRow;
	if ( otherRecord.NumToAddresses() < 1 )
	    otherRow = -1;
	else if ( otherRecord.mData.getStringLength( kToNamesRow, 0 ) != 0 )
	    otherRow = kToNamesRow;
	else if ( otherRecord.mData.getStringLength( kToAddressesRow, 0 ) != 0 )
	    otherRow = kToAddressesRow;
	else
	    otherRow = -1;
	if ( otherRow == -1 )
	{
	    if ( otherRecord.NumCCAddresses() < 1 )
		otherRow = -1;
	    else if ( otherRecord.mData.getStringLength( kCCNamesRow, 0 ) != 0 )
		otherRow = kCCNamesRow;
	    else if ( otherRecord.mData.getStringLength( kCCAddressesRow, 0 ) != 0 )
		otherRow = kCCAddressesRow;
	    else
		otherRow = -1;
	}

	// Same ordering rule as the sender compare: an empty side sorts first, and two empty sides are
	// equal.
	if ( row == -1 )
	{
	    if ( otherRow == -1 )
		return 0;
	    return -1;
	}
	if ( otherRow == -1 )
	    return 1;
	return mData.stringCompareIgnoreCase( row, 0, otherRecord.mData, otherRow, 0 );
    }
    
    public final void 
SetSubject( String subject )
    {
	mData.putString( kSubjectRow, kOriginalItemColumn, subject );
    }
    public final String GetSubject()
    {
	return mData.getString( kSubjectRow, kOriginalItemColumn );
    }


	public final int 
GetHeaderUID()
	{
		return mData.getInt( kMiscFieldsRow, kFullHeaderUIDColumn );
	}
	
	public final void SetHeaderUID( int uid )
	{
		mData.putInt( kMiscFieldsRow, kFullHeaderUIDColumn, uid );
	}
    
    public final void
ClearHeader()
	{
    	// Clears only the header row's string content; the 0x8000 and 0x80000 flags and the stored
    	// header UID are left as they are.
    	mData.clearRowString( kHeaderRow );
	}
	public final void 
SetHeader( byte[] header )
    {
		// Stores the bytes unchanged; GetHeader treats them as compressed only when flag 0x8000 is
		// set, so the flags must match what was stored.
		mData.putByteArray( kHeaderRow, kOriginalItemColumn, header );
    }
    public final void 
SetHeader( String header )
    {
		// Read back by GetHeader only while both 0x8000 and 0x80000 are clear.
		mData.putString( kHeaderRow, kOriginalItemColumn, header );
    }
    public final String
GetHeader()
    {
    	// Chooses one of four sources from the two flag bits: a plain string in row 5, plain
    	// attachment data found by GetHeaderUID, or either of these compressed.
    	int flags = GetFlags();
    	
    	// 0x8000: header is compressed, 0x80000: full header is stored as attachment data
    	if ( (flags & 0x8000) == 0 )
    	{
    		if ( ( flags & 0x80000 ) != 0 )
    			return new String( DataManager.GetAttachmentData( GetHeaderUID() ) );
    		else
    			return mData.getString( kHeaderRow, kOriginalItemColumn );
    	}
    	
    	byte [] src;
    	
    	if ( ( flags & 0x80000 ) != 0 )
    		src = DataManager.GetAttachmentData( GetHeaderUID() );
    	else
    		src = mData.getByteArray( kHeaderRow, kOriginalItemColumn );
    	// The compressed layout is a 4-byte decompressed length at offset 0 followed by Lzss data;
    	// for example, a 20-byte src declaring 100 decodes its last 16 bytes into a 100-byte
    	// buffer.
    	byte [] dst = new byte [ ByteArray.readInt( src, 0 ) ];
    	Lzss.decode( src, 4, src.length - 4, dst );
    	// Both the compressed path and the plain attachment path build text with the platform
    	// default charset.
    	return new String( dst );
    }
    
    
    /*
     *	Recipient address functions
     */
    
    public final Recipient[]
GetRecipientList( int nameRow, int addressRow )
    {
	// Builds one Recipient per column of the names row and reads each address from the same
	// column, so extra address columns are ignored; an empty names row gives a zero-length array.
	int n = mData.countColumns(nameRow),i;
	Recipient recs[] = null;
	
	recs = new Recipient[n];
	for ( i = 0; i < n; i++ )
	{
	    recs[i] = new Recipient();
	    recs[i].SetName( mData.getString(nameRow,i) );
	    recs[i].SetAddress( mData.getString(addressRow,i) );
	}
	
	return recs;
    }
    public final void
SetRecipientList( Recipient recs[], int nameRow, int addressRow )
    {
	int i;
	
	// Writes columns 0 to recs.length-1 without clearing first; a later column keeps its old value
	// unless the caller cleared the rows, as the Set...List wrappers do.
	for ( i = 0; i < recs.length; i++ )
	{
	    mData.putString( nameRow, i, recs[i].GetName() );
	    mData.putString( addressRow, i, recs[i].GetAddress() );
	}
	
    }

    
    public final Recipient[]
GetFromList()
    {
	return GetRecipientList( kFromNamesRow, kFromAddressesRow );
    }
    public final void
SetFromList( Recipient recs[] )
    {
	// Clearing first means the old sender entries are cleared before the new list is written.
	ClearFromAddresses();
	SetRecipientList( recs, kFromNamesRow, kFromAddressesRow );
    }
    public final void
ClearFromAddresses()
    {
	mData.clearRowString( kFromNamesRow );
	mData.clearRowString( kFromAddressesRow );
    }
    public final int 
NumFromAddresses()
    {
	// Counted from the names row, so a sender is counted only if it has a name entry, even an
	// empty one.
	return mData.countColumns( kFromNamesRow );
    }
    public final  void
SetFromName( int i, String name )
    {
	mData.putString( kFromNamesRow, i, name );
    }
    public final  String
GetFromName( int i )
    {
	return mData.getString( kFromNamesRow, i );
    }
    public final  void
SetFromAddress( int i, String address )
    {
	mData.putString( kFromAddressesRow, i, address );
    }
    public final  String
GetFromAddress( int i )
    {
	return mData.getString( kFromAddressesRow, i );
    }
    
    
    public final void
ClearReplyToAddresses()
    {
	mData.clearRowString( kReplyToNamesRow );
	mData.clearRowString( kReplyToAddressesRow );
    }
    public final int
NumReplyToAddresses()
    {
	// Reply-to has only per-index accessors; like the other lists, its count comes from the names
	// row.
	return mData.countColumns( kReplyToNamesRow );
    }
    public final  void
SetReplyToName( int i, String name )
    {
	mData.putString( kReplyToNamesRow, i, name );
    }
    public final  String
GetReplyToName( int i )
    {
	return mData.getString( kReplyToNamesRow, i );
    }
    public final  void
SetReplyToAddress( int i, String address )
    {
	mData.putString( kReplyToAddressesRow, i, address );
    }
    public final  String
GetReplyToAddress( int i )
    {
	return mData.getString( kReplyToAddressesRow, i );
    }

    
    public final void
ClearToAddresses()
    {
	mData.clearRowString( kToNamesRow );
	mData.clearRowString( kToAddressesRow );
    }
    public final Recipient[]
GetToList()
    {
	return GetRecipientList( kToNamesRow, kToAddressesRow );
    }
    public final void
SetToList( Recipient recs[] )
    {
	ClearToAddresses();
	SetRecipientList( recs, kToNamesRow, kToAddressesRow );
    }
    public final int
NumToAddresses()
    {
	return mData.countColumns( kToNamesRow );
    }
    public final void
SetToName( int i, String name )
    {
	mData.putString( kToNamesRow, i, name );
    }
    public final  String
GetToName( int i )
    {
	return mData.getString( kToNamesRow, i );
    }
    public final void
SetToAddress( int i, String address )
    {
	mData.putString( kToAddressesRow, i, address );
    }
    public final  String
GetToAddress( int i )
    {
	return mData.getString( kToAddressesRow, i );
    }
    
    
    public final void
ClearCCAddresses()
    {
	mData.clearRowString( kCCNamesRow );
	mData.clearRowString( kCCAddressesRow );
    }
    public final Recipient[]
GetCCList()
    {
	return GetRecipientList( kCCNamesRow, kCCAddressesRow );
    }
    public final void
SetCCList( Recipient recs[] )
    {
	ClearCCAddresses();
	SetRecipientList( recs, kCCNamesRow, kCCAddressesRow );
    }
    public final int
NumCCAddresses()
    {
	return mData.countColumns( kCCNamesRow );
    }
    public final  void
SetCCName( int i, String name )
    {
	mData.putString( kCCNamesRow, i, name );
    }
    public final  String
GetCCName( int i )
    {
	return mData.getString( kCCNamesRow, i );
    }
    public final  void
SetCCAddress( int i, String address )
    {
	mData.putString( kCCAddressesRow, i, address );
    }
    public final  String
GetCCAddress( int i )
    {
	return mData.getString( kCCAddressesRow, i );
    }
    
    
    public final void
ClearBCCAddresses()
    {
	mData.clearRowString( kBCCNamesRow );
	mData.clearRowString( kBCCAddressesRow );
    }
    public final Recipient[]
GetBCCList()
    {
	return GetRecipientList( kBCCNamesRow, kBCCAddressesRow );
    }
    public final void
SetBCCList( Recipient recs[] )
    {
	ClearBCCAddresses();
	SetRecipientList( recs, kBCCNamesRow, kBCCAddressesRow );
    }
    public final int
NumBCCAddresses()
    {
	return mData.countColumns( kBCCNamesRow );
    }
    public final  void
SetBCCName( int i, String name )
    {
	mData.putString( kBCCNamesRow, i, name );
    }
    public final  String
GetBCCName( int i )
    {
	return mData.getString( kBCCNamesRow, i );
    }
    public final  void
SetBCCAddress( int i, String address )
    {
	mData.putString( kBCCAddressesRow, i, address );
    }
    public final  String
GetBCCAddress( int i )
    {
	return mData.getString( kBCCAddressesRow, i );
    }
    
    
    /*
     * 	Attachment functions
     */

    public final int
NumAttachments()
    {
	// Only the names row is counted; the type, size, part ID and UID rows are read at the same
	// indexes.
	return mData.countColumns( kAttachmentNamesRow );
    }
    public final void
SetAttachmentName( int i, String name )
    {
	mData.putString( kAttachmentNamesRow, i, name );
    }
    public final String
GetAttachmentName( int i )
    {
	return mData.getString( kAttachmentNamesRow, i );
    }
    public final void
SetAttachmentOriginalType( int i, String type )
    {
	mData.putString( kAttachmentOriginalTypeRow, i, type );
    }
    public final String
GetAttachmentOriginalType( int i )
    {
	return mData.getString( kAttachmentOriginalTypeRow, i );
    }
    public final void
SetAttachmentTranscodedType( int i, String type )
    {
	mData.putString( kAttachmentTranscodedTypeRow, i, type );
    }
    public final String
GetAttachmentTranscodedType( int i )
    {
	return mData.getString( kAttachmentTranscodedTypeRow, i );
    }
    public final void
SetAttachmentOriginalSize( int i, int size )
    {
	mData.putInt( kAttachmentOriginalSizeRow, i, size );
    }
    public final int
GetAttachmentOriginalSize( int i )
    {
	return mData.getInt( kAttachmentOriginalSizeRow, i );
    }
    
    public final void
SetAttachmentTranscodedSize( int i, int size )
    {
	mData.putInt( kAttachmentTranscodedSizeRow, i, size );
    }
    public final int
GetAttachmentTranscodedSize( int i )
    {
	return mData.getInt( kAttachmentTranscodedSizeRow, i );
    }
    
    public final void
SetAttachmentPartID( int i, int partID )
    {
	mData.putInt( kAttachmentPartIDRow, i, partID );
    }
    public final int
GetAttachmentPartID( int i )
    {
	return mData.getInt( kAttachmentPartIDRow, i );
    }
    
    
    public final void
SetAttachmentUID( int i, int uid )
    {
	mData.putInt( kAttachmentUIDRow, i, uid );
    }
    public final int
GetAttachmentUID( int i )
    {
	return mData.getInt( kAttachmentUIDRow, i );
    }


    
    /*
     *	URL functions
     */

    public final int
NumURLs()
    {
	return mData.countColumns( kURLListRow );
    }
    public final void 
SetURL( int i, String url )
    {
	mData.putString( kURLListRow, i, url );
    }
    public final String
GetURL( int i )
    {
	return mData.getString( kURLListRow, i );
    }
    public final void
ClearURLList( )
    {
	mData.clearRowString( kURLListRow );
    }
    
    /*
     * 	Message ID functions
     */

    public final void 
SetMessageID( String UID )
    {
	mData.putString( kMessageIDRow, kMessageIDColumn, UID );
    }
    public final String
GetMessageID( )
    {
	return mData.getString( kMessageIDRow, kMessageIDColumn );
    }


    public final void 
SetIsPhoto( int indexPhoto, boolean state )
    {
    	byte [] photoFlags = null;
    	// The bit array lives in row 3 column 2; when that column is absent, null is passed to
    	// BitUtils.stretchSet, and whatever array it returns is written back.
    	if (mData.countColumns( kMessageIDRow) > kIsPhotoColumn )
     		photoFlags = mData.getByteArray( kMessageIDRow, kIsPhotoColumn);
    	photoFlags = BitUtils.stretchSet(photoFlags, indexPhoto, state);
    	mData.putByteArray( kMessageIDRow, kIsPhotoColumn, photoFlags );
    }
    public final boolean 
GetIsPhoto(int indexPhoto)
    {
    	boolean result = false;
    	// Returns false when the column is absent, so a record that was never marked reports no
    	// photo bits.
    	if ( mData.countColumns( kMessageIDRow) > kIsPhotoColumn )
    	{
    		byte [] photoFlags = mData.getByteArray( kMessageIDRow, kIsPhotoColumn ); 
    		result = BitUtils.get(photoFlags,indexPhoto);
    	}

		return result;
    }
    

    /*
     * 	MailDataRecord writing
     */
    
    public final void
WriteToAddresses( ObjectOutputStream stream ) throws IOException
    {
	WriteAddresses( stream, kToNamesRow, kToAddressesRow );
    }
    public final void
WriteCCAddresses( ObjectOutputStream stream ) throws IOException
    {
	WriteAddresses( stream, kCCNamesRow, kCCAddressesRow );
    }
    public final void
WriteBCCAddresses( ObjectOutputStream stream ) throws IOException
    {
	WriteAddresses( stream, kBCCNamesRow, kBCCAddressesRow );
    }
    public final void
WriteAddresses( ObjectOutputStream stream, int nameRow, int addressRow ) throws IOException
    {
	// Writes a short count followed by name and address string pairs; the cast to short wraps any
	// count above 32767.
	int n = mData.countColumns(nameRow),i;
	
	stream.writeShort( (short)n );
	for ( i = 0; i < n; i++ )
	{
	    stream.writeString( mData.getString(nameRow,i) );
	    stream.writeString( mData.getString(addressRow,i) );
	}
    }
    
    
    /*
     * 	Constructors
     */
    
    public
MailDataRecord()
    {
	// Stores an explicit size of 0 so that a new record starts with a size value in row 0.
	mData = new DataRecord( kNumRows );
	SetSize( 0 );
    }
    
    public
MailDataRecord(byte[]data)
    {
	// Wraps bytes stored earlier using the same row count; nothing is checked here, and the
	// column-count guards in GetLastAccess and GetInsertionPoint handle a short row 0.
	mData = new DataRecord( data, kNumRows );
    }
    
    
    /**
     * Package-private backing grid; the compare methods read otherRecord.mData directly.
     */
    DataRecord mData;

};
