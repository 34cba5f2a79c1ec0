package unnamed;

/**
 * Hears WeatherTags.pressureListeners: the pressure unit or the precipitation unit changed.
 */
public interface PressureUnitListener {
  void updatePressure();

  void updatePrecipitation();
}
