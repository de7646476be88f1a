package unnamed;

/** A pair: a map entry for MapUtil.mapOf, or a pinned (size, hash) variant of a ModelFile. */
public final class Entry {
    public final Object first;
    public final Object second;

    public Entry(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
