package unnamed;

import android.net.Uri;

import com.google.android.utils.MyConstants;

/**
 * URLs of the weather server, all under MyConstants.BASE_URL.
 */
public class UrlBuilder {

  /** Forecast now, or the day of time (epoch seconds) when time is above 0. */
  public static String buildForecastUrl(double lat, double lng, long time) {
    return MyConstants.BASE_URL + "forecast/" + lat + "," + lng + (time > 0 ? "," + time : "");
  }

  public static String buildSearchUrl(String text) {
    return MyConstants.BASE_URL + "search?query=" + Uri.encode(text);
  }

  /** Reverse geocoding of lat, lng. */
  public static String buildAddressUrl(double lat, double lng) {
    return MyConstants.BASE_URL + "geocode?latlng=" + lat + "," + lng;
  }

  /** Location of the caller's IP address. */
  public static String getAddressUrl(String apiKey) {
    return MyConstants.BASE_URL + "iplocation?key=" + Uri.encode(apiKey);
  }

  public static String getApiKeyUrl() {
    return MyConstants.BASE_URL + "apikey";
  }
}
