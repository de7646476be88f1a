package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * A MapBackedList over a list with fast indexed access, marked so for callers that check.
 */
public final class RandomAccessMapBackedList extends MapBackedList implements RandomAccess {
    public RandomAccessMapBackedList(MultimapStore owner, Object key, List list, MapBackedList parent) {
        super(owner, key, list, parent);
    }
}
