package unnamed;

/**
 * Told about changes to ItemRegistry's list; held, not called, by the registry.
 */
public interface ListChangeListener {
}
