package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.Reference;
import java.util.Map;

/**
 * Process-wide links between the channels, the activity and the recording service: the
 * application context, the live activity, a capture waiting for consent, and the events sink.
 */
public final class AppBridge {
    public static Context context;
    public static Reference activityRef;
    public static PendingCapture pendingCapture;
    /** Set and cleared by DispatchHandler while the Dart side listens on "sr/events". */
    public static volatile EventSink sink;

    /** Posts the event on the main thread to the sink when one is listening, else drops it. */
    public static void sendEvent(Map event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            EventSink current = sink;
            if (current != null) {
                current.success(event);
            }
        });
    }
}
