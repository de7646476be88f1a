package unnamed;

import android.os.Trace;

/** Stand-in for the Flutter engine's trace helper. */
public class TraceHelper {
    public static void beginSection(String name) {
        Trace.beginSection(name);
    }
}
