package unnamed;

/** A mutable long shared by an install and its progress reporters. */
public final class ProgressTracker {
    public long value;
}
