package unnamed;

/**
 * The fragment tags and the listener registries, created once at class load and shared through
 * static fields.
 */
public class WeatherTags {
  public static boolean lockScreenPending;
  public static String HOUR_FRAGMENT_TAG = "WeatherListHourFragment";
  public static String DAY_FRAGMENT_TAG = "WeatherListDayFragment";
  public static UnitsRegistry unitsListeners = new UnitsRegistry();
  public static WindSpeedRegistry windSpeedListeners = new WindSpeedRegistry();
  public static PressureRegistry pressureListeners = new PressureRegistry();
  public static TaskRegistry taskRegistry = new TaskRegistry();
  public static TimeFormatRegistry timeFormatListeners = new TimeFormatRegistry();
  // Screens hearing WeatherEvents: activities of weather and of location requests, and fragments.
  public static WeatherEventBus weatherBus = new WeatherEventBus();
  public static WeatherEventBus locationBus = new WeatherEventBus();
  public static WeatherEventBus fragmentBus = new WeatherEventBus();

}
