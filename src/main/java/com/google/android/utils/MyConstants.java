package com.google.android.utils;

/**
 * Server address and switches of the maker's library.
 */
public class MyConstants {
  /** Root of the app's own servers, from the system property weather.server; ends in "/". */
  public static String BASE_URL = System.getProperty("weather.server", "http://localhost:8321/").replaceAll("/+$", "") + "/";
  /** The country-code lookup of the language picker, from the system property weather.country.url. */
  public static String COUNTRY_CODE_URL = System.getProperty("weather.country.url", "http://gsp1.apple.com/pep/gcc");
  /** When false the radar is always the DarkSky one, whatever the remote config names. */
  public static boolean ALL_RADARS_ENABLED = true;
}
