package unnamed;

/**
 * Hears WeatherTags.timeFormatListeners.
 */
public interface TimeFormatListener {
  /**
   * The 12 / 24 hour clock setting changed.
   */
  void onTimeFormatChanged();

  /**
   * The date format changed.
   */
  void onDateRefresh();

  /**
   * A minute passed (ACTION_TIME_TICK).
   */
  void updateTimeText();
}
