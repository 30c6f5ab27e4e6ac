/*
 * Binds the battery-and-backlight panel's widgets by resource ID when the window is decoded,
 * choosing one ID layout for a color screen (color space not 259) and another otherwise. It
 * records the starting backlight, light-meter or deep-sleep values so that cancel can write them
 * back. Each widget event applies its change to the system settings right away, so Done and the
 * close box only hide the window. Battery events refresh the percentage text and the contrast
 * slider through Update.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.sleep.Sleep;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.CheckBox;
import danger.ui.EventManager;
import danger.ui.GroupBox;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

//
// Battery Backlight control panel
//

public class BatteryDisplayWindow extends ModuleWindow  implements LauncherResources, 
               LauncherResourceEvents,
               PreferenceConstants, SystemStrings, ResourceIDs {

   /**
    * Event type on every backlight-delay menu item; the item's data is the delay in seconds, taken
    * from setBacklightDelayValue.
    */
   static final int kCmdAutoBacklightTime          = 1;
   /**
    * Event type on every deep-sleep menu item; the item's data is already converted to seconds
    * (minutes times 60).
    */
   static final int kCmdDeepSleepTime     = 2;



   // Widget pointers
        
   StaticText              mBatteryPercent;        // Content string
   CheckBox        mAutoBacklight;         // Check box
   PopupMenu       mBacklightTime;         // Pulldown menu: delay before autobacklight
   Slider		mContrastSlider;	// Vertical slider
   CheckBox        mUseLightMeter;         // Check box
   PopupMenu mIdleTime;                    // Popup menu: Deep sleep time
   GroupBox  mPsGroupbox;

   // original values, restored by cancel()

   boolean mOrigAutoBacklight;
   int mOrigBacklightDelay;
   boolean mOrigUseLightMeter;

   boolean mOrigDeepSleepEnabled;
   int mOrigDeepSleepDelay;

   /**
    * Set once in onDecoded. A color device gets the light meter checkbox but no deep-sleep
    * widgets; other devices get the reverse. The fields for the missing section stay null, so code
    * that touches them must branch on this flag first.
    */
   boolean m_colorDevice;


   public void onDecoded() {

	// Set up Window data structs based on m_colorDevice.
        m_colorDevice = (Screen.getColorSpace() != 259);

        // The two layouts use different descendant IDs for the same widgets. ID 12 is the light
        // meter on a color device but the auto-backlight checkbox otherwise.
        if (m_colorDevice)
        {
            mBatteryPercent = (StaticText)          this.getDescendantWithID(4);
            mContrastSlider = (Slider)    this.getDescendantWithID(6);
            mAutoBacklight = (CheckBox)     this.getDescendantWithID(8);
            mBacklightTime = (PopupMenu)    this.getDescendantWithID(10);
        } else {
            mBatteryPercent = (StaticText)          this.getDescendantWithID(4);
            mContrastSlider = (Slider)    this.getDescendantWithID(10);
            mAutoBacklight = (CheckBox)     this.getDescendantWithID(12);
            mBacklightTime = (PopupMenu)    this.getDescendantWithID(14);
        }
        
        // Set up the light meter and idle timers
        
        if (m_colorDevice) {
        
            mUseLightMeter = (CheckBox)     this.getDescendantWithID(12);      

            mOrigUseLightMeter = Settings.getUseLightMeter();
            mUseLightMeter.setValue(mOrigUseLightMeter ? 1 : 0);
            // Pushes the stored setting to the hardware so it matches the checkbox from the start.
            Hardware.useLightMeter(mOrigUseLightMeter);
        
        } else {
            
            // deep sleep section
            mPsGroupbox = (GroupBox) this.getDescendantWithID(6);          

            // Deep sleep counts as enabled when no "DSEN" preference has been stored yet.
            mOrigDeepSleepEnabled = Preferences.getBooleanValue("DSEN", true);
            mPsGroupbox.setValue(mOrigDeepSleepEnabled ? 1 : 0);

            mIdleTime       = (PopupMenu)  this.getDescendantWithID(8);
            mOrigDeepSleepDelay = Preferences.getIntValue("DSDL", 600);  // 600 sec = 10 min
            // Passing true builds the menu items. This is the only call that does so; later calls
            // pass false and only reselect an item.
            setDeepSleepDelayValue(mOrigDeepSleepDelay, true);
        }

        // Contrast

	mContrastSlider.setValue(Hardware.getContrastMax());
	mContrastSlider.setMinValue(Hardware.getContrastMin());
	mContrastSlider.setMaxValue(Hardware.getContrastMax());

        // Setup backlight time UI

        mOrigAutoBacklight = SysApp.automaticBacklight();

        mAutoBacklight.setValue(mOrigAutoBacklight ? 1 : 0);

        mOrigBacklightDelay = SysApp.getBacklightDelay();
        setBacklightDelayValue(mOrigBacklightDelay, true);

        // Battery changes then arrive in receiveEvent with type -18.
        EventManager.registerForBatteryEvents(this);

        // Update replaces the slider's placeholder value, the contrast maximum, with the current
        // contrast clamped to the slider's range.
        Update();
    }

   /**
    * Does nothing. Every setting was already applied when its widget event arrived.
    */
   public void save(){
   };



   public boolean eventWidgetUp(int inWidgetID, Event ev)
   {
      switch (inWidgetID)
      {
      // The close box is handled the same way as Done.
      case -3 :    // title close box
         {
            save();
            hide();
            return true;
         }
      }

      return super.eventWidgetUp(inWidgetID, ev);
   }

   public boolean receiveEvent(Event ev)
   {

      switch(ev.type){

      case -18:    // battery change
         Update();
         return true;

      // Reapplies the checkbox state as well as the delay. The delay is stored even while
      // automatic backlight is off.
      case kCmdAutoBacklightTime:
         if(mAutoBacklight.getValue() == 1){
            SysApp.automaticBacklight(true);
        }else {
            SysApp.automaticBacklight(false);
        }

         SysApp.setBacklightDelay(ev.data);

         return true;

      case kCmdDeepSleepTime:
         // Deep sleep time- Make sure we notify the Sleep class, which
         // will handle it from there.
         Sleep.setDeepSleepInitialTimeout(ev.data);
         // Persisted under "DSDL" so that onDecoded reads it back the next time the window is
         // decoded.
         Preferences.setIntValue("DSDL", ev.data);

         return true;


      case 32797:    // done
         save();
         hide();
         return true;

      case 32798:    // defaults
         restoreDefaults();
         return true;

      case 32799:    // cancel
         cancel();
         hide();
         return true;

      // ev.data is the new slider position. It is sent to the hardware and also stored in Settings
      // so it persists.
      case 32800:    // contrast slider
         int newContrast = ev.data;
         Hardware.setContrast(newContrast);
         Settings.setContrast(newContrast);
         return true;

      case 32801:    // auto backlight check box
         boolean onOff;
         if(mAutoBacklight.getValue() == 1)
               onOff = true;
         else
               onOff = false;
         
         SysApp.automaticBacklight(onOff);
         // Turning the feature on reapplies the delay of the selected item. For example, with item
         // 1 selected the delay becomes 30 seconds.
         if (onOff == true) SysApp.setBacklightDelay(mBacklightTime.getItem(mBacklightTime.getValue()).getEvent().data);
         return true;      
        
      case 32802:    // use light meter check box

         // The light meter state goes both to Settings, which persists it, and to the hardware,
         // which applies it now.
         onOff = false;
         if (mUseLightMeter.getValue() == 1)
             onOff = true;
         Settings.setUseLightMeter(onOff);

         onOff = false;
         if (mUseLightMeter.getValue() == 1)
             onOff = true;
         Hardware.useLightMeter(onOff);
         return true; 
         
     case 32803:    // deep sleep group box
     
         onOff = false;
         if (mPsGroupbox.getValue() == 1)
           onOff = true;

         // Power save requires Keyguard to be enabled.
         if (onOff && !SysApp.getKeyGuardEnabled())
         {
             // Keyguard is changed only when it was off. An already-enabled keyguard keeps its own
             // delay.
             SysApp.setKeyGuardEnabled(true);
             
             // keyguard delay of 5 minutes
             
             SysApp.setKeyGuardDelay(  300000);
         }

         Sleep.setDeepSleepEnabled(onOff);
         Preferences.setBooleanValue("DSEN", onOff);         
         return true;


      default:
         return super.receiveEvent(ev);
      }

   }

   void  Update()
   {
      int level = Hardware.getBatteryLevel();
      // The level (0 to 1000) is shown in percent: 573 gives 57. 5 gives 0, which is raised to 1
      // so a nonzero charge never reads as 0. Only a level of 0 shows 0.
      int bucket = level/10;

      if ((bucket==0) && (level != 0)) bucket = 1;

      // State 7 shows a fixed string instead of the computed percentage.
      if (Hardware.getBatteryState() == 7)
      {
         // battery level is not known

         mBatteryPercent.setText(Launcher.sMe.getString(235));
      } else {

         mBatteryPercent.setText(StringFormat.fromRsrc(236,
                                                       String.valueOf(bucket)));
      }

      mBatteryPercent.calcSizeToFit();
      
      
	// Clamps out-of-range readings. For example, a reading above the maximum makes the slider show
	// the maximum.
	int value = Hardware.getContrast();
	if (value < Hardware.getContrastMin())
		value = Hardware.getContrastMin();
	else if (value > Hardware.getContrastMax())
			value = Hardware.getContrastMax();

	mContrastSlider.setValue(value);

	this.invalidate();
   }

   public void hide()
   {
      // Closes any open slider popup before the window is hidden.
      mContrastSlider.exitPopup();
      super.hide();
   }

      void setAutoBacklightValue(boolean status) {
      mAutoBacklight.setValue(status ? 1  :0);
   }


   /**
    * The entries are minutes. Entries under 60 are labelled directly; larger ones are divided by
    * 60. An == 1 check chooses between the singular and plural string resources. The delay
    * argument is in seconds and is compared with entry times 60. For delay 600, entries 1, 5 and
    * 10 qualify, so index 2 ends up selected. A delay under 60 selects nothing and leaves the
    * previous selection.
    */
   void setDeepSleepDelayValue(int delay, boolean populateMenu)
   {
      int items[] =       { 
                             1, 5, 10, 30, 60, 180 };

      int menuSec;
      String message;

      for ( int i = 0 ; i < items.length ; i++ )
      {
             menuSec = items[i];

             if (populateMenu)
             {
                    if (menuSec < 60)
                    {
                           if (menuSec == 1)
                           message = StringFormat.fromRsrc(  239,  String.valueOf(menuSec));
                           else 
                           message = StringFormat.fromRsrc(  240, String.valueOf(menuSec));

                    } else {
                           menuSec /= 60;
                           if ( menuSec  ==  1 )
                           message = StringFormat.fromRsrc(  241,  String.valueOf(menuSec));
                           else
                           message = StringFormat.fromRsrc(  242, String.valueOf(menuSec));
                    }

                    // The data value is in seconds. kCmdDeepSleepTime hands it straight to Sleep
                    // and Preferences.
                    mIdleTime.addItem(message, kCmdDeepSleepTime, items[i]*60, null, this);
             }

             // select the largest entry that does not exceed delay
             if ( (delay >= (items[i]*60)) ) mIdleTime.setValue(i);

      }
   }

   //
   // setBacklightDelayValue()
   //
   void setBacklightDelayValue(int delay, boolean populateMenu)
   {
      // The entries are seconds; entries of 60 or more are labelled in units of 60. For delay 45,
      // entries 15 and 30 qualify, so index 1 is selected. A delay under 15 selects no item.
      int                i,
      items[] =       { 
                            15, 30, 60, 120, 300 };

      String message;

      for (i = 0;  i < items.length;  i++  )
      {
             int menuSec = items[i];

             if (populateMenu)   // Generate the menu, populate the options
             {
                    if (menuSec < 60)
                    {
                           message = StringFormat.fromRsrc(  238, String.valueOf(menuSec));

                    } else {
                           menuSec /= 60;
                           if ( menuSec  ==  1 )
                           message = StringFormat.fromRsrc(  239,  String.valueOf(menuSec));
                           else
                           message = StringFormat.fromRsrc(  240, String.valueOf(menuSec));
                    }

                    mBacklightTime.addItem(message, kCmdAutoBacklightTime, items[i], null, this);

             }

             // select the largest entry that does not exceed delay
             if ( (items[i] <= delay) ) mBacklightTime.setValue(i);

      }

      return;
   }

   //
   // cancel()
   //
   void cancel()
   {
      // Both the controls and the system values are put back. The menus are only reselected, not
      // rebuilt.
      mAutoBacklight.setValue(mOrigAutoBacklight ? 1 : 0);
      setBacklightDelayValue(mOrigBacklightDelay, false);

      SysApp.automaticBacklight(mOrigAutoBacklight);
      SysApp.setBacklightDelay(mOrigBacklightDelay);

        if (m_colorDevice) {

            mUseLightMeter.setValue(mOrigUseLightMeter ? 1 : 0);
            Settings.setUseLightMeter(mOrigUseLightMeter);
            Hardware.useLightMeter(mOrigUseLightMeter);

        } else {

            // The deep-sleep originals are written to Preferences, for persistence, and to Sleep,
            // to take effect now.
            mPsGroupbox.setValue(mOrigDeepSleepEnabled ? 1 : 0);
            setDeepSleepDelayValue(mOrigDeepSleepDelay, false);

            Preferences.setBooleanValue("DSEN", mOrigDeepSleepEnabled);
            Sleep.setDeepSleepEnabled(mOrigDeepSleepEnabled);

            Preferences.setIntValue("DSDL", mOrigDeepSleepDelay);
            Sleep.setDeepSleepInitialTimeout(mOrigDeepSleepDelay);
        }

      return;
   }

   //
   // restoreDefaults()
   //
   void restoreDefaults()
   {
      // The defaults are automatic backlight on with a 15-second delay, which selects index 0.
      // Then either the light meter or deep sleep is turned on, the latter with 600 seconds, which
      // selects index 2.
      setAutoBacklightValue(true);
      setBacklightDelayValue(15, false);

      SysApp.automaticBacklight(true);
      SysApp.setBacklightDelay(15);

      if (m_colorDevice) {

          mUseLightMeter.setValue(1);
          Hardware.useLightMeter(true);
          Settings.setUseLightMeter(true);
          
      } else {

          mPsGroupbox.setValue(1);
          setDeepSleepDelayValue(600, false);
          Preferences.setBooleanValue("DSEN", true);
          Sleep.setDeepSleepEnabled( true );
          Preferences.setIntValue("DSDL", 600);
          Sleep.setDeepSleepInitialTimeout(600);
      }

		// refresh battery and contrast display
		Update();
		
      return;
   }

}
