package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens to tell when the wind speed unit changes.
 */
public class LayoutRegistry {
  public List<LayoutChangeListener> listeners = new ArrayList<>();

  public void register(LayoutChangeListener listener) {
    listeners.add(listener);
  }

  public void unregister(LayoutChangeListener listener) {
    listeners.remove(listener);
  }

  public void notifyChanged() {
    for (LayoutChangeListener listener : new ArrayList<>(listeners)) {
      listener.onLayoutChanged();
    }
  }
}
