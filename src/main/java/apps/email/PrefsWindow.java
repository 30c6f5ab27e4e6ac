package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.audio.RingToneObject;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

public class PrefsWindow extends ScreenWindow implements SystemStrings,
    EmailCommands, EmailResources, AppResources {

    public static final int kGeneral = 1;
    public static final int kAttachmentLimits = 2;
    public static final int kMessageManagement = 3;

    public PrefsWindow(int p) {
        mSection = p;

        setTitle(Email.GetInstance().getString(164));

        setIcon(Email.GetInstance().getBitmap(-1005));

        setBackgroundColor(mStyle.getColor(28));

        // this is the preferenceUI container
        mView = new PrefsView();
        mView.setPosition(0,0);
        mView.setActualSize(getWidth(),getHeight());
        addChild(mView);

        mView.Init( mSection );
        mView.show();

        setFocusedChild(mView);

        // Add menu items
        Menu menu = getActionMenu();
        MenuItem mi;

        mi = menu.addItem(Strings.get(-9071),
            46, 0, null, this);
        mi.setShortcut('\u0002');

        mi = menu.addItem(Strings.get(-9026),
            30, 0, null, this);
        mi.setShortcut('.');
    }



    public boolean eventWidgetUp(int cmd, Event e) {
        boolean result = false;

        switch (cmd) {
            case -3:
                SaveSettings();
                hide();
                result = true;
                break;

            default:
                result = super.eventWidgetUp(cmd,e);
        }

        return result;
    }

    public boolean receiveEvent(Event event) {
        // Inject window-level commands here
        switch(event.type) {
            case 30:
                hide();
                return true;
            case 46:
                SaveSettings();
                hide();
            return true;
        }
        return super.receiveEvent(event);
    }

    private final void SaveSettings() {
        GeneralMailInfo g = mView.FlattenUI();

        if ( !g.Equals(MailPrefs.GetGeneralMailInfo()) ) {
            MailPrefs.SetGeneralMailInfo(g, true);
        }

        if ( mSection == kGeneral ) {
            if (!mView.mTone.equals(mView.mNotify.getRingTone())) {
                RingToneObject o = mView.mNotify.getRingTone();

                MailPrefs.SetNewMailNotification( o );
                mView.mTone.setID( o.getID() );
                mView.mTone.setFilterFlags(o.getFilterFlags());
            }
        }
    }

    public void show() {
        Refresh();
        super.show();
    }

    public void Refresh() {
        mView.removeAllChildren();
        mView.Init( mSection );
        mView.invalidate();
    }



    PrefsView mView;
    int mSection;
}
