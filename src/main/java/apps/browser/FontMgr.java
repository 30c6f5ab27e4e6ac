package apps.browser;

import danger.ui.Font;

/**
 * Looks up fonts by index into mFontNames, on first use. The cache is static, so every FontMgr
 * shares it.
 */
public class FontMgr
{
	//	Font names, indexed by font family
	static final String[] mFontNames =
	{
		"Bort7", "BortBold7", "BortItalic7",
		"Bort9", "BortBold9", "BortItalic9",
		"Bort12", "BortBold12", "BortItalic12", "BortBoldItalic12"
	};
	
	private final void	Init()
	{
		if(mFontArray == null) {
			mFontArray = new Font[mFontNames.length];
		}
	}
	public				FontMgr()
	{ 
		Init();
	}


/**** ACCESS METHODS ****/

	public Font[]		GetFontArray()
	{
		return mFontArray;
	}
	
	public Font			GetFont(int family)
	{
		// family must be a valid index into mFontNames. Each font is found once and then reused.
		if(mFontArray[family] == null) 
		{
			mFontArray[family] = Font.findFont(mFontNames[family]);
		}
		return mFontArray[family];
	}
	
/**** DATA ****/
	private static Font[]	mFontArray; // font array stored by index in here...

}
