package unnamed;

/**
 * A screen that can reload its content.
 */
public interface BaseCallbacks {
  void onRefresh();
}
