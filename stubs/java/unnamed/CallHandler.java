package unnamed;

/** Stand-in for the Flutter engine's method call handler. */
public interface CallHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
