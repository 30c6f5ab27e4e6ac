package apps.contacts;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.IconPicker;
import danger.ui.Layout;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.TextInputFilter;

//  Class name:     BaseEditWindow
//  Superclass:     DialogWindow
//  Interfaces:     ContactCommands
//  Description:    Manages editing of basic contact information such as name, company and birthdate
//-------------------------------------------------------------

public class BaseEditWindow extends DialogWindow implements ContactCommands, Resources, ResourceIDs {

        



    //  Description:    Lays out the identity editor (icon and name fields)

    final void LayoutIdentity() {
        // Lays out the icon and name fields only. Company, title and birthday widgets stay null in
        // this window.
        int r;
        int c;
        Rect contentRect;
        IconPicker iconPicker;
        TextField inputField;
        int y, x, usableWidth, fieldWidth, iconLabelWidth;

        //  Setup context
        contentRect = getContentRect();
        usableWidth = contentRect.getWidth();
        y = 0;
        x = 0;

        //  Set title
        setTitle(Contacts.GetAppString(R.string.IDString_Identity));

        //  Create icon picker
        iconPicker = new IconPicker(2);
        iconPicker.setPosition(x + 2, y + 1);
        iconPicker.setEvent(this, 7, 0, null);
        mIconPicker = iconPicker;
        // The system bitmap is added ahead of the app's own icons.
        r = -7190;
        iconPicker.addIcon(Bitmaps.get(r));
        c = Contacts.GetIconCount();
        for (r = 0; r < c; r++)
            iconPicker.addIcon(Contacts.GetIcon(r));

        addChild(iconPicker);
        iconPicker.show();

        //  Create first name field
        x += iconPicker.getWidth() + 6;
        // Fields fill the width after the icon, the label column and a 4-pixel right pad.
        fieldWidth = usableWidth - x - kLeftMargin - 4;
        inputField = BuildTextField( Contacts.GetAppString(R.string.IDString_FirstName), kLeftMargin, x, y + 4 );
        inputField.setWidth(fieldWidth);
        inputField.setInputFilter(TextInputFilter.newLengthFilter(32));
        mFirstNameField = inputField;

        //  Create middle name field
        y = inputField.getTop() + inputField.getHeight() + 5;
        inputField = BuildTextField( Contacts.GetAppString(R.string.IDString_MiddleName), kLeftMargin, x, y );
        inputField.setWidth(fieldWidth);
        inputField.setInputFilter(TextInputFilter.newLengthFilter(32));
         mMiddleNameField = inputField;

        //  Create last name field
        y = inputField.getTop() + inputField.getHeight() + 5;
        inputField = BuildTextField( Contacts.GetAppString(R.string.IDString_LastName), kLeftMargin, x, y );
        inputField.setWidth(fieldWidth);
        inputField.setInputFilter(TextInputFilter.newLengthFilter(32));
         mLastNameField = inputField;

        //  Create nickname field
        x = inputField.getLeft();
        y = inputField.getTop() + inputField.getHeight() + 5;

        // find the width of the label so we can right justify it
        iconLabelWidth = Contacts.mBoldFont.getWidth(Contacts.GetAppString(R.string.IDString_NickName));

        inputField = BuildTextField( Contacts.GetAppString(R.string.IDString_NickName), iconLabelWidth, x, y );
        inputField.setWidth(fieldWidth - iconLabelWidth - 2);
        inputField.setInputFilter(TextInputFilter.newLengthFilter(32));
        mNickNameField = inputField;

        //  Set default focus item
        setFocusedChild(mFirstNameField);

        //  Position final items
        PostLayout();
    }

    //-------------------------------------------------------------

