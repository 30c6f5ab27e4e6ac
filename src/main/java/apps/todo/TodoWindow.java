package apps.todo;

import danger.app.Event;
import danger.app.ResourceIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.View;

import java.util.Vector;

// Window that draws todo's.

public class TodoWindow extends ScreenWindow implements TodoCommands, Resources, ResourceIDs {

     /** List of Todo's to display. */
    Vector mTodos;
    TodoPaperView mTodoContainer;

    /** Layout constants. */
    static final int kTodoLeftMargin = 13;
    /** Time limit on keystrokes to make a new task. */
    static final int kNewTaskTypingDelay = 5;

    /** Test. */
    String mTestString;

    /** Characters typed so far for a new task. */
    String mTypingAccumulator;
    /** Time of the first typed character, or 0 if none is pending. */
    int mLastTypingTime;

    // ---------------------------------------------------------------------------------
    //      • INITIALIZATION
    // ---------------------------------------------------------------------------------

    /** Constructor */
    public TodoWindow() {
        setTitle(Todo.GetAppString(15));
        setIcon(Todo.kBitmap_TitleIcon);
   }

    /** Constructor. */
    public TodoWindow(Vector todos) {
        this();

        // Create and add a container view.
        mTodos = todos;
        mTodoContainer = new TodoPaperView();
        mTodoContainer.setPosition(0, 0);
        mTodoContainer.setActualSize(getWidth(), getHeight());
        mTodoContainer.setSize(mTodoContainer.getWidth(), mTodoContainer.getHeight());
        addChild(mTodoContainer);
        mTodoContainer.show();
        setFocusedChild(mTodoContainer);
    }

    // ---------------------------------------------------------------------------------
    //      • MENUS
    // ---------------------------------------------------------------------------------

    /** Adjust the action menu to match the current state. */
    public void adjustActionMenuState() {
        // Setups
        Menu menu = getActionMenu();
        Menu subMenu;
        TodoRecord todo = GetSelectedTodo();
        boolean hasSelection = (todo != null);
        int category = Todo.mMe.mCategory;
        Todo app = Todo.mMe;

        // Get rid of all menu items.
        menu.removeAllItems();

        // Which menu depends on the category.
        int sortTypesID, categoriesID;
        // Category -1 loads menu resource 64, whose sort and category submenus sit at item IDs 2
        // and 3; any other category loads 63 and uses IDs 4 and 5.
        if (category == -1) {
            menu.addFromResource(Todo.mMe.getResources(), 64, app);
            sortTypesID = 2;
            categoriesID = 3;
            if (!hasSelection) {
                menu.disableItemWithID(1);
                menu.disableItemWithID(4);
            }
        } else {
            menu.addFromResource(Todo.mMe.getResources(), 63, app);
            sortTypesID = 4;
            categoriesID = 5;
            if (todo == null || todo.IsDone() == false) {
                MenuItem item = menu.getItemFromID(1);
                item.setTitle(Todo.GetAppString(27));
                if (todo == null)
                    item.disable();
            }
            if (hasSelection == false)
                menu.disableItemWithID(2);
            if (Todo.GetCompletedTasksCount() < 1)
                menu.disableItemWithID(3);
        }

        // Set Sort Types menu attributes.
        subMenu = menu.getItemFromID(sortTypesID).getSubMenu();
        subMenu.setListenerForAllItems(app);
        // The sort types are exclusive, so at most one item is marked; the current choice is also
        // disabled so it can't be picked again.
        if (app.mSortType == 0) {
            subMenu.markItemWithID(1);
            subMenu.disableItemWithID(1);
        } if (app.mSortType == 1) {
            subMenu.markItemWithID(2);
            subMenu.disableItemWithID(2);
        } if (app.mSortType == 2) {
            subMenu.markItemWithID(3);
            subMenu.disableItemWithID(3);
        }

        // Set Categories menu attributes.
        subMenu = menu.getItemFromID(categoriesID).getSubMenu();
        subMenu.setListenerForAllItems(app);
        if (category == 0) {
            subMenu.markItemWithID(1);
            subMenu.disableItemWithID(1);
        }
        if (category == -1) {
            subMenu.markItemWithID(2);
            subMenu.disableItemWithID(2);

            // Set the menu item's icon.
            subMenu.getItemFromID(2).setIcon( Bitmaps.get(-3070) );
        }
    }

