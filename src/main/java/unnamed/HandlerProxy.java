package unnamed;

/**
 * Posts work to the playback thread for ItemRegistry; held, not called, by the registry.
 */
public interface HandlerProxy {
}
