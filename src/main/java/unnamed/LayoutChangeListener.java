package unnamed;

/**
 * Hears WeatherTags.layoutListeners: the wind speed unit changed.
 */
public interface LayoutChangeListener {
  void onLayoutChanged();
}
