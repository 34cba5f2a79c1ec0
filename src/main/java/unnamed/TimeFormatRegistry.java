package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens to tell when the clock or date format changes, and on every minute.
 */
public class TimeFormatRegistry {
  public List<TimeFormatListener> listeners = new ArrayList<>();

  public void register(TimeFormatListener listener) {
    listeners.add(listener);
  }

  public void unregister(TimeFormatListener listener) {
    listeners.remove(listener);
  }

  /**
   * The 12 / 24 hour setting changed.
   */
  public void notifyFormatChanged() {
    for (TimeFormatListener listener : new ArrayList<>(listeners)) {
      listener.onTimeFormatChanged();
    }
  }

  /**
   * The date format changed.
   */
  public void notifyChanged() {
    for (TimeFormatListener listener : new ArrayList<>(listeners)) {
      listener.onDateRefresh();
    }
  }

  /**
   * A minute passed.
   */
  public void update() {
    for (TimeFormatListener listener : new ArrayList<>(listeners)) {
      listener.updateTimeText();
    }
  }
}
