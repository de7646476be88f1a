package unnamed;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A media source as ItemRegistry drives it. It records who prepared it and which of those callers
 * have it enabled, keeps its released periods, and holds the listener lists of its two dispatchers.
 * Set masked.timeline to give it a window count.
 */
public class SourceBase {
    /** Holds the source's current timeline. */
    public static final class Masked {
        public TimelineSnapshot timeline = TimelineSnapshot.EMPTY;
    }

    public final Masked masked = new Masked();
    public final ListenerDispatcher eventDispatcher = new ListenerDispatcher();
    public final ListenerDispatcher drmDispatcher = new ListenerDispatcher();
    /** Callers that prepared the source and have not released it. */
    public final ArrayList callers = new ArrayList();
    /** Prepared callers that have not disabled it. */
    public final HashSet enabledCallers = new HashSet();
    public final ArrayList releasedPeriods = new ArrayList();
    /** The last preparing caller's transfer observer and owner; cleared when no caller is left. */
    public TransferObserver transferObserver;
    public OwnerTag owner;

    public void prepareSource(SourceInfoRefreshListener caller, TransferObserver transferObserver, OwnerTag owner) {
        this.transferObserver = transferObserver;
        this.owner = owner;
        callers.add(caller);
        enabledCallers.add(caller);
    }

    public void disable(SourceInfoRefreshListener caller) {
        enabledCallers.remove(caller);
    }

    public void releaseSource(SourceInfoRefreshListener caller) {
        callers.remove(caller);
        enabledCallers.remove(caller);
        if (callers.isEmpty()) {
            transferObserver = null;
            owner = null;
        }
    }

    public void releasePeriod(PeriodHandle period) {
        releasedPeriods.add(period);
    }

    /** Removes every event dispatcher entry holding this listener. */
    public void removeEventListener(MethodCall listener) {
        for (Object item : eventDispatcher.listeners) {
            if (((HandlerListenerPair) item).listener == listener) {
                eventDispatcher.listeners.remove(item);
            }
        }
    }

    /** Removes every DRM dispatcher entry holding this listener. */
    public void removeDrmListener(MethodCall listener) {
        for (Object item : drmDispatcher.listeners) {
            if (((ListenerEntry) item).listener == listener) {
                drmDispatcher.listeners.remove(item);
            }
        }
    }
}
