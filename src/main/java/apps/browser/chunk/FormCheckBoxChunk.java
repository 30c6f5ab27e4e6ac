/*
 * A check-box form control drawn through one shared CheckBox widget that each paint sizes, sets
 * and focuses. Its state starts from flag bit 0x10 and toggles on Enter or event type 3. It is
 * submitted as name and value only while checked, and saved and restored as one BooleanObject.
 */
package apps.browser.chunk;

import apps.browser.BrowserEvent;
import apps.browser.CacheEntry;
import apps.browser.FormData;

import danger.ui.CheckBox;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.util.BooleanObject;

import java.io.IOException;

/**
 * <b>FormCheckBoxChunk</b> represents an HTML checkbox input.
 */
public class FormCheckBoxChunk extends FormGenericDimensionChunk
{
	public int getTypeID()
	{
		return 148;
	}

	String formName;
	String formCaption;
	String formValue;
	/**
	 * Runs after the superclass constructor returns, so it reads mFlags as that left it.
	 */
	boolean mIsChecked =  isDefaultChecked();

	/**
	 * One static widget serves every check box; paint re-sets its size, value and focus each time.
	 */
	private final CheckBox getCheckBox()
	{
		if(sCheckBox == null)
		{
			sCheckBox = new CheckBox();
		}
		return sCheckBox;
	}

	public void paint(Pen penObj, Rect updateRect, int xOffset, int yOffset)
	{
		if (isVisible(xOffset, yOffset, updateRect) == false) return;

		int startX = xOffset + left;
		int startY = yOffset + top;

		CheckBox cb = getCheckBox();
		cb.setSize(right-left, bottom-top);
		cb.setValue( (mIsChecked) ? 1 : 0 );
		if (browserView.GetFocusObject() == this)
			cb.takeFocus(true);
		else
			cb.loseFocus();

		// The pen is offset so the widget draws at its own origin, then restored.
		penObj.offset(startX, startY);
		cb.paint(penObj);
		penObj.offset(-startX, -startY);
	}

	public boolean handleEvent(BrowserEvent event)
	{
		boolean rtn = false;
		switch ( event.mEventType )
		{
			// Enter falls through to the toggle in case 3; other characters return false.
			case 2:
				// only Enter toggles the box
				if ( event.mChar != '\r' && event.mChar != '\n' )
					break;
			case 3:
				handledChecked();
				rtn = true;
				break;

			// Types 10 and 11 are reported handled without changing state.
			case 10:
			case 11:
				rtn = true;
				break;

			default:
				break;
		}

		return rtn;
	}

	private final void handledChecked()
	{
		setChecked(!mIsChecked);

		getPageCoordBoundingBox(sWorkingRect);
		browserView.InvalidateRect(sWorkingRect);
		if (!formDataModifiedByUser())
			formDataModifiedByUser(true);
	}

	public void setChecked(boolean truth)
	{
		mIsChecked = truth;
	}

	public boolean isChecked()
	{
		return mIsChecked;
	}

	boolean isDefaultChecked()
	{
		return ( (mFlags & 0x10) != 0);
	}

	public FormSubmitNameValuePair getSubmitNameValuePair()
	{
		FormSubmitNameValuePair rtnData = null;
		if (mIsChecked) {
			rtnData = new FormSubmitNameValuePair(formName, formValue);
		}
		return rtnData;
	}

	void reset() {
		mIsChecked = isDefaultChecked();
	}

	/* FormCheckBox Property Methods */
	public String getName()
	{
		return formName;
	}

	public void setName(String a_str)
	{
		formName = a_str;
	}

	public String getValue()
	{
		return formValue;
	}

	public void setValue(String a_str)
	{
		formValue = a_str;
	}

	public String getCaption()
	{
		return formCaption;
	}

	public void setCaption(String a_str)
	{
		formCaption = a_str;
	}

	public int getRestorableControlCount()
	{
		return 1;
	}

	public void saveFormData(FormData data)
	{
		data.addElementData(new BooleanObject(mIsChecked));
	}

	/**
	 * The entry is consumed before the user-modified check, so later controls stay aligned with
	 * the saved data.
	 */
	public void restoreFormData(FormData data) throws FormDataRestoreException
	{
		Object o = data.nextFormData();
		if(formDataModifiedByUser())
			return;
		if(o == null)
			throw new NoFormDataException();
		if(!(o instanceof BooleanObject))
			throw new FormDataRestoreException();
		mIsChecked = ((BooleanObject) o).getValue();
	}

	/* Class Constructors */
	public FormCheckBoxChunk(CacheEntry p) throws IOException
	{
		super(p);
	}

		/* FormCheckBoxChunk Static Fields */

		private static CheckBox sCheckBox = null;

}
