/*
 * Progress dialog shown while a message body is fetched, with the subject, a progress bar and a
 * cancel button. The caller picks one of the action setters and then calls show. show hands the
 * mail, the window and the action to the MailWorker and starts a repeating quarter-second timer.
 * When an event whose type equals an action code arrives while the window is visible, the window
 * hides and passes on a matching event with the same argument. Cancel, back and hide all stop the
 * timer.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class ReadQueueWindow extends DialogWindow implements EmailCommands, SystemStrings, EmailResources
{
	/**
	 * Each code packs four characters into an int, the first in the top byte. These codes serve
	 * both as the stored action and as the event types handled in receiveEvent.
	 */
	static final int	kBodyRead = ('R' << 24) | ('E' << 16) | ('A' << 8) | 'D';
	static final int	kBodyReply = ('R' << 24) | ('P' << 16) | ('L' << 8) | 'Y';
	static final int	kBodyReplyAll = ('R' << 24) | ('A' << 16) | ('L' << 8) | 'L';
	static final int	kBodyReplyToSender = ('R' << 24) | ('P' << 16) | ('S' << 8) | 'R';
	static final int	kBodyForward = ('F' << 24) | ('W' << 16) | ('R' << 8) | 'D';
	static final int	kBodyResend = ('R' << 24) | ('S' << 16) | ('N' << 8) | 'D';

	/**
	 * The queue receives whatever action was set before this call, which is 0 if no setter ran.
	 * The timer is created once and restarted on each later show.
	 */
	public final void show()
	{
		super.show();
		mQueue.EnqueueForRead(mMail, this, mAction);
		if ( mTimer == null )
		{	// set a timer to update the UI every 1/4 sec
			mTimer = new Timer(250, true, this);
		}
		mTimer.start();
	}

	public final void hide()
	{
		super.hide();
		if ( mTimer != null )
		{
			mTimer.stop();
		}
	}

	/**
	 * The action cases act only while the window is visible. A reply that arrives after cancel is
	 * still consumed and returns true, without being forwarded.
	 */
	public final boolean receiveEvent(Event event)
	{
		switch ( event.type )
		{
			case -33:	// increment the progress bar
				mStatusBar.advanceState();
				mStatusBar.invalidate();
				break;

			case 30: // cancel the fetch
				hide();
				return true;

			case 56:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(56));
				}
				return true;

			case kBodyReplyAll:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(6, 0, 0, event.argument));
				}
				return true;

			case kBodyReply:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(5, 0, 0, event.argument));
				}
				return true;

			case kBodyReplyToSender:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(57, 0, 0, event.argument));
				}
				return true;

			case kBodyForward:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(7, 0, 0, event.argument));
				}
				return true;

			case kBodyResend:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(43, 0, 0, event.argument));
				}
				return true;

			case kBodyRead:
				if ( isVisible() )
				{
					hide();
					sendEventToWindow(new Event(1, 0, 0, event.argument));
				}
				return true;
		}

		return super.receiveEvent(event);
	}

	public final void SetReadAction()
	{
		mAction = kBodyRead;
	}

	public final void SetReplyAction()
	{
		mAction = kBodyReply;
	}

	public final void SetReplyAllAction()
	{
		mAction = kBodyReplyAll;
	}
	public final void SetReplyToSenderAction()
	{
		mAction = kBodyReplyToSender;
	}
	public final void SetForwardAction()
	{
		mAction = kBodyForward;
	}
	public final void SetResendAction()
	{
		mAction = kBodyResend;
	}

	/**
	 * mQueue and mMail are assigned after the widgets are built. show reads them, so they must be
	 * set before show is called.
	 */
	public ReadQueueWindow(MailWorker queue, MailBody mail)
	{
		super(false);
		StaticTextBox s;
		Button b;

		setTitle(Email.GetInstance().getString(37));

		s = new StaticTextBox();
		s.setAutoResize(true);
		s.setHasBorder(false);
		s.setWidth(this.getWidth() - 10);
		s.setPosition(5, 10);
		this.addChild(s);
		s.setText(StringFormat.fromRsrc(38, mail.mData.GetSubject()));
		s.show();

		mStatusBar = new ProgressBar();
		mStatusBar.setValue(-1);
		mStatusBar.setWidth(this.getWidth() - 10);
		Layout.positionBelow(mStatusBar, s, 5, 5);
		this.addChild(mStatusBar);
		mStatusBar.show();

		b = new Button(Strings.get(-9170));
		b.setEvent(new Event(this, 30, 0, 0, null));
		this.addChild(b);
		Layout.positionBelow(b, mStatusBar, 2);
		Layout.alignRight(b, mStatusBar);
		b.show();
		this.setFocusedChild(b);
		this.setBackEvent(new Event(this, 30, 0, 0, null));

		this.snapToChildren(5, 10, 5, 5);
		this.centerOnScreen();
		mQueue = queue;
		mMail = mail;
	}

	private MailWorker		mQueue;
	private MailBody		mMail;
	/**
	 * Holds one of the action codes above and decides which event is expected back from the queue.
	 */
	private int				mAction;
	private ProgressBar		mStatusBar;
	private Timer			mTimer;
}
