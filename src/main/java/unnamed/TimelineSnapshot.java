package unnamed;

/**
 * A timeline reduced to its window count, fixed when it is made.
 */
public class TimelineSnapshot {
    /** A timeline with no windows. */
    public static final TimelineSnapshot EMPTY = new TimelineSnapshot(0);

    public final int windowCount;

    public TimelineSnapshot(int windowCount) {
        this.windowCount = windowCount;
    }

    public int getWindowCount() {
        return windowCount;
    }
}
