package unnamed;

/** Stand-in for the Flutter engine's method result: the one answer to a method call. */
public interface ChannelResult {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
