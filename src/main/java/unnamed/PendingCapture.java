package unnamed;

/** A "start" waiting for screen-capture consent: recording dir, feed file, mode and the call's result. */
public final class PendingCapture {
    public Object primaryFile;
    public Object secondaryFile;
    public Object option;
    public Object result;
}
