package unnamed;

/**
 * Hears WeatherTags.layoutListeners: the wind speed unit changed.
 */
public interface WindSpeedUnitListener {
  void onWindSpeedUnitChanged();
}
