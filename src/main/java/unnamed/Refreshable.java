package unnamed;

/**
 * A screen that can reload its content.
 */
public interface Refreshable {
  void onRefresh();
}
