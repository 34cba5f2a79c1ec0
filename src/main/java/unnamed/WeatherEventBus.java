package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the screens that hear WeatherEvents (WeatherTags.weatherBus, locationBus,
 * fragmentBus); ApiRequest delivers the events.
 */
public class WeatherEventBus {
  public final List<Listener> listeners = new CopyOnWriteArrayList<>();

  public interface Listener {
    void onEmptyResponse(WeatherEvent event);
  }

  public void register(Listener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void unregister(Listener listener) {
    listeners.remove(listener);
  }
}
