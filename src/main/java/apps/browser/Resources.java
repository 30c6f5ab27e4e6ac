/*
 * Integer IDs for the browser's resources: icons, menus, strings, alerts, dialogs and screens, and
 * the IDs of controls and menu items inside them. Classes implement the interface so they can use
 * the names unqualified; SettingsView and SettingsWindow do this. String IDs go to getString, as
 * with kDefaultSearchEngineDisplayName in SettingsView. View IDs go to getDescendantWithID, as
 * with the kID_Settings constants. Many values repeat across groups; for example several controls
 * and items are 1 or 2. So an ID only picks out one item within the resource, menu or view it is
 * looked up in.
 */
package apps.browser;

public interface Resources {
	/* Icons */
	public static final int ID_SecureIcon		    				= 1;
	public static final int ID_PendingIcon		    				= 2;
	/* Menus */
	public static final int kBookmarkMenuResID							= 50;
	public static final int kBrowserMenuResID 							= 55;
	public static final int kGotoSubMenuResID							= 52;
	public static final int kMenuText_History							= 51;
	public static final int kMenuText_Settings							= 54;
	public static final int kNewFolderString							= 49;
	public static final int kSettingsMenuResID							= 56;
	public static final int kTextEditSubMenuResID						= 53;
	/* String Resources */   	
		public static final int kBookmarksStr							= 6;
		public static final int kBrowserName							= 3;
		public static final int kDefaultSearchEngineDisplayName			= 5;
		public static final int kGotoLabel								= 23;
		public static final int kNewFolderNameString					= 7;
		public static final int kRecentPageMenuTitle					= 4;
		public static final int kSearchURLPattern						= 24;
		public static final int kURLStaticTextString					= 58;
		public static final int kRsrc_DiscardBookmarkConfirmAlert		= 48;
		public static final int kClearCacheLabel						= 66;
		public static final int kClearHistoryLabel						= 67;
		public static final int kClearCookiesLabel						= 68;
   	
		/**
		 * Status line strings, numbered 26 to 30.
		 */
		public static final int kStatusConnectString 					= 26;
		public static final int kStatusRequestString					= 27;
		public static final int kStatusLoadingString					= 28;
		public static final int kStatusDisplayString					= 29;
		public static final int kStatusSubmitString						= 30;

	/* Alert Strings */   	   
		public static final int kAlertNoConnection						= 33;
		public static final int kAlertServerNotResponding				= 34;
		public static final int kAlertInvalidURL						= 35;
		public static final int kAlertNoJavascriptSupport				= 36;
		public static final int kAlertNotSupported						= 37;
		public static final int kAlertAuthenticationFailed				= 38;
		public static final int kAlertPageParsingError					= 39;
		public static final int kAlertDataTruncated                     = 40;
      
	/* Alerts */ 
   	 		
		public static final int kAddFolder_DuplicateError				= 9;
		public static final int kAlertTitle 							= 31;
		public static final int kBookmarkEmptyTitleOrURLError 			= 14;
		public static final int kBookmarkFoldersLimitExceededAlertTitle = 21;
		public static final int kBookmarkFoldersLimitExceededError 		= 22;
		public static final int kBookmarksLimitExceededAlertTitle 		= 19;
		public static final int kBookmarksLimitExceededError 			= 20;
		public static final int kDuplicateBookmarkError 				= 12;
		public static final int kFolderEmptyTitleError 					= 13;
		public static final int kFolder_DuplicateError 					= 11;
		public static final int kPageDownloadError						= 32;
		public static final int kRenameFolder_DuplicateError 			= 10;

	/* Dialogs */  
		public static final int kAddBookmarkDialog						= 60;
		public static final int kAddFolderDialog						= 62;
		public static final int kEditBookmarkDialog 					= 61;
		public static final int kEditFolderDialog         				= 63;
		public static final int kBookmarkWindowScreen	  				= 64;
		public static final int kBrowserScreen		 	  				= 65;
		public static final int kHistoryScreen              			= 70;
		public static final int kSettingsScreen						    = 69;
		
		public static final int kEditURLPattern 						= 25;
		public static final int kUnfiledFolderName 						= 8;
		public static final int kRsrc_DiscardFolderConfirmAlert			= 73;
		
