/*
 * Builds a scrolling form for editing one buddy: a display-name field and a group popup in one
 * group box, then a notification group box titled by a checkbox that holds three ring-tone pickers
 * for logon, logoff and new-message sounds. The constructor only stores the app and the buddy, and
 * Init must run next because it creates every control that SaveSettings reads. Each picker starts
 * from the buddy's own tone, or from the global tone in IMPrefs when the buddy has none.
 * SaveSettings writes the picker tones and the checkbox state back to the buddy, persists them
 * through IMPrefs, and then moves the buddy if another group was picked.
 */
package apps.im;

import danger.audio.RingToneObject;
import danger.ui.CheckBox;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;

class EditView extends ScrollView implements IMResources
{
    BuddyRecord mBuddy;
    /**
     * Group the buddy is taken to be in when editing starts; null means none was found, which
     * disables the group menu and skips the move in SaveSettings.
     */
    BuddyGroup mBuddyGroup;

    /**
     * Static, so every instance shares the app passed to the most recent constructor call.
     */
    private static IM mApp;

    GroupBox mBuddyDisplayGroup;
    TextField mDisplayName;
    PopupMenu mGroupMenu;

    GroupBox mNotificationGroup;
    RingTonePicker mLogonPicker;
    RingTonePicker mLogoffPicker;
    RingTonePicker mMessagePicker;

    void Init()
    {
        BuddyGroup group;
        Font labelFont = Font.findBoldSystemFont();
        
        mBuddyDisplayGroup = new GroupBox( mApp.getString( 118 ) );
        mBuddyDisplayGroup.setWidth( getWidth() );
        mBuddyDisplayGroup.setAutoResize( true );
        addChild(mBuddyDisplayGroup);
        StaticText displayNameLabel = new StaticText( mApp.getString( 130 ) );
        displayNameLabel.setFont( labelFont );
        displayNameLabel.setPosition( 5, 15 );
        mBuddyDisplayGroup.addChild( displayNameLabel );
        displayNameLabel.show();
        
        mDisplayName = new TextField();
        mDisplayName.setWidth( 160 );
        mDisplayName.setText( mBuddy.DisplayName() );
        Layout.positionToRight( mDisplayName, displayNameLabel, 0 );
        mDisplayName.setTop( displayNameLabel.getTop() - 3 );
        mBuddyDisplayGroup.addChild( mDisplayName );
        mBuddyDisplayGroup.setFocusedChild( mDisplayName );
        mDisplayName.show();
        
        mGroupMenu = new PopupMenu( "" );
        
        // With no groups the menu gets one placeholder item, and the loop preselects nothing.
        if (IM.mGroups.size() != 0)
        {
            int i;
            int count = IM.mGroups.size();
            
            for (i = 0; i < count; i++)
            {
                group = (BuddyGroup) IM.mGroups.elementAt(i);
                String groupName = group.getTitle();
                mGroupMenu.addItem(groupName);
                // Preselects the item whose index equals the one GroupIndex reports for the browse
                // window's selected group; for groups A, B, C with B selected, i == 1 sets the
                // menu value to 1 and mBuddyGroup to B.
                if (i == mApp.GroupIndex( IM.mBrowseWindow.GetSelectedGroup() ))
                {
                    mGroupMenu.setValue(i);
                    mBuddyGroup = group;
                }
            }
        }
        else
            mGroupMenu.addItem( mApp.getString( 124 ) );
        
        // if the buddy is only in one group, may as well consider it to be
        // in that group.
        
        if ((mBuddyGroup == null) && (mBuddy.NumGroups() == 1))
        {
            mBuddyGroup = mBuddy.Group( 0 );
            mGroupMenu.setValue( mApp.GroupIndex( mBuddyGroup ) );
        }
        
        Layout.positionBelow( mGroupMenu, displayNameLabel, 75, 5 );
        // Stretches the menu to a 5-pixel right margin: a 240-wide view with the menu's left at 80
        // gives a width of 155.
        mGroupMenu.setWidth( getWidth() - mGroupMenu.getLeft() - 5 );
        mBuddyDisplayGroup.addChild( mGroupMenu );
        mGroupMenu.show();
        if (mBuddyGroup == null)
            mGroupMenu.disable();
        
        StaticText GroupLabel = new StaticText( mApp.getString( 151 ), labelFont );
        GroupLabel.setTop( mGroupMenu.getTop() + 2 );
        // Done after the menu is positioned, because the label's left is computed from the menu's
        // position.
        Layout.positionToLeft( GroupLabel, mGroupMenu, 2 );
        mBuddyDisplayGroup.addChild( GroupLabel );
        GroupLabel.show();
        
        mBuddyDisplayGroup.show();
        setFocusedChild( mBuddyDisplayGroup );
        
        // The checkbox in the title gives this group box a 0/1 value, which SaveSettings reads
        // back as the custom-notification flag.
        mNotificationGroup = new GroupBox( new CheckBox( mApp.getString( 119 ) ) );
        mNotificationGroup.setAutoResize( true );
        // Starts 20 high; auto-resize lets it grow as the blurb and the picker groups are added
        // below.
        mNotificationGroup.setSize( getWidth(), 20 );
        Layout.positionBelow( mNotificationGroup, mBuddyDisplayGroup, 5 );
        addChild( mNotificationGroup );
        mNotificationGroup.show();
        
        
        if (mBuddy.HasCustomNotification())
            mNotificationGroup.setValue( 1 );
        else
            mNotificationGroup.setValue( 0 );
        
        StaticTextBox blurb = new StaticTextBox();
        blurb.setHasBorder( false );
        blurb.setAutoResize( true );
        blurb.setWidth( getWidth() - 10 );
        blurb.setTop( 15 );
        mNotificationGroup.addChild( blurb );
        Layout.centerHorizontal( blurb );
        blurb.setText( mApp.getString( 120 ) );
        blurb.show();
        
        GroupBox logonGroup = new GroupBox( mApp.getString( 121 ) );
        Layout.positionBelow( logonGroup, blurb, 2 );
        logonGroup.setLeft( 5 );
        // A left of 5 and a width 10 less than the parent give equal 5-pixel margins; the logoff
        // and message groups repeat this and stack 2 pixels apart.
        logonGroup.setWidth( mNotificationGroup.getWidth() - 10 );
        mNotificationGroup.addChild( logonGroup );
        logonGroup.setAutoResize( true );
        logonGroup.show();
        
        mLogonPicker = new RingTonePicker();
        mLogonPicker.setPosition( 2, 12 );
        // At x = 2 with a width 4 less than its group, the picker keeps a 2-pixel margin on each
        // side.
        mLogonPicker.setWidth( logonGroup.getWidth() - 4 );
        mLogonPicker.addToGroupFilter( 65536 );
        RingToneObject r = mBuddy.GetLogonNotification();
        // A buddy without its own logon tone shows the global one, so saving can copy that global
        // tone onto the buddy.
        if (r == null)
            r = IMPrefs.GetLogonNotification();
        mLogonPicker.setRingTone( r );
        logonGroup.addChild( mLogonPicker );
        mLogonPicker.show();
        
        GroupBox logoffGroup = new GroupBox( mApp.getString( 122 ) );
        Layout.positionBelow( logoffGroup, logonGroup, 2 );
        logoffGroup.setLeft( 5 );
        logoffGroup.setWidth( mNotificationGroup.getWidth() - 10 );
        mNotificationGroup.addChild( logoffGroup );
        logoffGroup.setAutoResize( true );
        logoffGroup.show();
        
        mLogoffPicker = new RingTonePicker();
        mLogoffPicker.setPosition( 2, 12 );
        mLogoffPicker.setWidth( logoffGroup.getWidth() - 4 );
        mLogoffPicker.addToGroupFilter( 65536 );
        r = mBuddy.GetLogoffNotification();
        if (r == null)
            r = IMPrefs.GetLogoffNotification();    
        mLogoffPicker.setRingTone( r );
        logoffGroup.addChild( mLogoffPicker );
        mLogoffPicker.show();
        
        GroupBox messageGroup = new GroupBox( mApp.getString( 123 ) );
        Layout.positionBelow( messageGroup, logoffGroup, 2 );
        messageGroup.setLeft( 5 );
        messageGroup.setWidth( mNotificationGroup.getWidth() - 10 );
        mNotificationGroup.addChild( messageGroup );
        messageGroup.setAutoResize( true );
        messageGroup.show();
        
        mMessagePicker = new RingTonePicker();
        mMessagePicker.setPosition( 2, 12 );
        mMessagePicker.setWidth( messageGroup.getWidth() - 4 );
        mMessagePicker.addToGroupFilter( 65536 );
        r = mBuddy.GetNewMessageNotification();
        if (r == null)
            r = IMPrefs.GetNewMessageNotification();
        mMessagePicker.setRingTone( r );
        messageGroup.addChild( mMessagePicker );
        mMessagePicker.show();
        
    }
    
