/*
 * Gives each browser command a distinct integer id, grouped by area: page loading and drawing,
 * navigation, bookmarks and folders, clearing stored data, editing commits, clipboard and form
 * submission. Fields in an interface are implicitly public, static and final, so these are
 * compile-time constants that a class can read directly or inherit by implementing the interface.
 */
package apps.browser;

/////////////////////////////////////////////////////////////////////////////////
//
//	This interface provides all the command Ids for the browser
//
/////////////////////////////////////////////////////////////////////////////////

public interface BrowserCommands
{
	// Communication with Browser
	public int kCmd_GotoURL						= 1;
	public int kCmd_PostForm						= 2;
	public int kCmd_ShowAlert 					= 3;
	public int kCmd_Draw							= 4;
	public int kCmd_InitialPageLoaded		= 5;

	public int kCmd_PageLoaded 			= 6;

	public int kCmd_PageInfo					= 7;
	public int kCmd_Parse						= 8;

	public int kCmd_Refresh 					= 9;
	public int kCmd_StopLoading 				= 10;

	public int kCmd_Back							= 11;
	public int kCmd_Forward						= 12;
	public int kCmd_History						= 13;
	public int kCmd_OpenURL						= 14;
	public int kCmd_Home							= 15;
	public int kCmd_RecentPages				= 16;
	public int kCmd_Settings					= 17;

	/**
	 * The ids 18–22 add, edit and view bookmarks and folders; the commands ending in Commit at
	 * 34–37 cover the same add and edit actions.
	 */
	public int kCmd_AddBookmark				= 18;
	public int kCmd_EditBookmark				= 19;
	public int kCmd_ViewBookmarks				= 20;
	public int kCmd_AddFolder					= 21;
	public int kCmd_EditFolder					= 22;

	public int kCmd_UpdateHomeURL 			= 23;
	public int kCmd_NetworkOpenURL			= 24;
	public int kCmd_MailURL						= 25;

	public int kCmd_ClearCache					= 26;
	public int kCmd_ClearHistory				= 27;
	public int kCmd_ClearCookies				= 28;

	public int kCmd_NetworkRefetch			= 29;
	public int kCmd_UpdateProgress			= 30;

	/**
	 * Deleting has its own ids, 31 and 32, separate from the edit commands.
	 */
	public int kCmd_DeleteBookmark			= 31;
	public int kCmd_DeleteFolder				= 32;
	public int kCmd_MakeHomeURL 				= 33;

	public int kCmd_AddBookmarkCommit		= 34;
	public int kCmd_EditBookmarkCommit		= 35;
	public int kCmd_AddFolderCommit			= 36;
	public int kCmd_EditFolderCommit 		= 37;

	public int kCmd_Done							= 38;
	public int kCmd_Cancel						= 39;

	public int kCmd_Cut							= 40;
	public int kCmd_Copy							= 41;
	public int kCmd_CopyURL						= 42;
	public int kCmd_Paste						= 43;
	public int kCmd_SelectAll					= 44;
	/**
	 * Numbering jumps from 44 to 50, so 45–49 stay free for new commands without renumbering any
	 * existing id.
	 */
	public int kCmd_SubmitFormOnTruncatedPage	= 50;
	public int kCmd_RefreshPageSaveFormData	= 51;
	public int kCmd_SubmitFormNow				= 52;
	/**
	 * The debug command sits at 100, well apart from the ordinary command range.
	 */
	public int kCmd_DebugCache					= 100;
}
