package apps.todo;

import static org.junit.Assert.*;

import danger.Sim;
import danger.app.Bundle;
import danger.internal.Date;
import danger.system.Hardware;
import danger.ui.Bitmap;

import org.junit.Test;

/**
 * Days: two keys typed on the list start a task with them as its title; the launcher's preview
 * lists the tasks due; when the clock passes midnight a task due today is shown overdue, as of
 * yesterday.
 */
public class TodoDayTest {

    /** Dark pixels of the preview's first task line. */
    static int dark(Bitmap b) {
	int n = 0;
	for (int y = 40; b != null && y < 52; y++) {
	    for (int x = 30; x < 140; x++) {
		if (b.getPoint(x, y) >= 8) {
		    n++;
		}
	    }
	}
	return n;
    }

    @Test
    public void typeToCreatePreviewAndMidnight() {
	Todo todo = TodoSim.front();
	Sim.key('P');
	Sim.key('a');
	TodoEditWindow w = TodoSim.editor(todo);
	Sim.type("y rent");
	w.sendEvent(new danger.app.Event(70, 0, 1, null));          // due today
	w.sendEvent(new danger.app.Event(25));
	Sim.waitFor("the typed task", () -> TodoSim.find(todo, "Pay rent") != null);
	TodoRecord t = TodoSim.find(todo, "Pay rent");
	Sim.waitFor("the task's view", () -> todo.mTodoWindow.mTodoContainer.getChildAt(0) != null);
	TodoView v = (TodoView) todo.mTodoWindow.mTodoContainer.getChildAt(0);
	assertTrue(v.mIsDueToday && !v.mIsOverdue);

	todo.returnToLauncher();
	Bundle bundle = Bundle.findByName("apps.todo");
	Sim.waitFor("the task in the preview", () -> dark(bundle.getPreviewScreen()) > 20);

	Hardware.setDate(Hardware.getDate() + 86400);
	Sim.waitFor("overdue after midnight", () -> v.mIsOverdue && todo.getString(57).equals(v.mDateString));
	assertEquals(-1, t.GetDueDate().getDaysBetween(new Date()));
    }
}
