package apps.todo;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.ui.StandardAlertWindow;
import danger.ui.WindowManager;

import org.junit.Test;

/**
 * At most 50 tasks, counting the trash: the 51st brings up the limit alert, whose added Empty
 * Trash button empties the trash and goes on to the new task.
 */
public class TodoLimitTest {

    @Test
    public void limitAlertEmptiesTheTrashAndGoesOn() {
	Todo todo = TodoSim.front();
	for (int i = 0; i < 50; i++) {
	    TodoSim.newTask(todo, "Task " + i);
	}
	todo.sendEvent(new Event(45));
	Sim.waitFor("one in the trash", () -> todo.mTrash.size() == 1 && todo.mTodos.size() == 49);

	Sim.shortcut('n');
	Sim.waitFor("the limit alert", () -> WindowManager.getFrontWindow(todo) instanceof StandardAlertWindow);
	Sim.send(-11, -1, 0);       // the wheel on to the Empty Trash button
	Sim.widget(-2);
	TodoSim.editor(todo);
	assertTrue(todo.mTrash.isEmpty());
	assertEquals(49, todo.mTodos.size());
    }
}
