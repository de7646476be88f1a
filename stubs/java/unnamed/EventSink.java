package unnamed;

/** Stand-in for the Flutter engine's event sink: each success sends one event to the Dart side. */
public interface EventSink {
    void success(Object event);
}
