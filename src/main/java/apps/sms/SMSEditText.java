/*
 * Text field that caps its content at 160 counted units, where extended characters count as two
 * and all others as one, and exposes the running count. Every edit path calls RecountCharacters,
 * which rescans the whole string so mCharacterCount always matches the current text. The nested
 * input filter applies the same limit to characters typed through the framework.
 */
package apps.sms;

import danger.system.ATDriver;
import danger.ui.EditText;
import danger.util.TextInputFilter;

public class SMSEditText extends EditText
{
	/**
	 * Units counted by RecountCharacters, not the string's length.
	 */
	private int mCharacterCount;
	
	public void insert(char ch)
	{
		int currentCharCount = (ATDriver.isExtendedCharacter(ch)) ? 2 : 1;
		// The check uses the count before the character is added: at 159, an extended character
		// needs 161 and is rejected, while a plain one reaches exactly 160.
		if (mCharacterCount + currentCharCount <= 160)
		{
			super.insert(ch);
			RecountCharacters();
		}
	}

	public void insert(String str)
	{
		int len = str.length();
		// Each character goes through the single-character insert, so overflowing ones are skipped
		// while later ones that fit are still added; at 159, an extended then a plain character
		// leaves only the plain one.
		for (int i = 0; i < len; i++)
			insert(str.charAt(i));
	}
	
	public void deleteChar()
	{
		super.deleteChar();
		RecountCharacters();
	}

	public void delete(int pos)
    {
		super.delete(pos);
		RecountCharacters();
	}

    public void forwardDeleteChar(int n)
 	{
		super.forwardDeleteChar(n);
		RecountCharacters();
	}
	
	public void setText(String text)
	{
		super.setText(text);
		RecountCharacters();
	}

	public int GetCharacterCount() { return mCharacterCount; }
	
    // Extended characters take two septets in the GSM 7-bit alphabet.
    private final void RecountCharacters()
    {
    	String theString  = getString();
    	int len = theString.length();
    	mCharacterCount = 0;
    	for (int i=0; i<len; i++)
    		if (ATDriver.isExtendedCharacter(theString.charAt(i)))
    			mCharacterCount += 2;
    	  	else
    			mCharacterCount++;
    }
	
	public SMSEditText()
	{
	    super(true, true);
		setInputFilter(new SMSTextInputFilter(this));
		mCharacterCount = 0;
	}
	
	/**
	 * Filters typed characters against the same 160-unit limit, returning the character unchanged
	 * when it fits and 0 otherwise.
	 */
	static class SMSTextInputFilter extends TextInputFilter
	{
		/**
		 * Gives the filter access to the owning field's current count.
		 */
		final SMSEditText editText;
		
		public char processChar(char ch)
		{
			int currentCharCount = (danger.system.ATDriver.isExtendedCharacter(ch)) ? 2 : 1;
			if (editText.mCharacterCount + currentCharCount <= 160)
				return ch;
				
			return 0; 
		}
		
		SMSTextInputFilter(SMSEditText editText)
		{
			super();
			this.editText = editText;
		}
	}
}
