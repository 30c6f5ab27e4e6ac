package apps.todo;

/**
Resource identifiers for strings, bitmaps, menus and alerts.
**/
public interface Resources
{
	/**
	 * Bitmap IDs; together with kTodayIndicator further down they fill 1 to 14 with no gaps.
	 * Entries are sorted by name, not value, so scan the whole list before choosing a new number.
	 */
	public static final int kCornerBottomRight				= 4;
	public static final int kCornerTopRight					= 3;
	public static final int kFilledCornerTopRight			= 2;
	public static final int kNoteIcon						= 9;
	public static final int kOverdueIndicator				= 7;
	public static final int kPaperHole						= 1;
	public static final int kPriorityHighBitmap				= 11;
	public static final int kPriorityHighestBitmap			= 10;
	public static final int kPriorityLowBitmap				= 13;
	public static final int kPriorityLowestBitmap			= 14;
	public static final int kPriorityMediumBitmap			= 12;
	public static final int kSplashTitle					= 5;
	public static final int kSplashTitleEmpty				= 6;
	public static final int kStr_AddButtonTitle				= 46;
	public static final int kStr_AllTitle					= 16;
	public static final int kStr_BrowseTasksTitle			= 35;
	public static final int kStr_ByDueDateTitle				= 31;
	public static final int kStr_ByPriorityTitle			= 32;
	public static final int kStr_ByStatusTitle				= 33;
	public static final int kStr_Completed					= 20;
	public static final int kStr_DefaultTitle				= 15;
	public static final int kStr_DiscardCompletedTaskItemTitle = 29;
	public static final int kStr_DiscardTaskItemTitle		= 24;
	public static final int kStr_DueDateEditorLabel			= 54;
	public static final int kStr_DueLabel					= 43;
	public static final int kStr_DueNeverItemTitle			= 48;
	public static final int kStr_DueNextWeekItemTitle		= 52;
	public static final int kStr_DueOtherItemTitle			= 53;
	public static final int kStr_DueThisWeekItemTitle		= 51;
	public static final int kStr_DueTodayItemTitle			= 49;
	public static final int kStr_DueTomorrowItemTitle		= 50;
	public static final int kStr_DuplicateItemTitle			= 26;
	public static final int kStr_EmptyTrashItemTitle		= 37;
	public static final int kStr_ExceededLimitMessage		= 39;
	public static final int kStr_LimitDiscardMessage		= 40;
	public static final int kStr_LimitEmptyTrashMessage		= 41;
	public static final int kStr_MarkCompletedItemTitle		= 27;
	public static final int kStr_MoreTodosFormat			= 22;
	public static final int kStr_NewTaskItemTitle			= 23;
	public static final int kStr_NotesLabel					= 45;
	public static final int kStr_OverdueLabel				= 47;
	public static final int kStr_PriorityLabel				= 44;
	public static final int kStr_ReachedLimitMessage		= 38;
	public static final int kStr_RetrieveItemTitle			= 36;
	public static final int kStr_SortSubmenuTitle			= 30;
	public static final int kStr_SplashHeading				= 21;
	public static final int kStr_Task						= 18;
	public static final int kStr_TaskNoTitle				= 19;
	public static final int kStr_Today						= 55;
	public static final int kStr_TodoDetailTitle			= 42;
	public static final int kStr_Tomorrow					= 56;
	public static final int kStr_TrashItemTitle				= 25;
	public static final int kStr_TrashTitle					= 17;
	public static final int kStr_UnmarkCompletedItemTitle	= 28;
	public static final int kStr_ViewSubmenuTitle			= 34;
	public static final int kStr_Yesterday					= 57;
	public static final int kTodayIndicator					= 8;
	public static final int kTodoEditWindowActionMenu       = 60;
	public static final int kTodoEditWindowActionNewMenu    = 59;
	public static final int kTodoEmptyTrashAlert			= 65;
	public static final int kTodoLimitAlert					= 66;
	public static final int kTodoPriorityMenu               = 58;
	public static final int kTodoWindowActionMenu			= 63;
	public static final int kTodoWindowActionSortSubmenu	= 61;
	public static final int kTodoWindowActionTrashMenu      = 64;
	public static final int kTodoWindowActionViewSubmenu	= 62;
	public static final int kTodoPriorityMenuItemHighest     = 1;
	public static final int kTodoPriorityMenuItemHigh        = 2;
	public static final int kTodoPriorityMenuItemMedium      = 3;
	public static final int kTodoPriorityMenuItemLow         = 4;
	public static final int kTodoPriorityMenuItemLowest      = 5;
	/**
	 * Sort and view submenu item IDs; like every item ID below, they restart at 1 and may repeat
	 * numbers used in other menus.
	 */
	public static final int kTodoSortSubmenuDueDateItem		= 1;
	public static final int kTodoSortSubmenuPriorityItem	= 2;
	public static final int kTodoSortSubmenuStatusItem		= 3;
	public static final int kTodoViewSubmenuAllItem			= 1;
	public static final int kTodoViewSubmenuTrashItem		= 2;
	/**
	 * Item IDs of the normal action menu (1 to 5) and, from kTodoWindowActionRetrieveItem on, of
	 * the trash action menu (1 to 4); equal numbers name different items because the menus are
	 * separate.
	 */
	public static final int kTodoWindowActionToggleStatusItem   = 1;
	public static final int kTodoWindowActionDiscardItem        = 2;
	public static final int kTodoWindowActionDiscardCompletedItem = 3;	
	public static final int kTodoWindowActionSortSubmenuItem 	= 4;
	public static final int kTodoWindowActionViewSubmenuItem 	= 5;
	public static final int kTodoWindowActionRetrieveItem       = 1;
	public static final int kTodoWindowActionTrashSortSubmenuItem = 2;
	public static final int kTodoWindowActionTrashViewSubmenuItem = 3;
	public static final int kTodoWindowActionEmptyTrashItem       = 4;
	public static final int kTodoEmptyTrashButton               = 1;
}
