package unnamed;

import java.util.Collections;

/** Answers the pending "start" once the capture has started (error null) or failed. */
public final class CaptureCompletion {
    public final int kind;
    public final PendingCapture pending;

    public CaptureCompletion(int kind, PendingCapture pending) {
        this.kind = kind;
        this.pending = pending;
    }

    public void complete(String error) {
        ChannelResult result = (ChannelResult) pending.result;
        if (error == null) {
            result.success(Collections.singletonMap("sampleRate", RecorderState.sampleRate));
        } else {
            result.error("start", error, null);
        }
    }
}
