package unnamed;

/**
 * A request of the given source finished without a result (an empty answer).
 */
public class WeatherEvent {
  public final LocationSource2 source;

  public WeatherEvent(LocationSource2 source) {
    this.source = source;
  }
}
