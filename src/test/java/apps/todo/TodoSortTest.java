package apps.todo;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Event;
import danger.app.SettingsDB;

import org.junit.Test;

/**
 * The Sort menu: by due date (dated tasks first, then by title), by priority, by status (open
 * tasks first); the choice is kept in the TodoSettings database that To Do restores at start.
 */
public class TodoSortTest {

    static void sort(Todo todo, int event, String expected) {
	todo.sendEvent(new Event(event));
	Sim.waitFor("order " + expected, () -> expected.equals(TodoSim.titles(todo)));
    }

    @Test
    public void sortsByDueDatePriorityAndStatus() throws Exception {
	Todo todo = TodoSim.front();
	TodoRecord a = TodoSim.newTask(todo, "Apples");                 // highest priority, no date
	TodoSim.newTask(todo, "Bread", 70, 2, 150, 3);                   // due tomorrow, low priority
	TodoSim.newTask(todo, "Cheese", 150, 1);                         // high priority, no date
	TodoSim.select(todo, a);
	todo.sendEvent(new Event(120));                                   // Apples completed

	sort(todo, 140, "Apples,Cheese,Bread");
	sort(todo, 145, "Bread,Cheese,Apples");
	sort(todo, 135, "Bread,Apples,Cheese");
	sort(todo, 145, "Bread,Cheese,Apples");

	assertEquals(2, new SettingsDB("TodoSettings", false).getIntValue("sorttype"));
	assertEquals(2, todo.mTodoComparator.GetSortField());
    }
}