	    /**
	     * Strings for messages about clearing cache, history and cookies, and for page load
	     * notices.
	     */
	    public static final int kStr_ClearCacheMessage                  = 41;
	    public static final int kStr_ClearHistoryMessage                = 42;
	    public static final int kStr_ClearingCookiesMessage             = 43;
	    public static final int kStr_ClearCookiesMessage                = 44;
	    public static final int kStr_WebPageLoadNotify                  = 45;
	    public static final int kStr_WebPageLoadNotifyShort             = 46;
	    public static final int kDefaultMailURLSubject					= 47;
	    
	    public static final int kRsrc_SubmitFormOnTruncatedPageOptionWindow = 71;
	    public static final int kRsrc_SubmitFormOnTruncatedPageAlert		= 72;
	    
		/* Bookmark Menu Items */
		public static final int kID_NewFolderMenuItem 					= 1;
		public static final int kID_EditFolderMenuItem 					= 2;
		public static final int kID_DeleteFolderMenuItem 				= 3;
		public static final int kID_EditBookmarkMenuItem 				= 4;
		public static final int kID_DeleteBookmarkMenuItem 				= 5;
		public static final int kFolderStaticTextString					= 59;
	
		public static final int kNameStaticTextString					= 57;
		
		/* Main Menu Items */ 
		public static final int kID_ForwardMenuItem 					= 1;
		public static final int kID_HistoryMenuItem 					= 2;   
		public static final int kID_ViewBookmarksMenuItem 				= 1;
		public static final int kID_AddBookmarksMenuItem 				= 2;
		public static final int kID_GotoPageMenuItem 					= 3;	
		public static final int kID_GotoSubmenuItem 					= 4;
		public static final int kID_PageInfoMenuItem					= 5;
		public static final int kID_RefreshMenuItem						= 6;
		public static final int kID_StopLoadingMenuItem 				= 7;
		public static final int kID_MailURLMenuItem						= 8;
		public static final int kID_TextEditMenuItem					= 9;
		public static final int kID_SettingsMenuItem					= 10;
		/* Page Info Views */ 
		public static final int kID_DoneMenuItem 						= 1;
		public static final int kID_CancelMenuItem 						= 2;       	
		public static final int kID_TitleTextField 						= 1;
		public static final int kID_URLTextField 						= 2;
		public static final int kID_FolderPopupMenu 					= 3;   
		public static final int kID_DiscardButton 						= 1;
		public static final int kID_EditTitleTextField 					= 2;
		public static final int kID_EditURLTextField 					= 3;
		public static final int kID_EditFolderPopupMenu 				= 4;   
		public static final int kID_FolderNameTextField 				= 1;
		public static final int kID_EditFolderDiscardButton 			= 1;
		public static final int kID_EditFolderNameTextField 			= 2;   
		public static final int kID_BookmarkFolderView 					= 1;
		public static final int kID_NoBookmarkMessageText 				= 2;		   
		public static final int kID_BrowserView 						= 1;
		public static final int kID_Scrollbar 							= 2;
		public static final int kID_HintImage 							= 3;
		
		/**
		 * Children of the settings screen. SettingsWindow finds kID_SettingsView, and
		 * SettingsView.Init finds the rest with getDescendantWithID.
		 */
		public static final int kID_SettingsView 						= 1;
		public static final int kID_SettingsHomePageGroupBox 			= 2;
		public static final int kID_SettingsHomePageField 				= 3;
		public static final int kID_SettingsSearchEngineGroupBox 		= 4;
		public static final int kID_SettingsSearchEnginePopupMenu 		= 5;
		public static final int kID_SettingsRingToneGroupBox 			= 6;
		public static final int kID_SettingsRingTonePicker 				= 7;
		public static final int kID_SettingsDisplayGroupBox 			= 8;
		public static final int kID_SettingsDownLoadImageCheckbox 		= 9;   
		public static final int kID_SettingsPrivacyGroupBox 			= 10;
		public static final int kID_SettingsButton_ClearHistory 		= 11;
		public static final int kID_SettingsButton_ClearCache 			= 12;
		public static final int kID_SettingsButton_ClearCookies 		= 13;		
		
		/**
		 * Children of the history screen.
		 */
		public static final int kID_HistoryView							= 1;
		public static final int kID_NoHistoryMessageText				= 2;
		
		/* Other Resources */
		public static final int kID_SubmitNowButton = 1;
		public static final int kID_BookmarkDiscardButton = 1;
		public static final int kID_FolderDiscardButton = 1;
}
