package unnamed;

/**
 * The caller ItemRegistry prepares, disables and releases a source with.
 */
public final class SourceInfoRefreshListener {
    public final ItemRegistry registry;

    public SourceInfoRefreshListener(ItemRegistry registry) {
        this.registry = registry;
    }
}
