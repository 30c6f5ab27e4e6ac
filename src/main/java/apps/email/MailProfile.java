/*
 * Describes one mail account: server, port, login, obscured password, sender and reply-to
 * identity, signature, target folder, copy address and a set of option bits. Slot 0 is special:
 * its login comes from the device user name, setting slot 0 marks it valid, and its display string
 * is built from that name and the default mail domain. Profiles are persisted through the Storable
 * methods, and MailPrefs keeps each one in its shared store under its slot key.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.system.ServiceInfo;
import danger.system.Settings;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

import java.io.IOException;

public class MailProfile
	implements Storable, EmailResources, EmailStrings
    {
	/**
	 * Bit masks within mFlags. Each is a separate bit, so options combine freely, and all of them
	 * fit in the short that writeToStream writes.
	 */
	private static final int kSuspended = 1;
	private static final int kRemoveMail = 2;
	private static final int kValid = 4;
	private static final int kSaveCopy = 8;
	private static final int kVerifying = 16;
	private static final int kSendCopies = 32;
	private static final int kBlind = 64;

	/**
	 * Position in the MailPrefs profile array; -1 until SetSlot is called.
	 */
	private int mSlot;
	private int mFlags;
	private String mServer;
	private int mPort;
	private String mProtocol;
	private String mLogin;
	private String mPassword;
	private String mFromName;
	private String mFromAddress;
	private String mReplyToName;
	private String mReplyToAddress;
	private String mSignature;
	private String mFolder;
	private String mCopyAddress;

	public final void SetSlot(int i)
		{
		mSlot = i;
		if (mSlot == 0)
			SetValid(true);
		}
	
	public final int GetSlot()
		{
		return mSlot;
		}

	public final void SetServer(String s)
		{
		mServer = s;
		}
		
	public final String GetServer()
		{
		return mServer;
		}

	public final void SetPort(int i)
		{
		mPort = i;
		}
		
	public final int GetPort()
		{
		return mPort;
		}
		
	public final void SetProtocol(String s)
		{
		mProtocol = s;
		}
		
	public final String GetProtocol()
		{
		return mProtocol;
		}
		
	public final void SetLogin(String s)
		{
		mLogin = s;
		}
		
	/**
	 * For slot 0 the stored mLogin is ignored and the device user name is returned, or an empty
	 * string when that name is empty.
	 */
	public final String GetLogin()
		{
		if (mSlot == 0)		
		   	{
			String loginname = Settings.getUserName();
    		if (StringUtils.isEmpty(loginname)) return "";
    		else return loginname;
    		}
		return mLogin;
		}
		
	public final void SetPassword(String s)
		{
		mPassword = s;
		}
		
	public final String GetPassword()
		{
		return mPassword;
		}
		
	public final void SetFromName(String s)
		{
		mFromName = s;
		}
		
	public final String GetFromName()
		{
		return mFromName;
		}
		
	public final void SetFromAddress(String s)
		{
		mFromAddress = s;
		}
		
	public final String GetFromAddress()
		{
		return mFromAddress;
		}

	public final void SetReplyToName(String s)
		{
		mReplyToName = s;
		}
		
	public final String GetReplyToName()
		{
		return mReplyToName;
		}
		
	public final void SetReplyToAddress(String s)
		{
		mReplyToAddress = s;
		}
		
	public final String GetReplyToAddress()
		{
		return mReplyToAddress;
		}
		
	public final void SetSignature(String s)
		{
		mSignature = s;
		}
		
	public final String GetSignature()
		{
		return mSignature;
		}
		
	public final String GetFolder()
		{
		return mFolder;
		}
		
	public final void SetFolder(String s)
		{
		mFolder = s;
		}

    public final boolean GetSendCopies()
    	{
		return (mFlags & kSendCopies) != 0;
    	}
    public final void SetSendCopies(boolean OnOff)
    	{
    	if (OnOff)
    		mFlags |= kSendCopies;
    	else
    		mFlags &= ~kSendCopies;
    	}
    public final boolean GetBlind()
    	{
		return (mFlags & kBlind) != 0;
    	}
    public final void SetBlind(boolean OnOff)
    	{
    	if (OnOff)
    		mFlags |= kBlind;
    	else
    		mFlags &= ~kBlind;
    	}

    public final String GetCopyAddress()
    	{
    	return mCopyAddress;
    	}
	/**
	 * Tries in order the copy address, then the from address, then the display string; an empty or
	 * null string counts as missing at each step.
	 */
	public final String DefaultingGetCopyAddress()
		{
		if (!StringUtils.isEmpty(mCopyAddress))
			return mCopyAddress;
		else if (!StringUtils.isEmpty(mFromAddress))
			return mFromAddress;
		else
			return GetDisplayString();
		}
    public final void SetCopyAddress(String s)
    	{
    	mCopyAddress = s;
    	}
    
	public final String GetDisplayString()
		{
		// note: retrieved mail via smtp will have no login, so we return the from address instead
		if (mSlot == 0)
			{
            //OK, lets first test if we have a login name
            
            String login = GetLogin();
            //if we don't have a login name return the local account name
            //if we have a login name but no domain, then return login
            //if we have a domain return the string @domain
            String EmailDomain = "@"+ServiceInfo.getDefaultMailDomain();
            
            if (StringUtils.isEmpty(login))
            	{
                return Email.GetInstance().getString(47);
            	}
            else if (EmailDomain.length()==1)
            	{
            	return GetLogin();
            	}
            else
            	return GetLogin() + EmailDomain;
            }
		// For other slots, an empty login gives the from address, and otherwise the result is
		// login@server.
		if (StringUtils.isEmpty(mLogin))
			return mFromAddress;
		return mLogin + '@' + mServer;
		}
		
	public final boolean IsSuspended()
		{
		return (mFlags & kSuspended) != 0;
		}
		
	public final void SetSuspended(boolean b)
		{
		if (b)
			mFlags |= kSuspended;
		else
			mFlags &= ~kSuspended;
		}
		
	public final boolean RemoveRetrievedMail()
		{
		return (mFlags & kRemoveMail) != 0;
		}
	
	public final void SetRemoveRetrievedMail(boolean b)
		{
		if (b)
			mFlags |= kRemoveMail;
		else
			mFlags &= ~kRemoveMail;
		}
		
	public final boolean IsVerifying()
		{
		return (mFlags & kVerifying) != 0;
		}
		
	/**
	 * Only sets the bit. In this class it is cleared only when SetFlags or readFromStream replaces
	 * the whole flag set.
	 */
	public final void SetVerifying()
		{
		mFlags |= kVerifying;
		}
		
	public final boolean IsValid()
		{
		return (mFlags & kValid) != 0;
		}
		
	public final void SetValid(boolean b)
		{
		if (b)
			mFlags |= kValid;
		else
			mFlags &= ~kValid;
		}
		
	public final boolean SaveCopies()
		{
		return (mFlags & kSaveCopy) != 0;
		}
	
	public final void SaveCopies(boolean b)
		{
		if (b)
			mFlags |= kSaveCopy;
		else
			mFlags &= ~kSaveCopy;
		}
		
	public final int GetFlags()
		{
		return mFlags;
		}
		
	/**
	 * Replaces all flags at once; with bTransact the profile is also passed to
	 * ProfileTransaction.EditFlags.
	 */
	public final void SetFlags(int flags, boolean bTransact)
		{
		mFlags = flags;
		if (bTransact)
			{
			ProfileTransaction.EditFlags(this);
			}
		}

	// Storable Methods
	public final void writeToStream(ObjectOutputStream stream)
	   	throws IOException
	   	{
	    new ProfileTransaction();
	    
		// Slot and flags are cast to short, so only their low 16 bits are kept. The login written
		// is GetLogin(), which for slot 0 is the device user name rather than mLogin. The protocol
		// and copy address are not written.
		stream.writeShort((short)mSlot);
		stream.writeShort((short)mFlags);
		stream.writeString(mServer);
		stream.writeInt(mPort);
		
		stream.writeString(GetLogin());
		// The password is passed through StringUtils.obscure before writing, and readFromStream
		// runs the read string through the same call.
		stream.writeString(StringUtils.obscure(mPassword));
		stream.writeString(mFolder);
		stream.writeString(mFromName);
		stream.writeString(mFromAddress);
		stream.writeString(mReplyToName);
		stream.writeString(mReplyToAddress);
		stream.writeString(mSignature);
		}
	   	
	/**
	 * Reads fields in the order writeToStream writes them. For versions below 2 nothing is read
	 * and the constructor defaults stay. Fields absent from the stream keep their defaults too, so
	 * the protocol stays POP/SSL and the copy address stays empty.
	 */
	public final void readFromStream(ObjectInputStream stream, int version)
	   	throws IOException, ObjectFormatException
	   	{
	   	if (version >= 2)
	   		{
			mSlot = stream.readShort();
			mFlags = stream.readShort();
			mServer = stream.readString();
			mPort = stream.readInt();

			mLogin = stream.readString();
			mPassword = StringUtils.obscure(stream.readString());
			mFolder = stream.readString();
			mFromName = stream.readString();
			mFromAddress = stream.readString();
			mReplyToName = stream.readString();
			mReplyToAddress = stream.readString();
			mSignature = stream.readString();
	   		}
	   	
		}

	public final int getClassID() { return 39; }
	public final int getClassVersion() { return 8; }
  
	/**
	 * Copies every field, including the protocol and copy address that the stream omits. The
	 * string references are shared, which Java string immutability allows.
	 */
	public final MailProfile	Clone()
		{
		MailProfile p = new MailProfile();
		
		p.mSlot = mSlot;		
		p.mFlags = mFlags;
		p.mServer = mServer;
		p.mPort = mPort;
		p.mProtocol = mProtocol;
		p.mLogin = mLogin;
		p.mPassword = mPassword;
		p.mFromName = mFromName;
		p.mFromAddress = mFromAddress;
		p.mReplyToName = mReplyToName;
		p.mReplyToAddress = mReplyToAddress;
		p.mSignature = mSignature;
		p.mFolder = mFolder;
		p.mCopyAddress = mCopyAddress;
		
		return p;
		}
		
	/**
	 * An empty from address gives the display string. A from address that no other profile uses is
	 * shown alone. A shared one is formatted with resource 104 for slot 0, or with resource 105,
	 * which also takes the server, for other slots.
	 */
	public final String			GetAddressDisplayString()
		{
		if (StringUtils.isEmpty(mFromAddress))
			return GetDisplayString();
		if (IsUniqueFromAddress())
			return mFromAddress;
		if (mSlot == 0)
			return StringFormat.fromRsrc(104, mFromAddress);
		return StringFormat.fromRsrc(105, mFromAddress, mServer);
		}
		
	/**
	 * Compares against each non-null profile with a different slot number, ignoring case, so every
	 * such profile's from address must be non-null.
	 */
	private final boolean		IsUniqueFromAddress()
		{
		MailProfile	profile;
		int			count, i;
		
		count = MailPrefs.MaxProfiles();

		for (i = 0; i < count; i++)
			{
			profile = MailPrefs.GetProfile(i);
			
			if (profile != null)
				{
				if (profile.GetSlot() != mSlot)
					{
					if (profile.GetFromAddress().equalsIgnoreCase(mFromAddress))
						return false;
					}
				}
			}
		
		return true;
		}
		
	/**
	 * Slot -1 holds until SetSlot is called; the port is 110 and the protocol is POP/SSL.
	 */
	private final void			initDefaults()
		{
		mSlot = -1;
		mFlags = 0;
		mServer = "";
		mPort = 110;
		mProtocol = "POP/SSL";
		mLogin = "";
		mPassword = "";
		mFromName = "";
		mFromAddress = "";
		mReplyToName = "";
		mReplyToAddress = "";
		mSignature = "";
		mCopyAddress = "";
		}
		
	public							MailProfile()
		{
		initDefaults();
		mFolder = "Inbox";
		}
	}
