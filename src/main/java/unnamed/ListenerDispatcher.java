package unnamed;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A source's listener list, safe to change while it is being walked.
 */
public final class ListenerDispatcher {
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
}