    final void LayoutPersonalInfo() {
        Rect contentRect;
        TextField inputField;
        int usableWidth;
        int y, x;
        CheckBox checkBox;
        DateTimeEditor dateEditor;
        DatePicker datePicker;

        //  Setup context
        contentRect = getContentRect();
        usableWidth = contentRect.getWidth();
        y = 0;
        x = 0;

        //  Set title
        setTitle(Contacts.GetAppString(R.string.IDString_PersonalInfo));

        //  Set the height
        setHeight(122);

        //  Create company field
        inputField = BuildTextField( Contacts.GetAppString(R.string.IDString_Company), 56, x, y + 4 );
        inputField.setWidth(usableWidth - 56 - 4);
        inputField.setInputFilter(TextInputFilter.newLengthFilter(32));
        mCompanyField = inputField;

        //  Create jobtitle field
        y = inputField.getTop() + inputField.getHeight() + 5;
        inputField = BuildTextField( Contacts.GetAppString(R.string.IDString_Title), 56, x, y );
        inputField.setWidth(usableWidth - 56 - 4);
        inputField.setInputFilter(TextInputFilter.newLengthFilter(32));
        mJobTitleField = inputField;

        //  Create date checkbox
        checkBox = new CheckBox(Contacts.GetAppString(R.string.IDString_Birthday));
        mDateCheckBox = checkBox;
        checkBox.setEvent(this, 42);
        // Right-aligns the checkbox within the 56-pixel label column used by the fields above.
        Layout.positionBelow(checkBox, inputField, 
            x + (56 - checkBox.getWidth()), 4);
        addChild(checkBox);
        checkBox.show();

        //  Create date editor
        Date d = new Date();
        d.setTime(0);
        dateEditor = new DateTimeEditor(d);
        mDateEditor = dateEditor;
        Layout.positionToRight(dateEditor, 
            checkBox, checkBox.getTop() - 2, 2);
        dateEditor.setEvent(this, 40);
        addChild(dateEditor);
        dateEditor.show();

        //  Create datepicker
        datePicker = new DatePicker(d);
        mDatePicker = datePicker;
        datePicker.setEvent(this, 41);
        Layout.positionToRight(datePicker, 
            dateEditor, dateEditor.getTop(), 3);
        addChild(datePicker);
        datePicker.show();

        //  Set default focus item
        setFocusedChild(mCompanyField);

        //  Position final items
        PostLayout();
    }
    
    //-------------------------------------------------------------
    
     //  Function name:  PostLayout
    //  Description:    Positions final window elements
    //
    //  Side-Effects:   Positions done button
    //                  Sets focus to done button if nothing else has focus
    //                  Centers window on screen
    
    final void PostLayout() {
        Button doneButton;

        //  Position done button
        doneButton = Button.makeDoneButton(this, 24);

        // The done button is right-aligned under the last field of whichever layout was built:
        // date picker for personal info, nickname for identity.
        if (mDatePicker != null)
            Layout.positionBelow(doneButton, 
                mDatePicker, 
                mJobTitleField.getLeft() + mJobTitleField.getWidth() - doneButton.getWidth(), 4);
        else if (mNickNameField != null)
            Layout.positionBelow(doneButton, 
                mNickNameField, 
                mNickNameField.getLeft() + mNickNameField.getWidth() - doneButton.getWidth(), 4);

        //  Position window
        addChild(doneButton);
        doneButton.show();
        // The window is sized to its children before centering, so centering uses the final size.
        snapToChildren(3, 4, 3, 3);
        centerOnScreen();

        //  Set focus to done button if nothing else has focus
        if (getFocusedChild() == null)
            setFocusedChild(doneButton);

        //  Update UI display
        UpdateDisplay();
    }

    //-------------------------------------------------------------
    
    //  Description:    Creates a label/edit-field combination
    //
    //  Side-Effects:   Label is added to window
    //                  Text-Field is added to window
    //
    //  Returns:        The created text field

    final TextField BuildTextField( String label, int labelWidth, int x, int y) {
        TextField textfield;
        StaticText staticText;

        //  Create and set up label
        staticText = new StaticText(label);
        staticText.setSize(labelWidth, staticText.getHeight());
        staticText.setPosition(x, y);
        staticText.setFont(Contacts.mBoldFont);
        staticText.setAlignment(1);
        addChild(staticText);
        staticText.show();

        //  Create and set up text-field
        if (label.equals(Contacts.GetAppString(R.string.IDString_Company)))
            textfield = new SearchField( "company" );
        else
            textfield = new TextField(null, true, true);
        Layout.positionToRight(textfield, staticText, staticText.getTop() - 3, 2);
        textfield.setFont(Contacts.mBoldFont);
        addChild(textfield);
        textfield.show();

        return textfield;
    }
    //-------------------------------------------------------------
    

    //  Description:    Updates the state of the UI (sets text, icons etc)
    //
    //  Side-Effects:   Places contact information into text-fields

    final void UpdateDisplay() {
        // Each try block covers one section. Because only one layout is built, the other section's
        // null fields throw and that whole section is skipped.
        try {
        //  Set icon
        mIconPicker.setValue(mContact.mIcon);
        
        //  Set identity
        mFirstNameField.setText(mContact.FirstName());
        mMiddleNameField.setText(mContact.MiddleName());
        mLastNameField.setText(mContact.LastName());
        mNickNameField.setText(mContact.NickName());

            }
            catch (NullPointerException e) {
            }
        
        try {
        //  Set other stuff
        mCompanyField.setText(mContact.Company());
        mJobTitleField.setText(mContact.Title());

        mDateCheckBox.setValue( mContact.HasBirthDate() ? 1 : 0 );   
        mDateCheckBox.invalidate();
        mDateEditor.setDate( mContact.BirthDate() );         

        // The date editor and picker are enabled only while the birthday box is checked.
        if (mDateCheckBox.getValue() == 0) {
            mDateEditor.disable();
            mDatePicker.disable();
        } else {
            mDateEditor.enable();
            mDatePicker.enable();
        }

        } catch (NullPointerException e) {}
    }

