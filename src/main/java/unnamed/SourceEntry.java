package unnamed;

import java.util.ArrayList;

/**
 * One item of ItemRegistry: its source, where its windows start in the combined timeline, whether
 * it has left the list, and the ids of its periods still in use.
 */
public final class SourceEntry {
    public final SourceBase source;
    public final Object uid;
    public int firstWindowIndex;
    public boolean removed;
    public final ArrayList activeIds = new ArrayList();

    public SourceEntry(SourceBase source, Object uid) {
        this.source = source;
        this.uid = uid;
    }
}
