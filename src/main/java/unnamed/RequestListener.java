package unnamed;

/**
 * Receives the answers of WeatherPresenter, ApiRequest and LocationDetector on the main thread.
 */
public interface RequestListener {

  /**
   * A request answered: body is the response body, key the key the request was made with.
   */
  void onResponse(RequestType source, String body, String key);

  /**
   * A request failed with code (an HTTP status, -1 without one, -101 for a failed location
   * detection) and message.
   */
  void onRequestFailed(RequestType source, int code, String message);
}
