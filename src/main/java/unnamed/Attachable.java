package unnamed;

/**
 * Marks listeners that follow item views being attached to and detached from their parent.
 */
public interface Attachable {
}
