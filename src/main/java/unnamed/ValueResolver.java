/*
 * Resolves a JSON key to a ResolvedValue: subclasses implement lookup, and resolve falls back to
 * ResolvedValue.fromName(key) whenever lookup returns null; createDefault always falls back.
 */
package unnamed;

public abstract class ValueResolver {

    public abstract ResolvedValue lookup(String jsonKey);

    public final ResolvedValue resolve(String jsonKey) {
        ResolvedValue result = lookup(jsonKey);
        if (result == null) {
            result = ResolvedValue.fromName(jsonKey);
        }
        return result;
    }

    public static ValueResolver createDefault() {
        return new ValueResolver() {
            @Override
            public ResolvedValue lookup(String jsonKey) {
                return null;
            }
        };
    }
}
