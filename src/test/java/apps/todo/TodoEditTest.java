package apps.todo;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.internal.Date;
import danger.ui.DateDialog;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * The task editor from the list: a new task with its title, due date, priority and notes is stored;
 * a task is edited in place, its edits cancelled, duplicated, and discarded from the editor (only
 * that task); "Other..." asks for the due date in the date dialog.
 */
public class TodoEditTest {

    /**
     * Rebuilds the stored record at the task's index; string (1,1) holds the title, as the save
     * test below checks.
     */
    static String storedTitle(TodoRecord t) {
	return new DataRecord(DataStore.findDataStore("Tasks-1").getRecordData(t.mIndex), 5).getString(1, 1);
    }

    @Test
    public void newTaskIsStoredWithItsFields() {
	Todo todo = TodoSim.front();
	Sim.shortcut('n');
	TodoEditWindow w = TodoSim.editor(todo);
	Sim.type("Buy milk");
	w.sendEvent(new Event(70, 0, 2, null));     // due: tomorrow
	w.sendEvent(new Event(150, 0, 3, null));    // priority: low
	Sim.widget(-8);                              // on to the check box...
	Sim.widget(-8);                              // ...the due popup, the priority popup, the notes
	Sim.widget(-8);
	Sim.widget(-8);
	Sim.type("Two litres");
	w.sendEvent(new Event(25));
	Sim.waitFor("the task in the list", () -> TodoSim.find(todo, "Buy milk") != null);

	TodoRecord t = TodoSim.find(todo, "Buy milk");
	// The task can appear in the list before its record is written, so the test waits for the
	// stored title before it reads the other fields.
	Sim.waitFor("the task stored", () -> "Buy milk".equals(
		    new DataRecord(DataStore.findDataStore("Tasks-1").getRecordData(t.mIndex), 5).getString(1, 1)));
	DataRecord stored = new DataRecord(DataStore.findDataStore("Tasks-1").getRecordData(t.mIndex), 5);
	assertEquals("Buy milk", stored.getString(1, 1));
	assertEquals("Two litres", stored.getString(1, 0));
	// Int (0,10) holds the priority chosen by the event data 3 above, and string (1,0) holds the
	// notes.
	assertEquals(3, stored.getInt(0, 10));
	assertEquals(1, t.GetDueDate().getDaysBetween(new Date()));
	assertEquals(todo.getString(56), t.GetDueDateString());
	// A findObjectByID result other than -1 means the task's UID is in the app's object store.
	Sim.waitFor("queued for the service", () -> todo.mObjectStore.findObjectByID(t.mUID) != -1);
    }

    @Test
    public void backKeepsANewTaskWithoutATitleUnderTheNoTitleText() {
	Todo todo = TodoSim.front();
	int count = todo.mTodos.size();
	Sim.shortcut('n');
	TodoSim.editor(todo);
	// Four moves reach the notes field, so the title stays empty when the task is kept with the
	// same widget that closes the editor.
	for (int i = 0; i < 4; i++) {
	    Sim.widget(-8);
	}
	Sim.type("Notes only");
	Sim.widget(-3);
	Sim.waitFor("closed with the task added", () -> todo.mTodos.size() == count + 1
		    && WindowManager.getFrontWindow(todo) == todo.mTodoWindow);
	assertNotNull(TodoSim.find(todo, Todo.GetAppString(TodoEditWindow.kStr_TaskNoTitle)));
    }

    @Test
    public void editCancelDuplicateAndDiscardFromTheEditor() {
	Todo todo = TodoSim.front();
	TodoRecord t = TodoSim.newTask(todo, "Call Bob");
	// A second task shows that discarding from the editor removes only the task being edited.
	TodoRecord other = TodoSim.newTask(todo, "Walk");

	TodoSim.select(todo, t);
	Sim.widget(-2);
	TodoEditWindow w = TodoSim.editor(todo);
	// The typed text is appended to the existing title, giving "Call Bob now" both in memory and
	// in the store.
	Sim.type(" now");
	w.sendEvent(new Event(25));
	Sim.waitFor("edited in place", () -> "Call Bob now".equals(t.Title()) && "Call Bob now".equals(storedTitle(t))
		    && WindowManager.getFrontWindow(todo) == todo.mTodoWindow);

	Sim.key('\r');
	TodoEditWindow w2 = TodoSim.editor(todo);
	Sim.type("!!");
	// Event 115 closes the editor without saving, so the "!!" typed above must not reach the
	// title.
	w2.sendEvent(new Event(115));
	Sim.waitFor("cancelled", () -> WindowManager.getFrontWindow(todo) == todo.mTodoWindow);
	assertEquals("Call Bob now", t.Title());

	int count = todo.mTodos.size();
	Sim.key('\r');
	TodoEditWindow w3 = TodoSim.editor(todo);
	// After event 110 the typed " 2" and the save go to a copy: the list grows by one and the
	// original's title stays as it was.
	w3.sendEvent(new Event(110));
	Sim.type(" 2");
	w3.sendEvent(new Event(25));
	Sim.waitFor("a duplicate", () -> todo.mTodos.size() == count + 1 && "Call Bob now".equals(t.Title())
		    && WindowManager.getFrontWindow(todo) == todo.mTodoWindow);

	TodoSim.select(todo, t);
	Sim.widget(-2);
	TodoEditWindow w4 = TodoSim.editor(todo);
	w4.sendEvent(new Event(45));
	Sim.waitFor("discarded", () -> todo.mTrash.contains(t) && t.InTrash());
	TodoSim.pause();
	// The duplicate raised the count to count + 1 and the discard lowered it back, so the list
	// must now hold count tasks.
	assertEquals(count, todo.mTodos.size());
	assertTrue("only the edited task goes", todo.mTodos.contains(other));
    }

    @Test
    public void otherDueDateComesFromTheDateDialog() {
	Todo todo = TodoSim.front();
	Sim.shortcut('n');
	TodoEditWindow w = TodoSim.editor(todo);
	Sim.type("Dentist");
	w.sendEvent(new Event(70, 0, 5, null));
	Sim.waitFor("the date dialog", () -> WindowManager.getFrontWindow(todo) instanceof DateDialog);
	// Accepting the dialog with Enter keeps its preset date, which the next line expects to be
	// today.
	Sim.key('\r');
	Sim.waitFor("the date taken", () -> w.GetTodo().GetDueDate() != null);
	assertEquals(0, w.GetTodo().GetDueDate().getDaysBetween(new Date()));
	w.sendEvent(new Event(25));
	Sim.waitFor("saved with the date", () -> TodoSim.find(todo, "Dentist") != null
		    && TodoSim.find(todo, "Dentist").GetDueDate() != null);
    }

    /** Menu+n opens the editor and menu+. closes it; the menu button's release opens neither's menu. */
    @Test
    public void shortcutsOpeningAndClosingTheEditorLeaveNoMenuOpen() {
	Todo todo = TodoSim.front();
	// This send and the one after the shortcut are the menu button's press and release; the editor
	// must still be in front after the release.
	Sim.send(-11, -4, 0x10);
	Sim.shortcut('n');
	TodoEditWindow w = TodoSim.editor(todo);
	Sim.send(-10, -4, 0);
	TodoSim.pause();
	assertSame(w, WindowManager.getFrontWindow(todo));
	Sim.send(-11, -4, 0x10);
	Sim.shortcut('.');
	Sim.waitFor("the list", () -> TodoSim.inFront(todo));
	Sim.send(-10, -4, 0);
	assertTrue(TodoSim.inFront(todo));
    }
}
