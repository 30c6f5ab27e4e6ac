package apps.contacts;

/** Names of the Contacts strings the edit windows use, pointing at the ids in Resources. */
public final class R {

	/** String ids. */
	public static final class string {
		public static final int IDString_Identity = Resources.kStr_Identity;
		public static final int IDString_FirstName = Resources.kStr_FirstLabel;
		public static final int IDString_MiddleName = Resources.kStr_MiddleLabel;
		public static final int IDString_LastName = Resources.kStr_LastLabel;
		public static final int IDString_NickName = Resources.kStr_NickLabel;
		public static final int IDString_PersonalInfo = Resources.kStr_PersonalInfo;
		public static final int IDString_Company = Resources.kStr_CompanyLabel;
		public static final int IDString_Title = Resources.kStr_JobTitleLabel;
		public static final int IDString_Birthday = Resources.kStr_BornLabel;
	}
}