    void SaveSettings()
    {
        // write out the buddy prefs
        if (mLogonPicker.isEnabled())
            mBuddy.SetLogonNotification( mLogonPicker.getRingTone() );
        // Only enabled pickers are copied, so a disabled one leaves the buddy's stored tone
        // unchanged; the same holds for the logon and message pickers.
        if (mLogoffPicker.isEnabled())
            mBuddy.SetLogoffNotification( mLogoffPicker.getRingTone() );
        if (mMessagePicker.isEnabled())
            mBuddy.SetNewMessageNotification( mMessagePicker.getRingTone() );
        // Any nonzero checkbox value counts as custom notification on.
        if (mNotificationGroup.getValue() == 0)
            mBuddy.SetCustomNotification( false );
        else mBuddy.SetCustomNotification( true );
        // Runs after every setter above so that the saved record holds the new values.
        IMPrefs.SaveBuddyPrefs( mBuddy );
        
        // move the buddy if necessary
        String groupName = mGroupMenu.getItemText( mGroupMenu.getValue() );
        // When no source group was known, the menu was disabled and no move is tried.
        if (mBuddyGroup != null)
        {
            // The destination is found by the selected item's text, so a name that has no group
            // yet gets one created.
            BuddyGroup destGroup = mApp.FindOrCreateBuddyGroup( groupName );
            // Compares references and moves only when the found group is a different object; with
            // the buddy in Friends and Work picked, it calls MoveBuddyToNewGroup(buddy, Friends,
            // Work).
            if (mBuddyGroup != destGroup)
                mApp.MoveBuddyToNewGroup( mBuddy, mBuddyGroup, destGroup );
        }
    }
    
    /**
     * Only stores the app and the buddy; no controls exist until Init is called.
     */
    public EditView( IM app, BuddyRecord b  )
    {
        super(); 
        mApp = app;
        mBuddy = b;
    }
}
