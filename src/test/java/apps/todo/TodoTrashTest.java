package apps.todo;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.DataRecord;
import danger.app.DataStore;
import danger.app.Event;
import danger.ui.StandardAlertWindow;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * The list: a task is marked completed (and stored so); backspace discards the selected task and
 * Discard Completed Tasks the completed ones; the trash is viewed, left with back, a task retrieved
 * from it, and emptied after the alert.
 */
public class TodoTrashTest {

    static int storedFlags(TodoRecord t) {
	return new DataRecord(DataStore.findDataStore("Tasks-1").getRecordData(t.mIndex), 5).getInt(0, 0);
    }

    @Test
    public void toggleDiscardRetrieveAndEmptyTheTrash() {
	Todo todo = TodoSim.front();
	TodoRecord a = TodoSim.newTask(todo, "Alpha");
	TodoRecord b = TodoSim.newTask(todo, "Beta");
	TodoSim.newTask(todo, "Gamma");

	TodoSim.select(todo, a);
	todo.sendEvent(new Event(120));
	Sim.waitFor("completed and stored", () -> a.IsDone() && (storedFlags(a) & 2) != 0);

	TodoSim.select(todo, b);
	Sim.key('\b');
	Sim.waitFor("discarded", () -> todo.mTrash.contains(b) && (storedFlags(b) & 1) != 0);
	todo.sendEvent(new Event(46));
	Sim.waitFor("completed ones discarded", () -> todo.mTrash.contains(a) && "Gamma".equals(TodoSim.titles(todo)));

	todo.sendEvent(new Event(95));
	Sim.waitFor("the trash shown", () -> todo.mCategory == -1 && "Alpha,Beta".equals(TodoSim.titles(todo)));
	TodoSim.select(todo, b);
	todo.sendEvent(new Event(100));
	Sim.waitFor("retrieved", () -> todo.mTodos.contains(b) && !b.InTrash() && "Alpha".equals(TodoSim.titles(todo)));
	Sim.widget(-3);
	Sim.waitFor("back to all tasks", () -> todo.mCategory == 0 && "Beta,Gamma".equals(TodoSim.titles(todo)));

	todo.sendEvent(new Event(105));
	Sim.waitFor("the empty-trash alert", () -> WindowManager.getFrontWindow(todo) instanceof StandardAlertWindow);
	Sim.widget(-2);
	Sim.waitFor("the trash emptied", () -> todo.mTrash.isEmpty() && DataStore.findDataStore("Tasks-1").getRecordCount() == 2);
	assertFalse(todo.mTodos.contains(a));
    }
}
