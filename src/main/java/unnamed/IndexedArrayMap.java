package unnamed;

import java.util.Collection;

/**
 * A SimpleIndexedMap with whole-collection key operations.
 */
public final class IndexedArrayMap extends SimpleIndexedMap {
    public final boolean containsAllKeys(Collection keys) {
        for (Object key : keys) {
            if (!containsKey(key)) {
                return false;
            }
        }
        return true;
    }

    /** Removes every key in keys; true if any was present. */
    public final boolean removeAllKeys(Collection keys) {
        int before = count;
        for (Object key : keys) {
            int index = indexOfKey(key);
            if (index >= 0) {
                removeAt(index);
            }
        }
        return before != count;
    }
}
