/*
 * Keeps the listeners to call when the wind speed unit changes; notifyChanged calls each
 * registered one in order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens to tell when the wind speed unit changes.
 */
public class WindSpeedRegistry {
  public List<WindSpeedUnitListener> listeners = new ArrayList<>();

  public void register(WindSpeedUnitListener listener) {
    listeners.add(listener);
  }

  public void unregister(WindSpeedUnitListener listener) {
    listeners.remove(listener);
  }

  public void notifyChanged() {
    // Loops over a copy, so a listener may unregister itself during its callback.
    for (WindSpeedUnitListener listener : new ArrayList<>(listeners)) {
      listener.onWindSpeedUnitChanged();
    }
  }
}
