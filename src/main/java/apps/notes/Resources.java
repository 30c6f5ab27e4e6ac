/*
 * Holds the integer IDs for the Notes graphics, strings and menu items. Classes implement the
 * interface so they can use the names without qualification, as NotesWindow does. Menu item IDs
 * are only unique within their own menu, which is why values such as 1 repeat between the main,
 * trash, view and sort menus.
 */
package apps.notes;

public interface Resources {
	// Graphics resources
	static final int kFoldUnderGray     = 5;
	/**
	 * The five graphics IDs around kFoldUnderGray (5) are derived from it: 6, 4, 3, 2 and 1.
	 */
	static final int kFoldUnderWhite    = kFoldUnderGray+1;
	static final int kGrayCornerClosed  = kFoldUnderGray - 1;
	static final int kGrayCornerOpen    = kFoldUnderGray - 2;
	static final int kWhiteCornerClosed = kFoldUnderGray - 3;
	static final int kWhiteCornerOpen   = kFoldUnderGray - 4;
	
	// Strings
	static final int kRsrc_All						= 13;
	static final int kRsrc_CategoryDialogTitle 		= 15;
	static final int kRsrc_DefaultTitle 			= 7;
	static final int kRsrc_EmptyTrashAlert			= 21;
	static final int kRsrc_ExceededLimitMessage 	= 16;
	static final int kRsrc_MainMenu 				= 24;
	static final int kRsrc_NoteLimitAlert			= 20;
	static final int kRsrc_NoteLimitDiscardMessage 	= 18;
	static final int kRsrc_NoteLimitEmptyTrashMessage = 19;
	static final int kRsrc_NoteMailSubject 			= 10;
	static final int kRsrc_NoteTotal				= 12;
	static final int kRsrc_ReachedLimitMessage 		= 17;
	static final int kRsrc_SortMenu 				= 23;
	static final int kRsrc_TitleFormat 				= 8;
	static final int kRsrc_Trash 					= 14;
	static final int kRsrc_TrashIsEmpty 			= 9;
	static final int kRsrc_TrashMenu 				= 25;
	static final int kRsrc_TrashTitle 				= 11;
	static final int kRsrc_ViewMenu 				= 22;

	// Resource IDs for the various menu items
	static final int kID_EmptyTrashButton = 1;
	
	/**
	 * Items of the View submenu, marked by adjustActionMenuState according to whether the trash is
	 * shown.
	 */
	static final int kID_ViewAllItem = 1;
	static final int kID_ViewTrashItem = 2;
	
	/**
	 * Items 1 to 3 pick the sort key, and 4 to 7 pick the order. BuildActionMenu keeps only one
	 * pair of order items.
	 */
	static final int kID_SortAlphaItem = 1;
	static final int kID_SortModItem = 2;
	static final int kID_SortCreationItem = 3;
	static final int kID_SortAZItem = 4;
	static final int kID_SortZAItem = 5;
	static final int kID_NewerTopItem = 6;
	static final int kID_NewerBottomItem = 7;
	
	/**
	 * Items of the main (non-trash) action menu.
	 */
	static final int kID_NewNoteItem = 1;
	static final int kID_DiscardItem = 2;
	static final int kID_DiscardDivider = 3;
	static final int kID_MainCloseAllItem = 4;
	static final int kID_MainOpenAllItem = 5;
	static final int kID_MainSortSubMenu = 6;
	static final int kID_MainViewSubMenu = 7;

	/**
	 * Items of the trash action menu.
	 */
	static final int kID_RetrieveNoteItem = 1;
	static final int kID_TrashCloseAllItem = 2;
	static final int kID_TrashOpenAllItem = 3;
	static final int kID_TrashSortSubMenu = 4;
	static final int kID_TrashViewSubMenu = 5;
	static final int kID_EmptyTrashDivider = 6;
	static final int kID_EmptyTrashItem = 7;
}
