package unnamed;

/**
 * Marks the weather pages and adapters that handle clicks on hour items.
 */
public interface ClickListener {
}
