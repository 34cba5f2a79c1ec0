package unnamed;

/**
 * Requests forecasts from the weather server for one listener. Answers come back through
 * onResponse(source, json, key), failures through onRequestFailed(source, code, message) and an
 * empty answer as a WeatherEvent (see ApiRequest).
 */
public class WeatherPresenter {
  public RequestType source;
  public RequestListener listener;
  /** Handed back as the key of each answer to requestWeather. */
  public String locationQuery = "";
  public boolean loading;

  public WeatherPresenter(RequestListener listener) {
    this(RequestType.WEATHER_REQUEST, listener);
  }

  public WeatherPresenter(RequestType source, RequestListener listener) {
    this.source = source;
    this.listener = listener;
  }

  /**
   * Forecast at lat, lng; time in epoch seconds, 0 or less for now.
   */
  public void requestWeather(double lat, double lng, long time) {
    loading = true;
    new ApiRequest().execute(UrlBuilder.buildForecastUrl(lat, lng, time), source.name(), true, listener, source, locationQuery);
  }

  /**
   * The hours of the day of time (epoch seconds), answered as WEATHER_REQUEST_HOURLY with the time
   * as key.
   */
  public void requestHourlyWeather(double lat, double lng, long time) {
    loading = true;
    new ApiRequest().execute(UrlBuilder.buildForecastUrl(lat, lng, time), RequestType.WEATHER_REQUEST_HOURLY.name(), true,
        listener, RequestType.WEATHER_REQUEST_HOURLY, String.valueOf(time));
  }

  public void setLocationQuery(String locationQuery) {
    this.locationQuery = locationQuery;
  }

  public void setLoading(boolean loading) {
    this.loading = loading;
  }
}
