package unnamed;

/**
 * Collects playback events for ItemRegistry; held, not called, by the registry.
 */
public interface EventCollector {
}
