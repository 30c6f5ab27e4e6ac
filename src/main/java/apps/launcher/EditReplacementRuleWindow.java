/*
 * Dialog for editing one auto-text rule, opened with the rule's texts and tied to a parent
 * AutoTextWindow. The EditRuleContainer commit event or the widget with ID -3 commits the edit: a
 * new AutoTextRule is built from both fields and replaces the parent's current rule. The delete
 * frame button instead asks the parent to remove the current rule. The dialog hides itself after
 * either path.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Strings;
import danger.ui.DialogWindow;

//------------------------------------------------------------------------------
// EditReplacementRuleWindow
//------------------------------------------------------------------------------
// Window for editing a replacement rule.

class EditReplacementRuleWindow extends DialogWindow 
							    implements LauncherResources,
							    		   SystemStrings
{
    AutoTextWindow   mParentWindow;
    EditRuleContainer       mEditRule;

	static final int        kDelete = 200;

    //--------------------------------------------------------------------------
    // done()

    void done()
    {
        // Both texts are read at commit time, so every edit made since the dialog opened is
        // included.
        AutoTextRule rule = new AutoTextRule(mEditRule.GetReplacedText(),
                                             mEditRule.GetReplaceWithText(),
                                             true);
        mParentWindow.replaceCurrentRuleWith(rule);

        hide();
    }

    //--------------------------------------------------------------------------
    // receiveEvent()

    public boolean receiveEvent(Event event)
    {
        switch (event.type)
        {
			case EditRuleContainer.kCommitRule:
				done();
				return true;

            case kDelete:
				// The dialog hides right after the request, without waiting on its outcome.
				mParentWindow.askRemoveCurrentRule();
                hide();
                return true;
        }

        return super.receiveEvent(event);
    }

    //--------------------------------------------------------------------------
    // eventWidgetUp()

    public boolean eventWidgetUp(int theWidgetID, Event theEvent)
    {
		switch (theWidgetID)
		{
			case -3:
				done();
				return true;
		}
        return super.eventWidgetUp(theWidgetID, theEvent);
    }

  	//--------------------------------------------------------------------------
    // EditReplacementRuleWindow()

    public EditReplacementRuleWindow( AutoTextWindow parentWindow, String replacedText, String replaceWithText )
    {
        super( true,
               2 );

		setTitle(Launcher.sMe.getString(112));
		setListener(this);

        mParentWindow = parentWindow;

		addFrameButton(4,
					   Strings.get(-9061),
					   kDelete,
					   0,
					   null,
					   0 );


        // The container is sized from the content rect before the starting texts are filled in.
        mEditRule = new EditRuleContainer(this, getContentRect(), 40);
		mEditRule.mReplacedTextBox.setText(replacedText);
		mEditRule.mReplaceWithTextBox.setText(replaceWithText);
        mEditRule.show();
        addChild(mEditRule);

		addBottomFrameButton( Strings.get(-9071),
							  100,
		                      0,
		                      null,
		                      2 );

        centerOnScreen();
    
        // Focus the replace-with text box.
        setFocusedChild(mEditRule);
        mEditRule.setFocusedChild(mEditRule.mReplaceWithTextBox);
    }
}
