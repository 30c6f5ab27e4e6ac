package apps.contacts;

import danger.ui.TypeAheadTextField;

public class SearchField extends TypeAheadTextField
{
	protected ContactsFinder mFinder;

	/**
	  * Create a search field.
	  * @param cf the finder for the search field.
	  */
	public SearchField(ContactsFinder cf)
	{
		super(cf);
		mFinder = cf;

		setAutoText(true);
		setAutoCap(true);
		// Completion starts only after two characters are typed.
		setNumCharsNeededForCompletion(2);
		mFinder.mListener = this;
	}

	/**
	  * Convenience constructor.
	  */
	public SearchField(String findString)
	{
		this(new ContactsFinder(findString));
	}
}
