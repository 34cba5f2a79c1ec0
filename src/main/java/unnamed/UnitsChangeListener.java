package unnamed;

/**
 * Hears WeatherTags.unitsListeners: the temperature unit (Celsius / Fahrenheit) changed.
 */
public interface UnitsChangeListener {
  void updateTemperatureUi();
}
