package unnamed;

import android.os.Handler;

/**
 * A DRM listener and the handler its callbacks run on.
 */
public final class ListenerEntry {
    public Handler handler;
    public MethodCall listener;
}
