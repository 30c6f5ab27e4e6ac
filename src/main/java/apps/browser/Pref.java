/*
 * Keeps the browser's preferences in a settings store named "pref": home URL, search engine,
 * whether images load, and ring tone id and filter. Init must run before any accessor, since each
 * one uses the static mSettings it creates. The integer getters turn a SettingsDBException into a
 * default, and GetSearchEngine falls back to the first BrowserInfo engine and then to "default".
 */
package apps.browser;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;

public class Pref implements BrowserStrings 
{
	static 	SettingsDB	mSettings;
	
	static final String kDBName = "pref";
	static final String kDelimiter = ",";
	
	static final String kHomeURLKey = "homeurl";
	static final String kSearchEngineKey = "search";
	static final String kDownLoadImageKey = "loadimage";
	
	static final String kRingToneID = "ringtoneid";
	static final String kRingToneFilter = "ringtonefilter";
	
	static void Init()
	{
		mSettings = new SettingsDB(kDBName,true);
	}	
	static void DownloadImage(boolean enabled)
	{	   												  			 				 	
		// The flag is stored as an int, 1 for on and 0 for off.
		mSettings.setIntValue(kDownLoadImageKey,enabled?1:0);
	}
	public static boolean DownloadImage(){
	
	   try{
	   	
	       // Any stored value other than 1 reads as off.
	       if(mSettings.getIntValue(kDownLoadImageKey)==1)return true;
	       return false;
	       
	   }catch(SettingsDBException e){
	   	
	   	// A missing or unreadable entry counts as on, so images load by default.
	   	return true;
	   	
	   }
	   
	}
	static void SetHomeURL(String homeURL)
	{
		mSettings.setStringValue(kHomeURLKey,homeURL);
	}
	static String GetHomeURL()
	{
		return mSettings.getStringValue(kHomeURLKey);
	}
	
	static void SetSearchEngine(String name)
	{
		// A null name is ignored, so the earlier choice stays.
		if (name != null)
		{
				
			mSettings.setStringValue(kSearchEngineKey,name);
		}
	}
	static String GetSearchEngine()
	{
		String	name = mSettings.getStringValue(kSearchEngineKey);
		
		if (name == null)
		{
			name = BrowserInfo.GetSearchEngine(0);
			
			if (name == null)
				name = "default";	
		}
		
		return name;
	}
	
	static void SetRingToneID(int id)
	{
		mSettings.setIntValue(kRingToneID,id);
	}
	static int GetRingToneID()
	{
		   try{
		return mSettings.getIntValue(kRingToneID);
		   }catch(SettingsDBException e){
		   	// 0 stands for no ring tone, and SettingsView shows an empty picker for it.
		   	return 0;
		   	
		   }
	}
	static void SetRingToneFilter(int id)
	{
		mSettings.setIntValue(kRingToneFilter,id);
	}
	static int GetRingToneFilter()
	{	
		   try{
		return mSettings.getIntValue(kRingToneFilter);
		   }catch(SettingsDBException e){
		   	return 0;
		   	
		   }
	}
}
