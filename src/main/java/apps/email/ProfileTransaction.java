/*
 * Builds profile and preference commands, writes them to the service stream, and parses the
 * replies. Each static factory (Init, Edit, Delete, EditFlags, EditGeneralFlags, UpdateAll) makes
 * a fresh instance, sets a command code from 1 to 6 plus any slot or profile, and sends it.
 * writeToStream always begins with the command code as a short, followed by that command's
 * payload, and readFromStream reads the code back and dispatches on it. State is shared through
 * the static negotiated version, which a command-1 reply sets and getClassVersion reports. Replies
 * to commands 5 and 6 also push the default slot and general info into MailPrefs.
 */
package apps.email;

import danger.io.ObjectFormatException;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.Storable;

import java.io.IOException;

public class ProfileTransaction implements Storable, EmailCommands {
	/**
	 * The payload after the command code depends on the command: 1 adds the local protocol
	 * version, 2 the whole profile, 3 the slot, 4 slot and flags, 6 default slot and general info,
	 * and 5 nothing. Any other code writes nothing at all.
	 */
	public final void writeToStream(ObjectOutputStream out)
		throws IOException {
		switch(mCommand) {
		case 1:
			EmailUtils.Println(2, "ProfileTransaction - Write Version Pref");
			out.writeShort((short)mCommand);
			out.writeShort((short)kProtocolVersion);
			break;
		case 2:
			EmailUtils.Println(2, "ProfileTransaction - Write Edit");
			WriteEdit(out);
			break;
		case 3:
			EmailUtils.Println(2, "ProfileTransaction - Write Delete");
			WriteDelete(out);
			break;
		case 4:
			EmailUtils.Println(2, "ProfileTransaction - Write Flags");
			WriteEditFlags(out);
			break;
		case 5:
			EmailUtils.Println(2, "ProfileTransaction - Write Update All");
			out.writeShort((short)mCommand);
			break;
		case 6:
			EmailUtils.Println(2, "ProfileTransaction - Write General Flags");
			WriteGeneralFlags(out);
			break;
		}
	}

	/**
	 * Codes outside 1 to 6 consume only the command short and leave the rest of the object unset.
	 * For code 5 the general flags are parsed before the profile list, so the stream must arrive
	 * in that order.
	 */
	public final void readFromStream(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		mCommand = in.readShort();
		switch(mCommand) {
		case 1:
			EmailUtils.Println(2, "ProfileTransaction - Read Version Pref");
			sNegotiatedVersion = in.readShort();
			break;
		case 2:
			EmailUtils.Println(2, "ProfileTransaction - Read Edit");
			ReadEdit(in, protocol);
			break;
		case 3:
			EmailUtils.Println(2, "ProfileTransaction - Read Delete");
			ReadDelete(in, protocol);
			break;
		case 4:
			EmailUtils.Println(2, "ProfileTransaction - Read Flags");
			ReadEditFlags(in, protocol);
			break;
		case 5:
			EmailUtils.Println(2, "ProfileTransaction - Read Update All");
			ReadUpdateAll(in, protocol);
			break;
		case 6:
			EmailUtils.Println(2, "ProfileTransaction - Read General Flags");
			ReadGeneralFlags(in, protocol);
			break;
		}
	}

	private final void WriteEdit(ObjectOutputStream out)
		throws IOException {
		out.writeShort((short)mCommand);
		mArgument.writeToStream(out);
	}

	private final void WriteDelete(ObjectOutputStream out)
		throws IOException {
		out.writeShort((short)mCommand);
		out.writeShort((short)mSlotNum);
	}

	/**
	 * The slot is taken from the profile rather than from mSlotNum. The reply side stores the
	 * flags it reads in mData instead of in a profile.
	 */
	private final void WriteEditFlags(ObjectOutputStream out)
		throws IOException {
		out.writeShort((short)mCommand);
		out.writeShort((short)mArgument.GetSlot());
		out.writeShort((short)mArgument.GetFlags());
	}

