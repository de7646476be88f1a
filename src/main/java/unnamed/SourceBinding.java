package unnamed;

/**
 * What ItemRegistry attached to an entry's source: the source, the caller it was prepared with,
 * and the listener added to its dispatchers.
 */
public final class SourceBinding {
    public final SourceBase source;
    public final SourceInfoRefreshListener caller;
    public final MethodCall listener;

    public SourceBinding(SourceBase source, SourceInfoRefreshListener caller, MethodCall listener) {
        this.source = source;
        this.caller = caller;
        this.listener = listener;
    }
}