    // ---------------------------------------------------------------------------------
    //      • DISPLAY
    // ---------------------------------------------------------------------------------

    /** Create a new TodoView, display it, and reflow.
        The new todo will be added to the top of the list.
        @param todo The application data object. */
    final void AddTodo(TodoRecord todo) {
        // Views are as wide as the container minus the left margin, so a 240-wide container gives
        // 227-wide views placed at x = 13.
        TodoView view = new TodoView(todo, mTodoContainer.getWidth() - kTodoLeftMargin);
        view.setPosition(kTodoLeftMargin, 4);
        // The new view goes in at index 0, at y = 4, and reflowChildren is given its height to
        // shift the views below it.
        mTodoContainer.addChildAt(view, 0);
        view.show();
        mTodoContainer.reflowChildren(view, view.getHeight());
        mTodoContainer.setFocusedChild(view);
    }

    /** Update this window's title based on the current category. */
    void UpdateTitle() {
        // Update the title.
        if (Todo.mMe.mCategory != -1)
            setTitle(Todo.GetAppString(16));
        else
            setTitle(Todo.GetAppString(17));
    }

    /** Display the current list of Todo's.
        If the number of views matches the number of Todo's, the existing TodoView's are
        reused; otherwise the list is rebuilt. */
    public final void UpdateDisplay() {
        int n = mTodos.size();
        TodoView prev, curr;
        if (n == mTodoContainer.childCount()) {
            // If all of the views are still good, no need to rebuild from scratch.  Just walk the list.
            TodoRecord todo;
            int i = 0, category = Todo.mMe.mCategory;
            for (prev = (TodoView) mTodoContainer.getFirstChild(); prev != null; prev = curr) {
                // Get the next todo.
                todo = (TodoRecord) mTodos.elementAt(i);
                // Get sibling now.
                curr = (TodoView) prev.getSibling();

                // Reuse the view.
                prev.SetTodo(todo);
                ++i;
            }
            return;
        }

        // If the counts don't match, then update from scratch.
        UpdateDisplay(mTodos);
    }

    /** Display a todo, assumed to be the only one edited.
        This method updates the display with the given todo. The view is reused, which means
        updated and new views can be seen in their current focus state instead of redisplaying
        the entire list.
        @param todo A new or an edited version of one todo. */
    public final void UpdateDisplay(TodoRecord todo) {
        TodoView view;
        // Find the todo.
        for (view = (TodoView) mTodoContainer.getFirstChild(); view != null; view = (TodoView) view.getSibling()) {
            // Matching is by mUID, so an edited copy of a record still finds its view.
            if (view.mTodo.mUID != todo.mUID)
                continue;

            view.UpdateDisplay();
            break;
        }
    }

