package unnamed;

/**
 * A DRM listener entry.
 */
public final class ListenerEntry {
    public MethodCall listener;
}
