/*
 * Keeps the screens to tell about the temperature unit. notifyChanged loops over a copy, so
 * listeners may unregister while being called. A listener registered twice is called twice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens to tell when the temperature unit changes.
 */
public class UnitsRegistry {
  public List<UnitsChangeListener> listeners = new ArrayList<>();

  public void register(UnitsChangeListener listener) {
    listeners.add(listener);
  }

  public void unregister(UnitsChangeListener listener) {
    listeners.remove(listener);
  }

  public void notifyChanged() {
    for (UnitsChangeListener listener : new ArrayList<>(listeners)) {
      listener.updateTemperatureUi();
    }
  }
}