    /** Display a list of Todo's.
        This method clears the current list and redisplays the given list of Todo's.
        @param tasks The list of Todo's to display. */
    public final void UpdateDisplay(Vector tasks) {
        int n = tasks.size();
        TodoView prev = null, view = null;
        TodoRecord todo = null;
        int category = Todo.mMe.mCategory;

        // Get the selected index.
        view = GetSelectedTodoView();
        // The index is taken before the children are removed, so focus can return to the same
        // position in the rebuilt list.
        int index = mTodoContainer.getChildIndex(view);
        if (view != null)
            todo = view.mTodo;

        // Remember the new list.
        mTodos = tasks;

        // Remove all views from the container, for simplicity.
        mTodoContainer.removeAllChildren();

        // Add TodoView's for all tasks.
        for (int i = 0; i < n; i++) {
            // Get the next todo.
            todo = (TodoRecord) tasks.elementAt(i);
            // Create a new view.
            TodoView newcomer = new TodoView(todo, mTodoContainer.getWidth() - kTodoLeftMargin);

            // (Re)position the views.
            if (prev != null) {
                // Each view sits one pixel below the previous one; setLeft then puts it back at
                // the left margin.
                Layout.positionBelow(newcomer, prev, 1);
                newcomer.setLeft(kTodoLeftMargin);
            }
            else
                newcomer.setPosition(kTodoLeftMargin, 4);

            // Add the new TodoView to the display.
            mTodoContainer.addChild(newcomer);
            newcomer.show();
            prev = newcomer;
        }

        // Restore the selected todo, or last one.
        View child = mTodoContainer.getChildAt(index);
        // When the old position is past the end of the new list, the last view gets focus instead.
        if (child == null) {
            index = mTodoContainer.childCount() - 1;
            child = mTodoContainer.getChildAt(index);
        }
        // Focus the restored child.
        mTodoContainer.setFocusedChild(child, true);
    }

    /** Update the view of a todo, or add a new view if none exists.
        @param todo The todo to display. */
    final void UpdateOrAddTodo(TodoRecord todo) {
        int uid = todo.mUID;
        TodoView view;
        int category = Todo.mMe.mCategory;

        for (view = (TodoView) mTodoContainer.getFirstChild(); view != null; view = (TodoView) view.getSibling()) {
            if (view.mTodo.mUID != uid)
                continue;

            view.UpdateDisplay();
            return;
        }
        AddTodo(todo);
    }

    /** Discard the view of this todo, if the view exists.
        @param todo The todo to discard. */
    public final void DiscardTodo(TodoRecord todo) {
        TodoView view;
        for (view = (TodoView) mTodoContainer.getFirstChild(); view != null; view = (TodoView) view.getSibling()) {
            // Matching here is by reference, not mUID, so a different record with the same UID is
            // not discarded.
            if (view.mTodo != todo)
                continue;

            // Remove the view.
            DiscardTodoView(view);
            break;
        }
    }

    /** Discard this TodoView from the list and take care of details.
        @param view The view to discard.*/
    final void DiscardTodoView(TodoView view) {
        View prev;
        // Get the previous.
        int index = mTodoContainer.getChildIndex(view);
        // The previous sibling must be found before removeChild, because the link to it is lost
        // once the view is gone; it stays null when the view is the first child.
        for (prev = mTodoContainer.getFirstChild(); prev != null; prev = prev.getSibling())
            if (prev.getSibling() == view)
                break;

        // Remove and reflow.
        mTodoContainer.removeChild(view);
        // The shift is the view's height plus the one-pixel gap that positionBelow leaves between
        // views.
        mTodoContainer.reflowChildren(prev, -(view.getHeight()+1));
        // Restore the selected child.
        View child = mTodoContainer.getChildAt(index);
        // The removed view's index now holds its successor; if it was the last view, focus moves
        // to the new last one.
        if (child == null) {
            index = mTodoContainer.childCount() - 1;
            child = mTodoContainer.getChildAt(index);
        }
        mTodoContainer.setFocusedChild(child, true);
    }

    /** Discard todos matching these IDs from the display, if the view exists.
        @param uids A list of todo UID's to remove. */
    final void DiscardTodosByID(int[] uids) {
        int uid;
        TodoView view;
        for (int i = 0, n = uids.length; i < n ; ++i) {
            uid = uids[i];
            for (view = (TodoView) mTodoContainer.getFirstChild(); view != null; view = (TodoView) view.getSibling()) {
                // Each UID removes at most one view; the inner loop stops at once because the
                // current view has just been removed.
                if (view.mTodo.mUID != uid)
                    continue;

                // Remove the view.
                DiscardTodoView(view);
                break;
            }
        }
    }

