package unnamed;

import android.os.Handler;

/**
 * An event listener and the handler its callbacks run on.
 */
public final class HandlerListenerPair {
    public Handler handler;
    public MethodCall listener;
}
