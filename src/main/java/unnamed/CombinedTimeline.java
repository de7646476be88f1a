package unnamed;

import java.util.List;

/**
 * The entries' timelines one after another: its window count is the sum of theirs when it is made.
 */
public final class CombinedTimeline extends TimelineSnapshot {
    public final List entries;
    public final PlaybackOrder order;

    public CombinedTimeline(List entries, PlaybackOrder order) {
        super(totalWindowCount(entries));
        this.entries = entries;
        this.order = order;
    }

    private static int totalWindowCount(List entries) {
        int total = 0;
        for (Object entry : entries) {
            total += ((SourceEntry) entry).source.masked.timeline.getWindowCount();
        }
        return total;
    }
}