    // ---------------------------------------------------------------------------------
    //      • SELECTION
    // ---------------------------------------------------------------------------------

    /** Get the currently selected TodoView.
        @return The currently selected view, or null (no selection). */
    final TodoView GetSelectedTodoView() {
        // Get the focused view.
        View focused = mTodoContainer.getFocusedChild();
        if (focused != null && focused instanceof TodoView)
            return (TodoView) focused;
        return null;
    }

    /** Get the currently selected task.
        @return The currently selected todo, or null (no selection). */
    public final TodoRecord GetSelectedTodo() {
        TodoView view = GetSelectedTodoView();
        if (view != null)
            return view.mTodo;
        return null;
    }

    /** Select the view of a todo.
        @param todo The todo to select. */
    public final void SelectTodo(TodoRecord todo) {
        // Figure out what to focus.
        TodoView view;
        for (view = (TodoView) mTodoContainer.getFirstChild(); view != null; view = (TodoView) view.getSibling()) {
            if (view.mTodo != todo)
                continue;

            mTodoContainer.setFocusedChild(view, true);
            break;
        }
    }

    // ---------------------------------------------------------------------------------
    //      • EVENTS
    // ---------------------------------------------------------------------------------

    /** Handle widget up event.
        @param c The widget code.
        @param e The originating event.
        @return true If the event was handled; false otherwise. */
    public boolean eventWidgetUp(int c, Event e) {
        switch(c) {
            case -3:
                if (Todo.mMe.mCategory == -1)
                    sendEventToWindow(new Event(90, 0, 0, null));
                else
                    getApplication().returnToLauncher();
                return true;

            // This widget is consumed even when nothing is sent, so it never reaches the
            // superclass.
            case -2:
                if (Todo.mMe.mCategory != -1) {
                    TodoView view = GetSelectedTodoView();
                    if (view != null)
                        sendEventToWindow(new Event(15, 0, 0, view.mTodo));
                }
                return true;

            default:
                return super.eventWidgetUp(c, e);
        }
    }

    /** Handle key up event.
        @param ch The character code.
        @param e The originating event.
        @return true If the event was handled; false otherwise. */
    public boolean eventKeyUp(char ch, Event e) {
        // Ignore non-character keys.
        if (ch < 1)
            return false;

        TodoView view;
        switch (ch) {
            case '\b':
                if (GetSelectedTodoView() != null)
                    sendEventToWindow(new Event(45));
                break;

            case '\r':
                view = GetSelectedTodoView();
                if (view != null)
                    sendEventToWindow(new Event(15, 0, 0, view.mTodo));
                break;

            default:
                // Gather a bunch of keys into a task.
                int now = new Date().getUnixTimeGMT();
                // Only two keystrokes are ever gathered. Example: 'a' at time 100 is stored; 'b'
                // at 102 is within 5, so "ab" is sent and the state resets; 'b' at 105 instead
                // starts a new pair with "b".
                if (mLastTypingTime == 0 || now - mLastTypingTime >= kNewTaskTypingDelay) {
                    mTypingAccumulator = String.valueOf(ch);
                    mLastTypingTime = now;
                    break;
                }
                mTypingAccumulator += ch;
                sendEventToWindow(new Event(155, 0, 0, mTypingAccumulator));
                mLastTypingTime = 0;
                mTypingAccumulator = null;
        }
        // Every character key is reported handled, so none reaches the superclass.
        return true;
    }

    /** Handle key shortcut event.
        @param c The character code.
        @return true If the event was handled; false otherwise. */
    public boolean eventShortcut(char c) {
        if (c < 1)
            return false;

        if (c == 'w') {
            Todo.mMe.mObjectStore.start(2);
            return true;
        }
        else if (c == 'q') {
            Todo.mMe.ValidateTasks();
            return true;
        }
        else if (c == 'd') {
            Todo.mMe.Dump();
            return true;
        }
        return super.eventShortcut(c);
    }
}
