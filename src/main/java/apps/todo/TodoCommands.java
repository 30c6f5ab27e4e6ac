package apps.todo;

/**
Commands used internally for events.
**/
public interface TodoCommands
{
	public static final int kCmd_NewTodo				    = 5;
	public static final int kCmd_AddTodo					= 10;
	public static final int kCmd_EditTodo					= 15;
	public static final int kCmd_UpdateTodo					= 20;
	public static final int kCmd_Save						= 25;
	public static final int kCmd_SaveAndContinue			= 30;
	/* Sends the pending event, if any, and closes the window. */
	public static final int kCmd_Continue					= 35;
	public static final int kCmd_DiscardTodoRequest			= 40;
	public static final int kCmd_DiscardTodo				= 45;
	public static final int kCmd_DiscardCompletedTodos      = 46;
	/**
	 * Carries a preset index in the event data, or a chosen Date as the argument. The Date takes
	 * precedence.
	 */
	public static final int kCmd_SetDueDate					= 70;
	public static final int kCmd_ShowAll					= 90;
	public static final int kCmd_ShowTrash					= 95;
	public static final int kCmd_Retrieve					= 100;
	public static final int kCmd_EmptyTrash                 = 105;
	public static final int kCmd_EmptyTrashAndContinue		= 106;
	public static final int kCmd_DuplicateTodo				= 110;
	public static final int kCmd_Cancel						= 115;
	public static final int kCmd_ToggleCompleted			= 120;
	public static final int kCmd_SortByDate					= 135;
	public static final int kCmd_SortByPriority				= 140;
	public static final int kCmd_SortByStatus				= 145;
	/**
	 * The event data holds the priority, from 0 (Highest) to 4 (Lowest).
	 */
	public static final int kCmd_SetPriority				= 150;
	public static final int kCmd_NewTodoWithTitle           = 155;
}
