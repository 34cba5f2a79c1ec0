/*
 * Keeps registered tasks in a list; runAll calls onRetry on each in registration order, duplicates
 * included.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TaskRegistry {
  public List<Task> tasks;

  public TaskRegistry() {
    this.tasks = new ArrayList<>();
  }

  public void runAll() {
    for (Task t : tasks) {
      t.onRetry();
    }
  }

  public void register(Task t) {
    tasks.add(t);
  }

  public void unregister(Task t) {
    tasks.remove(t);
  }
}
