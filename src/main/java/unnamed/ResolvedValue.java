package unnamed;

/**
 * A value that ValueResolver found for a JSON key.
 */
public class ResolvedValue {
  public final String name;

  public ResolvedValue(String name) {
    this.name = name;
  }

  /**
   * The value named by the key itself.
   */
  public static ResolvedValue fromName(String name) {
    return new ResolvedValue(name);
  }
}
