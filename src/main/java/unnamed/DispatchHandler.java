package unnamed;

/** The "sr/events" stream handler: keeps the sink for AppBridge while the Dart side listens. */
public final class DispatchHandler implements StreamHandler {
    public final int kind;

    public DispatchHandler(int kind) {
        this.kind = kind;
    }

    @Override
    public void onListen(Object arguments, EventSink sink) {
        AppBridge.sink = sink;
    }

    @Override
    public void onCancel(Object arguments) {
        AppBridge.sink = null;
    }
}
