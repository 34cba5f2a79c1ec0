package unnamed;

/**
 * The lock screen setting changed; where tells which screen changed it ("LOCK_HOME",
 * "LOCK_SETTINGS").
 */
public interface LockSettingsListener {
  void onLockSettingsChanged(boolean enabled, String where);
}