    //-------------------------------------------------------------
    

    //  Description:    Copies date from datepicker value into datetime editor
    //
    //  Input:          date    Date to set datetime edit to

    final void UpdateDateDisplay(Date date) {
        Date edate;

        //  Set editor date
        try {
        
        // Only year, day and month come from the picker. The editor's other date fields are kept.
        edate = mDateEditor.getDate();
        edate.setYear(date.getYear());
        edate.setDay(date.getDay());
        edate.setMonth(date.getMonth());
        mDateEditor.setDate(edate);

        //  Set datepicker date
        mDatePicker.setDate(edate);
        } catch (NullPointerException e) {}
    }

    //-------------------------------------------------------------
    
    //  Function name:  UpdateContact
    //  Description:    Updates contact from UI display values
    //
    //  Side-Effects:   Contact-Record is updated and touched
    //                  Card window displays are updated and invalidated

    final void UpdateContact() {
        Date date;
        String s;

        //  Update identity fields
         
        try {
        // Identity section: empty middle and nick names are stored as null, while first and last
        // names are stored as typed.
        mContact.mIcon = mIconPicker.getValue();
        mContact.mFirstName = mFirstNameField.getString();
        mContact.mLastName = mLastNameField.getString();
        s = mMiddleNameField.getString();
        mContact.mMiddleName = s.length() > 0 ? s : null;
        s = mNickNameField.getString();
        mContact.mNickName = s.length() > 0 ? s : null;
        mContact.Touch();
        
        //  Update display
        mCardWindow.UpdateIdentityDisplay();
        mCardWindow.invalidate();    
        
        }
        catch (NullPointerException e) {
        }

        //  Update personal information fields
        try {
        s = mCompanyField.getString();
        mContact.mCompany = s.length() > 0 ? s : null;

        s = mJobTitleField.getString();
        mContact.mTitle = s.length() > 0 ? s : null;

        date = mDateEditor.getDate();
        // An unchecked birthday is stored as year, month and day 0.
        if (mDateCheckBox.getValue() != 0)
        {
            mContact.mBirthYear = date.getYear();
            mContact.mBirthMonth = date.getMonth();
            mContact.mBirthDate = date.getDay();
        }
        else
        {
            mContact.mBirthYear = 0;
            mContact.mBirthMonth = 0;
            mContact.mBirthDate = 0;
        }
        mContact.Touch();

        //  Update display
        mCardWindow.UpdatePersonalInfoDisplay();
        mCardWindow.invalidate();        
         } catch (NullPointerException e) {   }

    }
    //-------------------------------------------------------------

    //  Description:    Assigned to receive events destined for the apps window
    //
    //  Input:          message The message event received from the event well
    //
    //  Returns:        TRUE if message was processed. FALSE otherwise

    public final boolean receiveEvent(Event ev) {
        switch (ev.type) {
            // If the superclass does not handle the event and ev.what is -3, the window hides and
            // commits the edits the same way the done button does. Otherwise the event is left
            // unhandled.
            case -10:
                if (!super.receiveEvent(ev)) {
                    if (ev.what != -3)
                        return false;
                    hide();
                    UpdateContact();
                }
                return true;

            // Event 24 comes from the done button made in PostLayout.
            case 24:
                hide();
                UpdateContact();
                break;

            // Editing the date checks the birthday box.
            case 40:
                mDateCheckBox.setValue(1);
                mDateCheckBox.invalidate();
                return true;

            // The picker's date arrives as the event argument and is copied into the editor before
            // the box is checked.
            case 41:
                UpdateDateDisplay((Date)ev.argument);
                mDateCheckBox.setValue(1);
                mDateCheckBox.invalidate();
                return true;

            case 42:
                if (mDateCheckBox.getValue() == 0) {
                    mDateEditor.disable();
                    mDatePicker.disable();
                } else {
                    mDateEditor.enable();
                    mDatePicker.enable();
                }
                return true;  

            default:
                    return super.receiveEvent(ev);
        }

        return true;
    }
    //-------------------------------------------------------------

    //  Description:    Standard constructor

    public BaseEditWindow( CardWindow cardWindow, ContactRecord contact) {
        // The title is empty here; each layout method sets its own.
        super("");
        
        mCardWindow = cardWindow;
        mContact = contact;
    }

    //-------------------------------------------------------------

    static final int kLeftMargin = 38;

    //-------------------------------------------------------------

    CardWindow mCardWindow;
    IconPicker mIconPicker;
    ContactRecord mContact;
    DateTimeEditor mDateEditor;
    DatePicker mDatePicker;
    CheckBox mDateCheckBox;

    TextField mFirstNameField, mMiddleNameField, mLastNameField, mNickNameField;
    TextField mCompanyField, mJobTitleField;
}
