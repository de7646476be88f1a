package unnamed;

/**
 * Produces a value on demand.
 */
public interface ValueSupplier {
    Object get();
}
