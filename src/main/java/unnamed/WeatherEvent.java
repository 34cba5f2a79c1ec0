package unnamed;

/**
 * A request of the given source finished without a result (an empty answer).
 */
public class WeatherEvent {
  public final RequestType source;

  public WeatherEvent(RequestType source) {
    this.source = source;
  }
}
