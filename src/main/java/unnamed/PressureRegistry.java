/*
 * Keeps the screens to tell about unit changes. Each notify loops over a copy, so a listener may
 * unregister inside its callback. Nothing stops duplicates, so a listener registered twice is
 * called twice.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens to tell when the pressure or the precipitation unit changes.
 */
public class PressureRegistry {
  public List<PressureUnitListener> listeners = new ArrayList<>();

  public void register(PressureUnitListener listener) {
    listeners.add(listener);
  }

  public void unregister(PressureUnitListener listener) {
    listeners.remove(listener);
  }

  public void notifyChanged() {
    for (PressureUnitListener listener : new ArrayList<>(listeners)) {
      listener.updatePressure();
    }
  }

  public void notifyPrecipitationChanged() {
    for (PressureUnitListener listener : new ArrayList<>(listeners)) {
      listener.updatePrecipitation();
    }
  }
}
