package com.google.android.utils;

/**
 * Server address and switches of the maker's library.
 */
public class MyConstants {
  /** Root of the app's own servers, from the system property weather.server; ends in "/". */
  public static String BASE_URL = System.getProperty("weather.server", "http://localhost:8321/").replaceAll("/+$", "") + "/";
  /** When false the radar is always the DarkSky one, whatever the remote config names. */
  public static boolean ALL_RADARS_ENABLED = true;
}
