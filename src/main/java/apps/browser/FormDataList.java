package apps.browser;

import java.util.Vector;

// This class is to encapsulate the list of forms that the
// Browser needs to pass to the OS.
public class FormDataList
{
	Vector	mForms;
	int		mIndex;
	
	public	FormDataList()
	{
		mForms = new Vector();
	}
	
	public	int		getCount()
	{
		return mForms.size();
	}
	
	public	void	addForm(FormData form)
	{
		mForms.addElement(form);
	}

	/**
	 * null marks the end of the list; reset() must be called before walking it again.
	 */
	public	FormData	nextForm()
	{
		if (mIndex >= mForms.size())
		{
			// End of the List
			return null;
		}
		else
		{
			return (FormData)mForms.elementAt(mIndex++);
		}
	}

	/**
	 * Rewinds this list and every form in it, so a full walk over all data can be repeated.
	 */
	public	void		reset()
	{
		int count = mForms.size();
		mIndex = 0;
		for (int i = 0; i < count; i++)
		{
			FormData form = (FormData)mForms.elementAt(i);
			form.reset();
		}
	}
}
