package unnamed;

/**
 * Receives one event object.
 */
public interface ListenerEvent {
    void accept(Object obj);
}
