package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.ListView;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.StandardAlertWindow;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.ShortcutDictionary;
import danger.util.ShortcutRules;

import java.util.Enumeration;
import java.util.Vector;

//
// Automatic Text Replacement control panel
//
class AutoTextWindow extends ModuleWindow implements LauncherResources,
	PreferenceConstants,
	SystemStrings,
	ResourceIDs,
	LauncherCommands,
	LauncherResourceEvents
{

    // -- internal event codes --
    static final int kAutoCapitalize        = 1;
    static final int kCreatePeriod          = 2;
    static final int kAutoReplace           = 3;
    static final int kEditRule              = 4;
    static final int kAddRule               = 5;
    static final int kAskRemoveCurrentRule  = 6;
    static final int kAskRestoreDefaults    = 7;
    static final int kOverwriteRule         = 8;
    static final int kDone                  = 10;
    static final int kCancel                = 11;


    // -- fields --
    boolean mRevertable;
    Vector  mOrigRules;

    // -- references to controls --
    CheckBox mCapitalize;
    CheckBox mCreatePeriod;
    GroupBox mAutoReplaceBox;
    ListView mListView;
    StandardAlertWindow mConfirmDeleteWindow;
	StandardAlertWindow mConfirmOverwriteWindow;
    Window mReplacementRuleWindow;

    ShortcutDictionary mShortcutDictionary;

    //
    // -- methods --
    //
    private final void updateControls()
    {
        // -- update the GUI fields based on ShortcutRule state --

        // autocapitalize
        mCapitalize.setValue(ShortcutRules.getInstance().getAutoCapitalization() ? 1 : 0);

        // auto-text replacement box
        if (ShortcutRules.getInstance().getAutoReplace())   // is autoReplace turned on?
        {
            mAutoReplaceBox.setValue(1);
            mListView.enable();
        }else {
            mAutoReplaceBox.setValue(0);
            mListView.disable();
        }
    }

    //
    // initListView()
    //
    void initListView()
    {
        AutoTextRule rule;
        String key;
        String value;

        mListView.removeAllItems();

        mShortcutDictionary = ShortcutDictionary.getInstance();

        for (Enumeration keys     = mShortcutDictionary.builtInKeys(),
                         elements = mShortcutDictionary.builtInElements();
            keys.hasMoreElements(); )
        {
            key = (String)(keys.nextElement());
            value = (String)(elements.nextElement());

            rule = new AutoTextRule(key, value);

            mListView.addItem(key, this, kEditRule, 0, rule);
        }

        for (Enumeration keys     = mShortcutDictionary.userKeys(),
                         elements = mShortcutDictionary.userElements();
            keys.hasMoreElements(); )
        {
            key = (String)(keys.nextElement());
            value = (String)(elements.nextElement());

            rule = new AutoTextRule(key, value, true);

            mListView.addItem(key, this, kEditRule, 0, rule);
        }

        mListView.sort();
    }

    //
    // receiveEvent() - process internal events
    //
    public boolean receiveEvent(Event ev)
    {
        AutoTextRule rule;

        switch(ev.type)
        {
        case kAutoCapitalize:
            boolean inValue = false;
            
            if ( mCapitalize.getValue() != 0 )
            {
                inValue  = true;
            }
            ShortcutRules.getInstance().setAutoCapitalization(inValue); // WYSIWYG, sorta...
            mRevertable = true;
            return true;
            
        case kCreatePeriod:
            // not implemented
            return true;
            
        case kAutoReplace:

            inValue = false;

            if ( mAutoReplaceBox.getValue() != 0 )
            {
                inValue  = true;
            }
            ShortcutRules.getInstance().setAutoReplace(inValue); // WYSIWYG, sorta...
            mRevertable = true;
            return true;
            
        case kEditRule:
            rule = (AutoTextRule)(mListView.getItem(mListView.getValue()).getEvent().argument);
            showReplacementRuleWindow(rule);
            return true;
            
        case kAddRule:
            showReplacementRuleWindow(null);
            return true;

        case kAskRemoveCurrentRule:
            askRemoveCurrentRule();
            return true;
        
        case kAskRestoreDefaults:
			Launcher.sMe.showAlert(192, this);
            return true;

        case kOverwriteRule:
            rule = (AutoTextRule)(ev.argument);
            overwriteRule(rule);
            mRevertable = true;
            return true;
            
        case kDone:
            this.save();
            this.hide();
            return true;
            
        case kCancel:
            this.revert();
            this.hide();
            return true;
            
        case 32773: // restore defaults confirmed
            mShortcutDictionary.restoreDefaults();
            initListView();
            invalidate();
            mRevertable = true;
            return true;
            
        case 32774: // removal of the current rule confirmed
            deleteCurrentRule();
            mRevertable = true;
            return true;
        }
        
        return super.receiveEvent(ev);
    }
    
    public boolean eventWidgetUp(int widgetId, Event ev)
    {
        switch(widgetId)
        {
        case -3:    // title close box
            this.hide();
            return true;
        }
        return super.eventWidgetUp(widgetId, ev);
    }

    public boolean eventKeyUp(char c, Event ev)
    {
        if (c < 1)    // ignore the null character
        {
            return false;
        }

        switch (c){
        case 8: // backspace - asks to remove the selected rule
            if (mListView.isFocused() && (mListView.itemCount() > 0))
            {
                askRemoveCurrentRule();
                return true;
            }

        default:
            return super.eventKeyUp(c, ev);
        }
    }
    
    void showReplacementRuleWindow(AutoTextRule inRule)
    {

        if (inRule != null)
        {
            mReplacementRuleWindow = 
                new EditReplacementRuleWindow(this, inRule.replaced, inRule.replaceWith);
        }else {
            mReplacementRuleWindow = new AddReplacementRuleWindow(this);
        }
        
        mReplacementRuleWindow.show();
    }
    
    void replaceCurrentRuleWith(AutoTextRule inNewRule)
    {
        AutoTextRule oldRule;
        int currRuleIndex;
        currRuleIndex = mListView.getValue();
        oldRule   = (AutoTextRule)
                        (mListView.getItem(currRuleIndex).getEvent().argument);

        if (inNewRule.replaced.equals(""))
        {
            return; // control should never let us here
        }
    
        if (!inNewRule.equals(oldRule))
        {
            String origReplaced    = oldRule.replaced;
            String origReplaceWith = oldRule.replaceWith;
            String newKey          = inNewRule.replaced;
            String newValue        = inNewRule.replaceWith;

            DEBUG.p("Update Rule:");
            DEBUG.p(origReplaced + " => " + origReplaceWith + 
                    " becomes " + newKey + " => " + newValue);

            if (!origReplaced.equals(newKey))
            {
                mShortcutDictionary.updateKey(origReplaced, newKey);
            }

            if (!origReplaceWith.equals(newValue))
            {
                mShortcutDictionary.put(newKey, newValue);
            }

            mListView.removeItem(currRuleIndex);
            mListView.addItem(newKey, this, kEditRule, 0, inNewRule);
            mListView.invalidate();
            mRevertable = true;
        }
    }

    void askRemoveCurrentRule()
    {
        mConfirmDeleteWindow = Launcher.sMe.showAlert(193, this);
        // the above notifies "this" with event 32774 if we ok
    }

    void deleteCurrentRule()
    {
        int currRuleIndex;
        AutoTextRule rule;

        currRuleIndex = mListView.getValue();
        rule = (AutoTextRule)(mListView.getItem(currRuleIndex).getEvent().argument);

        mShortcutDictionary.remove(rule.replaced);

        mListView.removeItem(currRuleIndex);
        mListView.invalidate();

        mConfirmDeleteWindow = null; // delete is complete, so clear our reference.
    }

    void addRule(AutoTextRule inNewRule)
    {

        if (inNewRule.replaced.equals(""))
        {
            return; // control should never let us here
        }

        if (mShortcutDictionary.get(inNewRule.replaced) != null)
        {
            // rule already exists - ask before overwriting it
			mConfirmOverwriteWindow = Launcher.sMe.getAlert(194, this);

            mConfirmOverwriteWindow.setMessageFormatText(String.valueOf(inNewRule.replaced));
            mConfirmOverwriteWindow.setEventForControlWithID(1,
                                                             new Event(kOverwriteRule, 0, 0, inNewRule));
            mConfirmOverwriteWindow.show();
        }else{
            insertRule(inNewRule);
            mRevertable = true;
        }
    }
    
    void overwriteRule(AutoTextRule inNewRule)
    {
        int ruleCount = mListView.itemCount();
        int match = -1;

        for (int i = 0; i < ruleCount; i++)
        {
            if (mListView.getItemText(i).equals(inNewRule.replaced))
            {
                match = i;
                break;
            }
        }

        if (match != -1)
        {
            mListView.removeItem(match);
        }
        insertRule(inNewRule); // no need to hit hashtable, this is encapsulated in insertRule()
    }

    void insertRule(AutoTextRule inNewRule)
    {
        DEBUG.p("Insert Rule " + inNewRule.replaced + " => " + inNewRule.replaceWith);
        
        mShortcutDictionary.put(inNewRule.replaced, inNewRule.replaceWith);

        mListView.addItem(inNewRule.replaced, this, kEditRule, 0, inNewRule);
        mListView.invalidate();
    }

    //
    // adjustActionMenuState()
    //
    public void adjustActionMenuState()
    {
        MenuItem item;
        Menu     menu = getActionMenu();

        menu.removeAllItems();

        menu.addItem(Launcher.sMe.getString(48), kDone, 0, null, this)
            .setShortcut('\u0002');

        menu.addDivider();

        menu.addItem(Launcher.sMe.getString(107), kAddRule, 0, null, this)
            .setShortcut('n');

        item = menu.addItem(Launcher.sMe.getString(108), kAskRemoveCurrentRule, 0, null, this);
        item.setShortcut('\b');    // backspace
        item.setEnabled(mListView.isFocused());

        menu.addDivider();

        menu.addItem(Launcher.sMe.getString(110), kAskRestoreDefaults, 0, null, this);        

        menu.addItem(Launcher.sMe.getString(47), kCancel, 0, null, this)
            .setShortcut('.');
    }
    
    
    //
    // - internal nav -
    //

    //
    // revert()
    // Restore auto-text prefs to what they were before we started.
    // 
    void revert()
    {
	ShortcutRules		  rules;
	AutoTextRule	    rule;
        
	rules = ShortcutRules.getInstance();
	rules.restore();
	     
	mShortcutDictionary.removeAll();
        for   (int  i = 0, rulesNum = mOrigRules.size();  i < rulesNum;  i++  )
        {
            rule = (AutoTextRule)(mOrigRules.elementAt(i));
            mShortcutDictionary.put(rule.replaced, rule.replaceWith);
        }

	initListView();         // reloads the ListView with shortcutDict contents
        invalidate();           // draw necessary state changes (checkboxes, etc.)
        updateControls();
        mRevertable = false;
    }

    final void save()
    {
        ShortcutDictionary.getInstance().save();
        ShortcutRules.getInstance().save();
    }


    //
    // hide() - hide the window
    //
	public final void hide()
	{
		super.hide();
        if (mReplacementRuleWindow != null)
        {
            mReplacementRuleWindow.hide();
        }
		mReplacementRuleWindow = null;
	}

    //
    // constructor
    //
	public AutoTextWindow() {

        int                     x, y, w, h, ix, iy, gap;
        AutoTextListView        listView;
        GroupBox                replaceGroup;
        Font                    boldFont;

        gap   = 5;              // pixel spacing

        x = y = ix = iy = gap;

        h = 30;

        boldFont = Font.findBoldSystemFont();

		this.setTitle(Launcher.sMe.getString(102));
		this.setIcon(Launcher.sMe.getBitmap(25));

        // *** Capitalization Expectations Box ***

        replaceGroup = new GroupBox(Launcher.sMe.getString(103));
        this.addChild(replaceGroup);
        replaceGroup.setSize(getWidth() - gap - gap, h);
        replaceGroup.setLeft(gap);
        replaceGroup.show();

        x = ix; y = iy + 7;

        // capitalize
        w = replaceGroup.getWidth() - x - gap;
        mCapitalize = new CheckBox(Launcher.sMe.getString(104));
        replaceGroup.addChild(mCapitalize);

        mCapitalize.setPosition(x, y);
        mCapitalize.setWidth(w);
        mCapitalize.setEvent(this, kAutoCapitalize, 0, null);
        mCapitalize.show();

        // - initial focus -
        this.setFocusedChild(replaceGroup);
        replaceGroup.setFocusedChild(mCapitalize);

        

        
        // *** Replacement Box ***

        CheckBox tmpCheckbox = new CheckBox(Launcher.sMe.getString(106));
        mAutoReplaceBox = new GroupBox(tmpCheckbox);

        this.addChild(mAutoReplaceBox);

        Layout.positionBelow(mAutoReplaceBox, replaceGroup, 3);
        mAutoReplaceBox.setSize(getWidth() - gap - gap, 91);
        mAutoReplaceBox.setLeft(gap);

        mAutoReplaceBox.setEvent(this, kAutoReplace, 0, null);
        mAutoReplaceBox.show();

        //  - List View -
        
        x = ix; y = iy;
        
        // List view for auto-replacement rules
        mListView = listView = new AutoTextListView();
        listView.setHasScrollbar(true);

        mAutoReplaceBox.addChild(listView);
        listView.setPosition(x, y + 9);

        w = mAutoReplaceBox.getWidth() - ix - gap;
        h = mAutoReplaceBox.getHeight() - (y + 9) - gap;

        listView.setSize(w, h);
        listView.setFont(boldFont);
        listView.setAcceptFocus(true);
        listView.setHasBorder(false);

        listView.snapHeight();

        listView.setInsertSorted(true);

        initListView();
        listView.show();

        // set up mOrigRules - the rules as we found them when we first came on the scene
        
        Enumeration keys;
        Enumeration elements;

         keys = mShortcutDictionary.builtInKeys();
         elements = mShortcutDictionary.builtInElements();

         AutoTextRule rule;
         String                   key;
         String                   value;

         mOrigRules = new Vector(mShortcutDictionary.size());

          while(keys.hasMoreElements())
          {
             key = (String) keys.nextElement();
             value = (String) elements.nextElement();

             rule = new AutoTextRule(key, value);

             mOrigRules.addElement(rule);
          }

          for (keys = mShortcutDictionary.userKeys(), elements = mShortcutDictionary.userElements();
             keys.hasMoreElements(); )
          {
             key   = (String)(keys.nextElement());
             value = (String)(elements.nextElement());

             rule = new AutoTextRule(key, value, true);
             mOrigRules.addElement(rule);
          }        

         updateControls();
  
	}
  
}
