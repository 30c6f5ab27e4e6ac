package apps.todo;

import danger.Sim;
import danger.app.Event;
import danger.ui.Screen;
import danger.ui.WindowManager;

/** Test helper: boots the simulator and brings To Do to the front as the launcher does. */
class TodoSim {

    static Todo front() {
	Sim.boot();
	Sim.waitFor("To Do started", () -> Todo.mMe != null && Todo.mMe.mTodoWindow != null && Todo.mMe.mSettings != null);
	Todo todo = Todo.mMe;
	Sim.bringToFront("apps.todo", () -> inFront(todo));
	return todo;
    }

    static void pause() {
	try {
	    Thread.sleep(200);
	} catch (InterruptedException e) {
	    throw new AssertionError(e);
	}
    }

    static boolean inFront(Todo todo) {
	pause();
	return Screen.getFrontApplication() == todo && WindowManager.getFrontWindow(todo) == todo.mTodoWindow;
    }

    /** The task editor, once it is the front window. */
    static TodoEditWindow editor(Todo todo) {
	Sim.waitFor("the task editor", () -> WindowManager.getFrontWindow(todo) instanceof TodoEditWindow);
	return (TodoEditWindow) WindowManager.getFrontWindow(todo);
    }

    /**
     * Makes a task through the menu's New Task shortcut: its title typed, then the events its
     * popups send (type and data pairs), then the editor's save.
     */
    static TodoRecord newTask(Todo todo, String title, int... events) {
	int count = todo.mTodos.size();
	Sim.shortcut('n');
	TodoEditWindow w = editor(todo);
	Sim.type(title);
	for (int i = 0; i + 1 < events.length; i += 2) {
	    w.sendEvent(new Event(events[i], 0, events[i + 1], null));
	}
	w.sendEvent(new Event(25));
	Sim.waitFor("the task saved", () -> todo.mTodos.size() == count + 1 && WindowManager.getFrontWindow(todo) == todo.mTodoWindow);
	return find(todo, title);
    }

    /** The task with the title, or null. */
    static TodoRecord find(Todo todo, String title) {
	for (int i = 0; i < todo.mTodos.size(); i++) {
	    if (title.equals(((TodoRecord) todo.mTodos.elementAt(i)).Title())) {
		return (TodoRecord) todo.mTodos.elementAt(i);
	    }
	}
	return null;
    }

    /** The titles of the tasks shown, top to bottom. */
    static String titles(Todo todo) {
	StringBuffer b = new StringBuffer();
	for (int i = 0; i < todo.mTodoWindow.mTodoContainer.childCount(); i++) {
	    TodoView v = (TodoView) todo.mTodoWindow.mTodoContainer.getChildAt(i);
	    b.append(i == 0 ? "" : ",").append(v.mTodo.Title());
	}
	return b.toString();
    }

    /** Moves the focus to the task's view with the wheel. */
    static void select(Todo todo, TodoRecord task) {
	for (int i = 0; i < 10; i++) {
	    Sim.send(-10, -1, 0);
	}
	Sim.handled();
	for (int i = 0; i < 60 && todo.mTodoWindow.GetSelectedTodo() != task; i++) {
	    Sim.send(-11, -1, 0);
	    Sim.handled();
	}
	Sim.waitFor("the task selected", () -> todo.mTodoWindow.GetSelectedTodo() == task);
    }
}
