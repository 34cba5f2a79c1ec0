package unnamed;

/**
 * Five levels in declaration order; reordering them changes ordinal() values.
 */
public enum NetworkType {
  /**
   * Network connectivity is irrelevant.
   */
  NOT_REQUIRED,
  /**
   * Any working network connection is required.
   */
  CONNECTED,
  /**
   * An unmetered network connection is required.
   */
  UNMETERED,
  /**
   * A non-roaming network connection is required.
   */
  NOT_ROAMING,
  /**
   * A metered network connection is required.
   */
  METERED;
}
