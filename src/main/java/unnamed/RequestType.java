package unnamed;

/**
 * Tells a RequestListener which request a result or failure belongs to.
 */
public enum RequestType {
  WEATHER_REQUEST,
  WEATHER_REQUEST_HOURLY,
  LOCATION_REQUEST,
  CURRENT_LOCATION_IP,
  ADDRESS_DETAILS,
  LOCK_WEATHER,
  NOTIFI_WEATHER,
  NOTIFI_TEMP_WEATHER
}
