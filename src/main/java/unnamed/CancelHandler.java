package unnamed;

/**
 * Runs when a job is cancelled.
 */
public abstract class CancelHandler {
    /** Whether the handler runs at once when the job is already cancelled. */
    public abstract boolean isInvokeImmediate();

    public abstract void onCancelled(Throwable cause);
}
