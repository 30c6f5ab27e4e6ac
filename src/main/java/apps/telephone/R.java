package apps.telephone;

/**
 * Names of the speed-dial strings and alerts the favorites windows use, pointing at their ids in
 * Resources (string ids, and alert ids where the name is shown with showAlert).
 */
public final class R {

	/** String and alert ids. */
	public static final class string {
		public static final int dial_favorite = Resources.kRsrc_ShortCutLabel;
		public static final int Field_Name = Resources.kRsrc_Name;
		public static final int PhoneNumberField_defaultLabel = Resources.kRsrc_Number;
		public static final int add_favorite = Resources.kRsrc_Create;
		public static final int Field_number = Resources.kRsrc_UntitledEntry;
		public static final int title_add_favorite = Resources.kRsrc_NewSpeedDialTitle;
		public static final int title_edit_favorite = Resources.kRsrc_EditSpeedDialTitle;
		public static final int Uninstall1 = Resources.kRsrc_Discard;
		public static final int title_settings_favorites = Resources.kRsrc_SpeedDialTitle;
		public static final int SettingsWindow_groupBox = Resources.kRsrc_SpeedDial;
		public static final int Text_Favorites = Resources.kRsrc_SpeedDialForDummies;
		public static final int Context_AddFavorite = Resources.kRsrc_NewEntry;
		/** Alerts. */
		public static final int Error_NoPhoneNumber = Resources.kRsrc_InvalidSpeedDialAlert;
		public static final int Alert_DeleteFavorite = Resources.kRsrc_RemoveConfirmationAlert;
		public static final int Error_VoiceMailIndicationNotAvailable = Resources.kRsrc_VMNotReadyAlert;
	}
}
