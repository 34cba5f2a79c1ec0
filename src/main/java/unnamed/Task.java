package unnamed;

/**
 * A job that TaskRegistry runs with the others registered there.
 */
public interface Task {
  void onRetry();
}
