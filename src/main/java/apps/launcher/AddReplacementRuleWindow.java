package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;

/**
 *  The "Add Rule" dialog that appears when the user decides to
 *  manually type in a rule.
 */

class AddReplacementRuleWindow extends DialogWindow 
    implements LauncherResources, SystemStrings {

    /** 
     * Back pointer to the parent window so we can add a rule.
     */
    AutoTextWindow mParentWindow;

    /**
     * Editing control that does the heavy lifting.
     */
    EditRuleContainer mEditRule;

    /**
     * Adds the edited rule to the auto-replacement list.
     */
    void done() {
	// The rule is flagged as user-entered.
	AutoTextRule rule = new AutoTextRule(mEditRule.GetReplacedText(),
					     mEditRule.GetReplaceWithText(),
					     true);
	mParentWindow.addRule(rule);
	hide();
    }

    /**
     * event handling
     */
    public boolean receiveEvent( Event evt ) {
	switch (evt.type) {
	    // 100 is the command given to the bottom frame button, so pressing it adds the rule and
	    // closes.
	    case 100:
		done();
		return true;
	}
	return super.receiveEvent(evt);
    }

    /**
     * widget handling
     */
    public boolean eventWidgetUp( int id, Event e ) {
	switch ( id ) {
	    case -3:
		done();
		return true;
	}
	return super.eventWidgetUp(id, e);
    }

    public AddReplacementRuleWindow(AutoTextWindow parent) {
	super(Launcher.sMe.getString(111));
	setWindowStyle(2);
	setListener(this);

	mParentWindow = parent;
	// The editor fills the dialog's content rect.
	mEditRule = new EditRuleContainer(this, getContentRect(),
					  40);
	mEditRule.show();
	addChild(mEditRule);

	// The button posts command 100, handled in receiveEvent.
	addBottomFrameButton(Strings.get(-9071),
			     100,
			     0,
			     null,
			     2);
	centerOnScreen();
	setFocusedChild(mEditRule);
    }



}
