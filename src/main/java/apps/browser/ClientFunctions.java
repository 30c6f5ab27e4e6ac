/*
 * Runs built-in client functions named by special URLs of the form
 * scheme:function?key=value&key=value. Parse splits the URL into a function name and a Vector of
 * StringKeyValuePair kept in fields, and ExecuteURL then dispatches on that name to cache and
 * tourist commands, bookmark maintenance, form and photo-database dumps, test network error
 * reports and simulated status-bar indicators. Both fields are reset by each Parse, so ExecuteURL
 * always acts on the most recently parsed URL.
 */
package apps.browser;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.PhotoGallery;
import danger.app.ResourceIDs;
import danger.system.NetworkStatus;
import danger.system.SysApp;
import danger.ui.NotificationManager;
import danger.util.DEBUG;
import danger.util.StringKeyValuePair;
import danger.util.StringUtils;

import java.util.Vector;

class ClientFunctions implements ResourceIDs
{
	/**
	 * Set by Parse; stays null when the URL has no colon.
	 */
	private String				mFunctionName;
	/**
	 * Null when the URL has no '?', otherwise one pair per '&'-separated attribute in URL order.
	 */
	private Vector				mAttributePairs;
	
	void ExecuteURL( String url )
	{
		Parse(url);
		
		// Most names match ignoring case, while "help" and "photogal" must match exactly and
		// "tbar" is a prefix test, so "tbarX" also matches.
		if( mFunctionName.equalsIgnoreCase("tourist") )
		{
			apps.browser.Tourist.ToggleTourist( mAttributePairs );
		}
		else if( mFunctionName.equalsIgnoreCase("cache") )
		{
			apps.browser.Cache.DoClientFunction( mAttributePairs );
		}
		else if( mFunctionName.equalsIgnoreCase("debugbk") )
		{
			apps.browser.Bookmarks.sMe.DumpStats();
		}
		else if( mFunctionName.equalsIgnoreCase("bkasync") )
		{
			apps.browser.Bookmarks.sMe.ResolveAutoSyncConflicts();
		}
		else if( mFunctionName.equalsIgnoreCase("dumpform") )
		{
			try
			{
				// A NullPointerException is swallowed, so a missing window, view or page makes the
				// command do nothing.
				apps.browser.Browser.mMe.GetBrowseWindow().GetView().GetPage().dumpForms();
			}
			catch( NullPointerException e )
			{
			}
		}
		else if(mFunctionName.equalsIgnoreCase("testRadioReport"))
		{
			boolean answer = false;
			
			// Only the first attribute is used: key "at" sends an AT channel timeout report with
			// fixed test values, and any other key or no attributes sends a network error event.
			if(mAttributePairs != null)
			{
			    StringKeyValuePair booyah = (StringKeyValuePair)mAttributePairs.elementAt(0);
			    if(booyah.getKey().equalsIgnoreCase("at"))
			        answer = true;
			}
			if(answer)
			{
    			IPCMessage msg = new IPCMessage();
    			msg.addItem("channel","n/a");
    			msg.addItem("channel-debug","bogus channel");
    			msg.addItem("state","timeout");
    			msg.addItem("command", "n/a");
			    SysApp.reportATChannelTimeout(msg);
			}
			else {
			    SysApp.reportNetworkError(new Event(-60, -7));			
			}
		}
		else if( mFunctionName.equals("help"))
		{
			PrintHelp();
		}
		else if(mFunctionName.equals("photogal"))
		{
			PhotoGallery.instance().dumpDB();
		}
		else if(mFunctionName.startsWith("tbar"))
		{
			// The first attribute's key picks the indicator and its value is parsed as an int. A
			// value that fails to parse keeps the default 1, so "tbar?sms=x" shows the icon. 0
			// turns an indicator off and any other number turns it on.
			if(mAttributePairs != null)
			{
				StringKeyValuePair booyah = (StringKeyValuePair)mAttributePairs.elementAt(0);
				
				NetworkStatus netstat = NetworkStatus.instance();
				
				if(booyah.getKey().equalsIgnoreCase("phone"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					// phone and roam send an event to NetworkStatus whose last argument is 0 for a
					// value of 0 and 1 otherwise; nothing is sent when no NetworkStatus instance
					// exists.
					switch(avail)
					{
						case 0:
							if(netstat != null)netstat.sendEvent(new Event(netstat, 1200, 0 , 0));
							break;
						
						default:
							if(netstat != null)netstat.sendEvent(new Event(netstat, 1200, 0 , 1));
							break;
					}
				}
				else if(booyah.getKey().equalsIgnoreCase("roam"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					switch(avail)
					{
						case 0:
							if(netstat != null)netstat.sendEvent(new Event(netstat, 1100, 0 , 0));
							break;
						
						default:	
							if(netstat != null)netstat.sendEvent(new Event(netstat, 1100, 0 , 1));
							break;
					}
				}
				else if(booyah.getKey().equalsIgnoreCase("em"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					NotificationManager.setPendingIconVisible("email",avail != 0 ? true : false);
				}
				else if(booyah.getKey().equalsIgnoreCase("im"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					NotificationManager.setPendingIconVisible("im",avail != 0 ? true : false);
				}
				else if(booyah.getKey().equalsIgnoreCase("sms"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					NotificationManager.setPendingIconVisible("sms",avail != 0 ? true : false);
				}
				else if(booyah.getKey().equalsIgnoreCase("vm"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					NotificationManager.setPendingIconVisible("voicemail",avail != 0 ? true : false);
				}
				else if(booyah.getKey().equalsIgnoreCase("fw"))
				{
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					NotificationManager.setPendingIconVisible("call-forwarding",avail != 0 ? true : false);
				}
				else if(booyah.getKey().equalsIgnoreCase("all"))
				{
					// Applies the value to all five pending icons that the single keys set one at
					// a time.
					int avail = 1;
					
					try {avail = StringUtils.toInt(booyah.getValue());}
					catch(Exception e) {}//ok
					
					NotificationManager.setPendingIconVisible("email",avail != 0 ? true : false);
					NotificationManager.setPendingIconVisible("im",avail != 0 ? true : false);
					NotificationManager.setPendingIconVisible("sms",avail != 0 ? true : false);
					NotificationManager.setPendingIconVisible("voicemail",avail != 0 ? true : false);
					NotificationManager.setPendingIconVisible("call-forwarding",avail != 0 ? true : false);
				}
			}
		}
	}

	/**
	 * Example: "x:tbar?phone=0&all=1" gives the name "tbar" and the pairs "phone=0" and "all=1".
	 * Only the first ':' and the first '?' split the text, and text after '?' with no '&' becomes
	 * a single pair.
	 */
	void Parse( String url )
	{
		// reset
		mFunctionName = null;
		mAttributePairs = null;
		
		// skip ':'
		int str_idx = url.indexOf(':');
		if(str_idx == -1)
			return;
		
		url = url.substring( str_idx + 1);
		
		// now url should be something like: (function)[?(attrname1)=(attrvalue1)[&(attrnameN)=(attrvalueN))...]

		// get the function name
		int questionMark = url.indexOf('?');
		
		if(questionMark == -1)
		{
			// no attributes
			mFunctionName = url;
			return;
		}
		else
		{
			mFunctionName = url.substring(0, questionMark );
		}
		
		
		// we get here only when we have attributes attached
		url = url.substring(questionMark + 1);
		
		String attr = null;
		questionMark = 0;
		
		while(questionMark != -1)
		{
			// Each pass splits off the text before the next '&'; when none remains, the rest is
			// the last attribute and the loop ends.
			questionMark = url.indexOf('&');
			if(questionMark != -1)
			{
				attr = url.substring(0, questionMark);
				url = url.substring(questionMark + 1);
			}
			else
				attr = url;
				
			if( null == mAttributePairs )
				mAttributePairs = new Vector();
			StringKeyValuePair pair = new StringKeyValuePair(attr);
			mAttributePairs.addElement( pair );
		}			
	}
	
	/**
	 * Writes a header to the debug log, then the help text from Tourist and Cache.
	 */
	void PrintHelp()
	{
		DEBUG.p(" ");
		DEBUG.p("Client functions HELP");
		DEBUG.p("---------------------");
		apps.browser.Tourist.PrintClientFunctionHelp();
		DEBUG.p(" ");
		apps.browser.Cache.PrintClientFunctionHelp();
	}
}
