package unnamed;

/**
 * The lock screen pages tell the lock screen service about the user's gestures.
 */
public interface LockScreenListener {
  /**
   * The unlock bar was slid to the end, or the lock screen was switched off.
   */
  void onUnlock();

  /**
   * The hourly list is being scrolled; the pager must leave the gesture to it.
   */
  void onHourListTouched();

  /**
   * The unlock bar is being dragged; the swipe layout must leave the gesture to it.
   */
  void onUnlockBarTouched();
}