	/**
	 * The slot is written before the info, matching the read order in ReadGeneralFlags, so a reply
	 * can be parsed by the same code.
	 */
	private final void WriteGeneralFlags(ObjectOutputStream out)
		throws IOException {
		GeneralMailInfo info = MailPrefs.GetGeneralMailInfo();
		out.writeShort((short)mCommand);
		out.writeShort((short)MailPrefs.GetDefaultAccountSlot());
		info.writeToStream(out);
	}


	private final void ReadEdit(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		mArgument = new MailProfile();
		mArgument.readFromStream(in, protocol);
	}

	private final void ReadDelete(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		mSlotNum = in.readShort();
	}

	private final void ReadEditFlags(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		mSlotNum = in.readShort();
		mData = in.readShort();
	}

	/**
	 * The profile count is a signed short, so a list holds at most 32767 entries. Every entry is a
	 * new MailProfile filled in stream order into mAll.
	 */
	private final void ReadUpdateAll(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		ReadGeneralFlags(in, protocol);
		int count = in.readShort();
		mAll = new MailProfile[count];
		for (int i = 0; i < count; i++) {
			mAll[i] = new MailProfile();
			mAll[i].readFromStream(in, protocol);
		}
	}

	/**
	 * The default slot is applied to MailPrefs before the info has been read. An exception thrown
	 * during the info read therefore leaves the new slot in place with the old general info.
	 */
	private final void ReadGeneralFlags(ObjectInputStream in, int protocol)
		throws IOException, ObjectFormatException {
		GeneralMailInfo info = new GeneralMailInfo();
		MailPrefs.SetDefaultAccountSlot(in.readShort(), false);
		info.readFromStream(in, protocol);
		MailPrefs.SetGeneralMailInfo(info, false);
	}

	static final void Init() {
		ProfileTransaction t = new ProfileTransaction();

		t.mCommand = 1;

		Service.send(t);
	}

	/**
	 * Unlike the other factories, this one sends through Email.SendAndHandleSIMError with 2 rather
	 * than through Service.send. Its write sends only the profile, not mSlotNum.
	 */
	static final void Edit(MailProfile argument, int slot) {
		ProfileTransaction t = new ProfileTransaction();

		t.mCommand = 2;
		t.mSlotNum = slot;
		t.mArgument = argument;

		Email.SendAndHandleSIMError(t, 2);
	}

	static final void Delete(int slot) {
		ProfileTransaction t = new ProfileTransaction();

		t.mCommand = 3;
		t.mSlotNum = slot;

		Service.send(t);
	}

	static final void EditFlags(MailProfile argument) {
		ProfileTransaction t = new ProfileTransaction();

		t.mCommand = 4;
		t.mSlotNum = argument.GetSlot();
		t.mArgument = argument;

		Service.send(t);
	}

	static final void EditGeneralFlags() {
		ProfileTransaction t = new ProfileTransaction();

		t.mCommand = 6;

		Service.send(t);
	}

	static final void UpdateAll() {
		ProfileTransaction t = new ProfileTransaction();

		t.mCommand = 5;

		Service.send(t);
	}

	public final int getClassID() {
		return 9;
	}

	/**
	 * Until a command-1 reply has been read this returns 3. After that, every instance reports the
	 * version the peer sent back, for example 2 if that is what arrived.
	 */
	public final int getClassVersion() {
		if (sNegotiatedVersion == -1) {
			return kProtocolVersion;
		}
		return sNegotiatedVersion;
	}

	/**
	 * The value -1 marks that no version reply has been read yet. Because the field is static, the
	 * first reply applies to all later transactions.
	 */
	private static int	sNegotiatedVersion = -1;
	private final static int kProtocolVersion = 3;

	int				mCommand;
	int				mSlotNum;
	int				mData;
	MailProfile		mArgument;
	MailProfile[]	mAll;
}
