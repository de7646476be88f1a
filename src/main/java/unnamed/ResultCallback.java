package unnamed;

/** The "stop" callback: answers the call with what the recorder hands it. */
public final class ResultCallback {
    public final int kind;
    public final ChannelResult result;

    public ResultCallback(int kind, ChannelResult result) {
        this.kind = kind;
        this.result = result;
    }

    public void accept(Object value) {
        result.success(value);
    }
}
