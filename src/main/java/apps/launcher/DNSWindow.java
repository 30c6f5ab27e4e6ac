package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.StaticText;
import danger.ui.TextField;

class DNSWindow extends ModuleWindow implements LauncherResources
{
	final static int kLeftMargin = 5;
	final static int kTopMargin = 14;
	
	final static int kDivider = 95;

	final static int kFieldWidth = 130;

	final static int kCmd_Cancel = 10;
	final static int kCmd_Done = 11;
	final static int kCmd_RestoreDefaults = 12;

	final static String kDNSServer1_Key = "dnsDefault";
	final static String kDNSServer2_Key = "dnsBackup";
	final static String kDefaultDNSAddr = "203.0.113.6";

	private TextField mDNSServer1;
	private TextField mDNSServer2;

	public boolean
	receiveEvent(Event theEvent)
	{
		switch (theEvent.type)
		{
			case kCmd_Cancel:
				revert();
				// Just close the window.
				hide();
				return true;
			case kCmd_Done:
				hide();
				return true;
			case kCmd_RestoreDefaults:
				restoreDefaults();
				invalidate();
				// Falls through to super.receiveEvent.
			default:
				break;
		}
		return super.receiveEvent(theEvent);
	}

    public boolean eventWidgetUp(int theWidgetID, Event event)
    {
        switch (theWidgetID)
        {
            case -3:
                hide();
                return true;
        }
        return super.eventWidgetUp(theWidgetID, event);
    }

	void
	layout()
	{
        setTitle(Launcher.sMe.getString(173));
		mDNSServer1 = new TextField();
        addChild(mDNSServer1);
        mDNSServer1.setPosition(kLeftMargin + kDivider + 3, kTopMargin);
        mDNSServer1.setSize(kFieldWidth, 12);
		mDNSServer1.show();

		StaticText label = new StaticText(Launcher.sMe.getString(174));
		addChild(label);
		Layout.positionToLeft(label, mDNSServer1, 3);
		label.setTop(mDNSServer1.getTop() + 2);
		label.show();

		mDNSServer2 = new TextField();
        addChild(mDNSServer2);
		Layout.positionBelow(mDNSServer2, mDNSServer1, 6);
        mDNSServer2.setLeft(kLeftMargin + kDivider + 3);
        mDNSServer2.setSize(kFieldWidth, 12);
		mDNSServer2.show();

		label = new StaticText(Launcher.sMe.getString(175));
		addChild(label);
		Layout.positionToLeft(label, mDNSServer2, 3);
		label.setTop(mDNSServer2.getTop() + 2);
		label.show();

		setFocusedChild(mDNSServer1);
	}

	void
	save()
	{
		Settings.setStringValue(kDNSServer1_Key, mDNSServer1.getString());
		Settings.setStringValue(kDNSServer2_Key, mDNSServer2.getString());
	}

	final void
	restore()
	{
		String ip1 = Settings.getStringValue(kDNSServer1_Key);
		String ip2 = Settings.getStringValue(kDNSServer2_Key);

		if (ip1 == null)
			ip1 = kDefaultDNSAddr;
		mDNSServer1.setText(ip1);
		if (ip2 == null)
			ip2 = kDefaultDNSAddr;
		mDNSServer2.setText(ip2);
	}

	//
	//	Read the previous saved values and use those to replace current (unsaved) settings.
	//
	void
	revert()
	{
		restore();
	}

	//
	//	Display the default values; nothing is written until save runs.
	//
	void
	restoreDefaults()
	{
		mDNSServer1.setText(kDefaultDNSAddr);
		mDNSServer2.setText(kDefaultDNSAddr);
	}


    public void adjustActionMenuState()
    {
        Menu menu = getActionMenu();
        menu.removeAllItems();
        MenuItem item = menu.addItem(Launcher.sMe.getString(48), kCmd_Done, 0, null, this);
        item.setShortcut('\u0002'); 
        menu.addDivider();
        menu.addItem(Launcher.sMe.getString(109), kCmd_RestoreDefaults, 0, null, this);
        item = menu.addItem(Launcher.sMe.getString(47), kCmd_Cancel, 0, null, this);
        item.setShortcut('.');
    }


}
