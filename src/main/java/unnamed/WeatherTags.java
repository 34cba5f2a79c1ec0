package unnamed;

/**
 * These models and the registry are created once at class load and shared through static fields.
 */
public class WeatherTags {
  public static boolean enabled;
  public static String HOUR_FRAGMENT_TAG = "WeatherListHourFragment";
  public static String DAY_FRAGMENT_TAG = "WeatherListDayFragment";
  public static WeatherHourModel hourModel = new WeatherHourModel();
  public static WeatherDayModel dayModel = new WeatherDayModel();
  public static WeatherAlertModel alertModel = new WeatherAlertModel();
  public static TaskRegistry taskRegistry = new TaskRegistry();
  public static WeatherSettingsModel settingsModel = new WeatherSettingsModel();

}
