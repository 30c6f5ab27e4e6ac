/*
 * Ordered list of form element values, read back one at a time by nextFormData. Reads return null
 * past the end until reset rewinds the cursor.
 */
package apps.browser;

import java.util.Vector;

public class FormData
{
	Vector	mElements;
	int		mIndex;
	
	
	public	FormData()
	{
		mElements = new Vector();
	}

	public 	int		getCount()
	{
		return mElements.size();
	}
	
	public	void	addElementData(Object o)
	{
		mElements.addElement(o);
	}

	public	Object	nextFormData()
	{
		if (mIndex >= mElements.size())
		{
			return null;
		}
		else
		{
			return mElements.elementAt(mIndex++);
		}
	}
	
	public	void	reset()
	{
		mIndex = 0;
	}
}
