package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.FlashAlert;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.photopicker.PhotoPicker;
import danger.util.StringUtils;

import java.util.Vector;

/**
 * Window holding one ComposeView. It remembers the reply, forward and draft originals so that a
 * saved draft can point back to them, and it completes a calling IPC when hidden.
 */
public class ComposeWindow
    extends ScreenWindow
    implements EmailCommands, EmailResources, SystemStrings,
               EmailStrings, AppResources, ResourceIDs
{
/**
 * Each flag is a distinct bit so they can be OR'd together, e.g. kNoAtSign | kNothingAfter == 9.
 */
static public final int kNoAtSign      = (1 << 0);
static public final int kDoubleAtSign  = (1 << 1);
static public final int kNothingBefore = (1 << 2);
static public final int kNothingAfter  = (1 << 3);

private Window         mReturnWindow;  // "return" to here when window closes

private ComposeView    mView;
private MailBody       mMail;
private MailBody       mReplyOriginal;
private MailBody       mForwardOriginal;
private MailBody       mDraftOriginal;
PhotoPicker            mPhotoPicker;
                    // IPC to return things to when this window closes
private IPCIncoming    mCallingIPC;

public
String
getTitle ( )
{
  // Falls back to the same string Init sets as the title when no title has been set.
  return ( mTitle != null ? mTitle : Email.GetInstance().getString(97) );
}

/****************************************************************************

Initialization

****************************************************************************/

/** Constructor with nothing passed in */
public
ComposeWindow ( )
{
  // With a null mail nothing is copied in: no addressees, subject, body or originals.
  Init( null, false, false );
}

/** Constructor with a non-null MailBody object. This usually corresponds to
    the creation of a "reply" or "forward" of a message */
public
ComposeWindow ( MailBody mail, boolean draft, boolean remove_signature )
{
  Init( mail, draft, remove_signature );
}

/** Finish constructing the window, including the compose view inside it */
private final void
Init ( MailBody mail, boolean draft, boolean remove_signature )
{
  Email email = Email.GetInstance();
  setTitle( email.getString( 97 ) );
  setIcon( email.getBitmap( -1005 ) );

  mMail = mail;

  // The view must exist, fill the window and be initialised before any mail data is copied,
  // because SetAddressees, SetSubject and SetBody all write into mView's fields.
  mView = new ComposeView();
  mView.setPosition( 0, 0 );
  mView.setActualSize( getWidth(), getHeight() );
  mView.setBackgroundColor(mStyle.getColor(28));
  addChild( mView );
  mView.show();
  setFocusedChild( mView );
  mView.Init( mMail );

  if ( mail != null )
    {
      // Copy the original mail information as necessary

      // To, CC, BCC information - all of which will have been initialized
      // when the original mail was loaded from persistent storage, or
      // subsequently edited through the MailBody interface
      SetAddressees(mail.mData);

      // Set the subject header - will also have been retrieved from loaded mail
      SetSubject( mail.mData.GetSubject() );

      // Strip the profile signature from the body if asked to; otherwise
      // restore the saved insertion point
      if (remove_signature)
         SetBody( RemoveSignature( mail.GetBody() ) );
      else
      {
         // The saved insertion point is restored only together with the unmodified body it was
         // recorded against.
         SetBody( mail.GetBody() );
         SetInsertionPoint( mail.mData.GetInsertionPoint() );
      }

      // Remember the draft we opened
      if ( draft ) mDraftOriginal = mail;

      // See if this is a reply to another message
      if ( mail.IsAReply() )
         {
           // If the UID lookup yields null, SetReplyOriginal ignores it and mReplyOriginal stays
           // null.
           SetReplyOriginal( DataManager.GetMailByUID( mail.mData.GetOriginalItemReference() ), draft, remove_signature );
         }
      else if ( mail.IsAForward() )
         {
           SetForwardOriginal( DataManager.GetMailByUID( mail.mData.GetOriginalItemReference() ), draft, remove_signature );
         }
  }
}


/****************************************************************************

Public Interface

****************************************************************************/

public final void
hide ( )
{
  // Completes the IPC that opened this window before hiding, choosing the completion call by
  // ReturnToCallerSafe.
  if (mCallingIPC != null)
     {
       if (Email.GetInstance().ReturnToCallerSafe())
          Registrar.completeIPCReturnToSender(mCallingIPC);
       else
          Registrar.completeIPC(mCallingIPC);
   }

  super.hide();
}

public final boolean
eventWidgetUp(int widgetID, Event ev)
{
  switch (widgetID)
    {
    case -3:
      // A non-empty message is not closed here. The alert posts a type 16 event to this window,
      // and that handler saves a draft and closes.
      if (! EmptyMail())
        {
      Event closeEvent = new Event( this, 16 );
      FlashAlert.DisplayAlert( Email.GetInstance().getString( 113 ), Email.GetInstance().getString( 112 ), null, false, 1000, closeEvent );
        }
                // No need to ask to save a blank message
      else
      {
                hide();
                Email.GetInstance().CloseComposeWindow( this );
      }
          return true;
    default:
          return super.eventWidgetUp(widgetID, ev);
    }
}

// return true if there are no recipients, subject, body or attachments
private final boolean
EmptyMail ( )
{
  // If any recipient field has text, the mail is not empty
  if ( ValidMessage() ) {
    return false;
  }

  // At this point, we know that all of the recipient fields contain no text

  // If we have a subject, the mail is not empty
  if (mView.mSubject.numChars() > 0) {
    return false;
  }

  // If we have a message, the mail is not empty
  if (mView.mMessage.numChars() > 0) {
    return false;
  }

  // If there is at least one attachment, the mail is not empty
  if (mView.mAttachments.size() > 0) {
    return false;
  }

  return true;
}

/**
 * The menu is rebuilt from scratch on every call so that enabled states follow the current content
 * and focus.
 */
public final void
adjustActionMenuState ( )
{
  Menu menu = getActionMenu();

  menu.removeAllItems();

  menu.addItem( Email.GetInstance().getString( 96 ), 10, 0, this, null ).setShortcut( 'M' );

  MenuItem item = menu.addItem( Email.GetInstance().getString( 98 ), 16, 0, this, this );
        item.setShortcut( '\002' );

        /** If the compose window is still empty of components, we should
         *  disable the tmp save command
         */
        if (EmptyMail())
        item.disable();

  menu.addDivider();

  menu.addItem( Email.GetInstance().getString( 99 ),  1, 0, null, mView );
  menu.addItem( Email.GetInstance().getString( 100 ), 2, 0, null, mView );
  menu.addItem( Email.GetInstance().getString( 101 ), 3, 0, null, mView );

  menu.addDivider();

  item = menu.addItem( Email.GetInstance().getString( 102 ), 34, 0, null, this );
  item.setShortcut( 'P' );
  item.setIcon(Bitmaps.get(-3010));

  item = menu.addItem( Email.GetInstance().getString( 103 ), 35, 0, null, this );
  // Enabled only when an attachment has focus. The event carries that AttachmentView so mView
  // knows which attachment the command applies to.
  if ( mView.getFocusedChild() instanceof AttachmentView )
    {
      item.enable();
      item.setEvent( mView, 35, 0, mView.getFocusedChild() );
    }
  else
    {
      item.disable();
    }

  menu.addDivider();

  // Only display the "discard draft" if we had opened a draft...
  if ( mDraftOriginal != null )
    {
      menu.addItem( Email.GetInstance().getString( 70 ), 18, 0, this, this ).setShortcut( (char)8, true );
      menu.addDivider();
    }

  menu.addTextEditItems( this );

  menu.addDivider();

  // If this email is not currently a draft (to be sent later)
  // be sure to allow it to be discarded.

  if ( mDraftOriginal ==  null)
    {
      menu.addItem( Email.GetInstance().getString( 70 ), 38, 0, this, this )
        .setShortcut( (char)8, true );
    }
  else
    {
      menu.addItem( Strings.get( -9026 ),
                    38, 0, this, this )
          .setShortcut( '.' );
    }

}

// handle command events
public final boolean
receiveEvent ( Event ev )
{
  switch ( ev.type )
    {
    case 16:
      {
      // Empty mail closes without saving. Otherwise a new draft is built and, if this window was
      // opened from a draft, that draft is also sent to the app. The window closes in both cases.
      if ( !EmptyMail() )
        {
        BuildDraft();
          if ( mDraftOriginal != null )
            sendEventToWindow( new Event( Email.GetInstance(), 38, 0, 1, mDraftOriginal ) );
        }

        Email.GetInstance().CloseComposeWindow( this );
      hide();
      return true;
      }

    // Consumed but does nothing unless a draft was opened. The window is closed before the draft
    // is handed to the app.
    case 18:
      {
      if ( mDraftOriginal != null )
        {
        hide();
        Email.GetInstance().CloseComposeWindow( this );
        sendEventToWindow( new Event( Email.GetInstance(), 8, 0, 1, mDraftOriginal ) );
        }
      return true;
      }

    case 34:
      {
      AttachPhoto();
      return true;
      }

    // Closes without saving anything.
    case 38:
      {
      hide();
            Email.GetInstance().CloseComposeWindow( this );
      return true;
      }

    default:
      return super.receiveEvent( ev );
    }
}

/****************************************************************************

Mail Composition

****************************************************************************/

/**
Saves a composed message as a draft, and notifies the mail app to update
its information
**/
public final void
BuildDraft ( )
{
  // The mail needs to have the "Save Copy" flag set, the "IsDraft" flag set
  // (so it is not sent), and both the "last" and "current" folder settings
  // need to be set to "Drafts"

  MailBody         mail;

  // Just create a regular mail body object
  mail = new MailBody();

  // Retrieve profile, and set stationary and default to/cc/bcc addresses
  MailProfile profile = GetProfile();
  mail.SetProfile( profile );
  mail.SetAddressesFromProfile( profile );

  // Add the MailDataRecord to its mDataManager
  mail.mUID = DataManager.AddMailRecord( mail.mData.mData.mData );

  // Make sure the profile slot is stored
  mail.mData.SetProfile( profile.GetSlot() );

  // Set the list of recipient addresses
  {
    Recipient [] to_list = GetToFields();
    // Clearing first makes record index i match the i-th To field, empty fields included.
    mail.mData.ClearToAddresses();
    for ( int i = 0; i < to_list.length; i++ )
      {
        mail.mData.SetToName( i, to_list[i].GetName() );
        mail.mData.SetToAddress( i, to_list[i].GetAddress() );
      }
  }

    // Squirt all the CC addresses into the mail body
  {
    Recipient [] cc_list = GetCCFields();
    mail.mData.ClearCCAddresses();
    for ( int i = 0; i < cc_list.length; i++ )
      {
        mail.mData.SetCCName( i, cc_list[i].GetName() );
        mail.mData.SetCCAddress( i, cc_list[i].GetAddress() );
      }
  }

    // Squirt all the BCC addresses into the mail body
  {
    Recipient [] bcc_list = GetBCCFields();
    mail.mData.ClearBCCAddresses();
    for ( int i = 0; i < bcc_list.length; i++ )
      {
        mail.mData.SetBCCName( i, bcc_list[i].GetName() );
        mail.mData.SetBCCAddress( i, bcc_list[i].GetAddress() );
      }
  }

  // Set the subject as well as the content of the mail
  {
    String subject = GetSubject();
    String body = GetBody();

    mail.mData.SetSubject( subject );
    mail.SetBody( body );
    // Size counts characters of subject plus body only, e.g. a 10-char subject and a 200-char body
    // give 210. Attachments are not counted.
    mail.mData.SetSize( subject.length() + body.length() );
    mail.mData.SetInsertionPoint(mView.mMessage.getInsertionPoint());
  }

  // Set the date/time of the mail here
  mail.SetDateToNow();

  // Collect the attachments that go along with the draft
  Attachment[] att_list = MailBody.PruneAttachments( GetAttachments() );

    // set this as read and being in the Drafts folder
    mail.SetFullyRead();
    mail.mData.SetLastFolder( "Drafts" );
    mail.mData.SetLastIndex( 0 );
    mail.mData.SetCurrentFolder( "Drafts" );
    mail.mData.SetCurrentIndex( 0 );

    // See if this draft message is in response to another message,
    // and set the appropriate reference if it is
    if ( mReplyOriginal != null )
      {
        mail.SetReplyOriginal( mReplyOriginal );
      }
    else if ( mForwardOriginal != null )
      {
        mail.SetForwardOriginal( mForwardOriginal );
      }

    // Runs after the reply/forward step, so for an opened draft this call comes last.
    if ( mDraftOriginal != null )
      {
        // Drafts of drafts cannot be allowed
        mail.SetForwardOriginal( mDraftOriginal );
        // But we note the "originality" of this copy of the draft
    mail.SetFromService();
      }

    // Set the flag so that the message appears read
    mail.SetRead();

    // Mark it as being a draft message
    mail.SetDraft();

    // Set the "save copy" of this message so that it will be stored on the server
    mail.SetSaveCopy();

    // Finally, hand the draft over to the mail app
    sendEventToWindow( new Event( Email.GetInstance(), 17, 0, 0, new DraftRec( mail, att_list ) ) );
}

/**
Sets the recipients of this message - based on the addresses stored in the
given mail record
**/
// this is called when we are setting up a compose window from an existing mail
public final void
SetAddressees ( MailDataRecord mail )
{
  Recipient       recipient = new Recipient();
  String          copy;
  String          current_address;
  CCField         cc_field;
  BCCField        bcc_field;

  int             numAddresses;

  // Used to recognise the profile's copy address among CC/BCC entries so that field can be flagged
  // as the outgoing copy.
  MailProfile profile = GetProfile();
  copy = profile.DefaultingGetCopyAddress();

    // Set the "To" address(es)
    numAddresses = mail.NumToAddresses();
        // The first To address goes into the existing field 0; the rest get new fields.
        for ( int i = 0; i < numAddresses; i++ )
          {
            recipient.SetName( mail.GetToName( i ) );
        recipient.SetAddress( mail.GetToAddress( i ) );

        if ( i == 0 )
          mView.GetAddressField(mView.mTo, 0).SetAddress( recipient );
        else
          mView.AddToField( recipient );
      }

    // Set the "CC" address(es)
    numAddresses = mail.NumCCAddresses();
    for ( int i = 0; i < numAddresses; i++ )
      {
        current_address = mail.GetCCAddress( i );

        recipient.SetName( mail.GetCCName( i ) );
        recipient.SetAddress( current_address );

        cc_field = mView.AddCCField( recipient );
        // Exact, case-sensitive match. CC is flagged only when the profile sends non-blind copies,
        // and BCC only when it sends blind ones.
        if ( profile.GetSendCopies() && !profile.GetBlind() && current_address.equals( copy ) )
      {
            mView.SetCopyOutgoing( cc_field );
      }
      }

    // Set the "Blind CC" address(es)
    numAddresses = mail.NumBCCAddresses();
    for ( int i = 0; i < numAddresses; i++ )
      {
        current_address = mail.GetBCCAddress( i );

        recipient.SetName( mail.GetBCCName( i ) );
        recipient.SetAddress( current_address );

        bcc_field = mView.AddBCCField( recipient );
        if ( profile.GetSendCopies() && profile.GetBlind() && current_address.equals( copy ) )
      {
            mView.SetCopyOutgoing( bcc_field );
      }
      }
}

/**
 * Null arrays and an empty To array are skipped. The first To fills the existing field 0.
 */
public final void
SetAddressees ( Recipient[] to, Recipient[] cc, Recipient[] bcc )
{
  // Add all To addressees given in the array

  if ( to != null && to.length > 0 )
    {
      mView.GetAddressField(mView.mTo, 0).SetAddress( to[0] );

      for ( int i = 1; i < to.length; i++ )
      {
        mView.AddToField( to[i] );
      }
    }

  if ( cc != null )
    {
      for ( int i = 0; i < cc.length; i++ )
        {
          mView.AddCCField( cc[i] );
        }
    }

  if ( bcc != null )
    {
      for ( int i = 0; i < bcc.length; i++ )
        {
          mView.AddBCCField( bcc[i] );
        }
    }
}

public final void
SetAddressees ( String[] to, String[] cc, String[] bcc )
{
  Recipient recipient;

  // Add all To addressees given in the string array

  if ( to != null && to.length > 0 )
    {
          // Recipients built from plain strings carry an address only, no name.
          recipient= new Recipient();
          recipient.SetAddress( to[0] );
          mView.GetAddressField(mView.mTo, 0).SetAddress( recipient );

      for ( int i = 1; i < to.length; i++ )
        {
          recipient= new Recipient();
          recipient.SetAddress( to[i] );

              mView.AddToField( recipient );
        }
    }

  // Add all CC addresses given in the string array
  if ( cc != null )
    {
      for ( int i = 0; i < cc.length; i++ )
        {
          recipient = new Recipient();
          recipient.SetAddress( cc[i] );

          mView.AddCCField( recipient );
        }
    }

  // Add all BCC addresses given in the string array
  if ( bcc != null )
  {
    for ( int i = 0; i < bcc.length; i++ )
      {
        recipient = new Recipient();
        recipient.SetAddress( bcc[i] );

        mView.AddBCCField( recipient );
      }
  }
}

public final void AddToAddress (Recipient  recipient )
{ mView.AddToField(recipient ); }

public final void AddCCAddress (Recipient  recipient )
{ mView.AddCCField(recipient ); }

public final void AddBCCAddress (Recipient  recipient )
{ mView.AddBCCField(recipient ); }

// Returns the recipients of all To fields
public final Recipient[]
GetToFields ( )
{
  // One entry per To field in field order, including fields with no text.
  int            num = mView.mTo.size();
  Recipient []    list = new Recipient [num];
  ToField        to_addr;

  for ( int i = 0; i < num; i++ )
    {
    to_addr = (ToField)(mView.mTo.elementAt( i ));
    list[i] = to_addr.GetAddress();
    }

  return list;
}


// Returns the recipients of all CC fields
public final Recipient[]
GetCCFields ( )
{
  int            num = mView.mCC.size();
  Recipient []    list = new Recipient [num];
  CCField        cc_addr;

  for ( int i = 0; i < num; i++ )
    {
      cc_addr = (CCField)(mView.mCC.elementAt( i ));
      list[i] = cc_addr.GetAddress();
    }

  return list;
}


// Returns the recipients of all BCC fields
public final Recipient[]
GetBCCFields ( )
{
  int            num = mView.mBCC.size();
  Recipient []    list = new Recipient [num];
  BCCField        bcc_addr;

  for ( int i = 0; i < num; i++ )
    {
      bcc_addr = (BCCField)(mView.mBCC.elementAt( i ));
      list[i] = bcc_addr.GetAddress();
    }

  return list;
}


// Just set the data alone into the field
public final void
SetSubject ( String subject )
{
  // A null subject leaves the field cleared.
  mView.mSubject.clear();
  if (subject == null)
    return;
  mView.mSubject.insert( subject );
}

// Replace the body text
public final void
SetBody ( String body )
{
  mView.mMessage.clear();
  if (body == null)
    return;
  mView.mMessage.insert( body );
}

// Set the cursor position in the body text
final void
SetInsertionPoint(int point)
{
  mView.mMessage.setInsertionPoint(point);
}


// Insert other string
public final void
InsertIntoBody ( String body )
{
  mView.mMessage.insert(body);
}

public final void
InsertIntoBody ( char body )
{
  mView.mMessage.insert(body);
}

// reset the cursors to the beginning of the string
public final void
ResetCursors ( )
{
  mView.mMessage.setInsertionPoint( 0 );
}

// Called to attach a set of images to the mail
public final void
AttachImages ( int[] resourceIDs )
{
  mView.AttachImages( resourceIDs );
}

public final String
GetSubject ( )
{
  return mView.mSubject.getString();
}


public final Vector
GetAttachments ( )
{
  return mView.mAttachments;
}

public final String
GetBody ( )
{
  // Return the entire string in the field
  return mView.mMessage.getString();
}

public final String
GetSignature ( )
{
  // Empty when there is no signature view or it has no text. Otherwise it is prefixed with "\r",
  // e.g. "Bob" becomes "\rBob".
  if (mView.mSig == null)
    return "";
  if (mView.mSig.numChars() == 0)
    return "";
  return new StringBuffer("\r").append(mView.mSig.getString()).toString();
}

/**
 * Return the currently-selected profile from the "From" menu.
 */
public final MailProfile
GetProfile ( )
{
  // The menu value is the selected index, and each From item's event argument holds its
  // MailProfile.
  int index = mView.mFromMenu.getValue();
  return (MailProfile)(mView.mFromMenu.getItem(index).getEvent().argument);
}

// Set the cursor and selection to point at the subject field
public final void SwitchToSubject ( ) { mView.setFocusedChild( mView.mSubject ); }

// Set the cursor and selection to point at the main body text
public final void SwitchToBody ( ) { mView.setFocusedChild( mView.mMessage ); }

// Set the selection to point to the first To: address
public final void SwitchToFirstAddress ( )
{ mView.setFocusedChild( (View)mView.mTo.elementAt(0) ); }

/****************************************************************************

Replies

****************************************************************************/

// Get the original message we're replying to
public final MailBody
GetReplyOriginal ( )
{
  return mReplyOriginal;
}

// Set the original message, which just gets filed away for reference
public final void
SetReplyOriginal ( MailBody orig, boolean opening_a_draft, boolean removing_signature )
{
  // Null is ignored. The profile is auto-selected from the original only for a fresh reply, not
  // when opening a draft or stripping a signature.
  if ( orig == null ) return;
  mReplyOriginal = orig;
    if (! (opening_a_draft | removing_signature))
        {
        mView.SelectProfileFromOriginalMail( mReplyOriginal );
        }
}

/****************************************************************************

Forwards

****************************************************************************/

// Get the original message we're forwarding
public final MailBody
GetForwardOriginal ( )
{
  return mForwardOriginal;
}

// Set the original message, which just gets filed away for reference
public final void
SetForwardOriginal ( MailBody orig, boolean opening_a_draft, boolean removing_signature )
{
  if ( orig == null ) return;
  mForwardOriginal = orig;
  if (! (opening_a_draft | removing_signature))
    {
    mView.SelectProfileFromOriginalMail( mForwardOriginal );
    }

  // Carry over the original's attachments unless we're opening a draft
  if ( !opening_a_draft ) mView.AddAttachments( mForwardOriginal, true );
}

/****************************************************************************

Helper Methods

****************************************************************************/


/**
  Returns whether a mail email is valid - something may be entered in the
  To, CC, or BCC fields
**/
public final boolean
ValidMessage ( )
{
  // True as soon as any To, CC or BCC field has text. Address syntax is not checked here.
  int                 num = mView.mTo.size();
  ToField             to_addr;

  // Check all the To fields
  for ( int i = 0; i < num; i++ )
    {
    to_addr = (ToField)(mView.mTo.elementAt( i ));

    if ( !StringUtils.isEmpty( to_addr.getString() ) )
      return true;
    }

  num = mView.mCC.size();
  CCField             cc_addr;

  // See if there are any CC addressees
  for ( int i = 0; i < num; i++ )
    {
    cc_addr = (CCField)(mView.mCC.elementAt( i ));

    if ( !StringUtils.isEmpty( cc_addr.getString() ) )
      return true;
    }

  num = mView.mBCC.size();
  BCCField             bcc_addr;

  // See if there are any BCC addressees
  for ( int i = 0; i < num; i++ )
    {
    bcc_addr = (BCCField)(mView.mBCC.elementAt( i ));

    if ( !StringUtils.isEmpty( bcc_addr.getString() ) )
      return true;
    }

  return false;
}

/**
  Checks the list of addresses to see if any of them appear invalid.
  Returns the first invalid address found in the list
**/
public final String
FindInvalidAddress ( int[] invalidIndex)
{
  // Fields are checked in To, CC, BCC order and the first bogus one wins. invalidIndex is passed
  // to every check. Returns null when none is bogus.
  int                 num = mView.mTo.size();
  ToField             to_addr;

  // Check all the To fields
  for ( int i = 0; i < num; i++ )
    {
    to_addr = (ToField)(mView.mTo.elementAt( i ));

    if ( EmailUtils.BogusAddress( to_addr.getString(), invalidIndex) )
        {
      return to_addr.getString();
        }
    }

  num = mView.mCC.size();
  CCField             cc_addr;

  // See if there are any CC addressees
  for ( int i = 0; i < num; i++ )
    {
    cc_addr = (CCField)(mView.mCC.elementAt( i ));

    if ( EmailUtils.BogusAddress( cc_addr.getString(), invalidIndex) )
        {
      return cc_addr.getString();
        }
    }

  num = mView.mBCC.size();
  BCCField             bcc_addr;

  // See if there are any BCC addressees
  for ( int i = 0; i < num; i++ )
    {
    bcc_addr = (BCCField)(mView.mBCC.elementAt( i ));

    if ( EmailUtils.BogusAddress( bcc_addr.getString(),invalidIndex ) )
        {
      return bcc_addr.getString();
        }
    }

  return null;
}


/****************************************************************************

Photo Picker

****************************************************************************/

private final void
AttachPhoto ( )
{
  // The picker is created once and reused. Its result goes to mView as event 36.
  if ( mPhotoPicker == null )
    {
      mPhotoPicker = new PhotoPicker( "Email" );
      mPhotoPicker.setEvent( mView, 36 );
    }

  mPhotoPicker.show();
}


/****************************************************************************

Extra Text Insertion

****************************************************************************/

public final void
InsertExtraForwardTextParts ( )
{
  mView.InsertExtraForwardTextParts( mForwardOriginal );
}


/****************************************************************************

Upward References

****************************************************************************/

// Get the draft this window was opened from
public final MailBody
DraftOriginal ( )
{
  return mDraftOriginal;
}


/****************************************************************************

Command-Stream (S) interface

****************************************************************************/

// If we were activated as the result of an IPC message from another application,
// we want to return to that application when we're done with it.

/**
Stores information about the IPCIncoming object associated with the current
window
**/
public final void
SetCallingIPC ( IPCIncoming ipc )
{
  mCallingIPC = ipc;
}


/****************************************************************************

Signature Hack

****************************************************************************/

// Strip the current profile's signature off the end of the body, if present
final String
RemoveSignature (String body)
{
  MailProfile profile;
  profile = GetProfile();
  if (profile == null)
     return body;
  String sig = profile.GetSignature();
  if (StringUtils.isEmpty(sig))
     return body;

  //check to see if sig is at the end of the body
  if (body.regionMatches(body.length() - sig.length(), sig, 0, sig.length()))
        return body.substring(0, body.length() - sig.length());

  return body;
}

/** The Window we "return" to when our window closes */
public final void SetReturnWindow(Window w) { mReturnWindow = w; }
public final Window GetReturnWindow(){return(mReturnWindow);}

}
