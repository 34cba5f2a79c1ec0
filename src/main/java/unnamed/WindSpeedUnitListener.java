package unnamed;

/**
 * Hears WeatherTags.windSpeedListeners: the wind speed unit changed.
 */
public interface WindSpeedUnitListener {
  void onWindSpeedUnitChanged();
}
