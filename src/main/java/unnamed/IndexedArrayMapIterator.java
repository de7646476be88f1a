package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks one slot of each pair of an IndexedArrayMap: offset 0 gives the keys, 1 the values.
 * remove removes the pair last returned from the map.
 */
public final class IndexedArrayMapIterator implements Iterator {
    public final IndexedArrayMap map;
    public final int offset;
    public int size;
    public int index;
    public boolean canRemove;

    public IndexedArrayMapIterator(IndexedArrayMap map, int offset) {
        this.map = map;
        this.offset = offset;
        this.size = map.count;
    }

    @Override
    public boolean hasNext() {
        return index < size;
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        Object item = map.array[(index << 1) + offset];
        index++;
        canRemove = true;
        return item;
    }

    @Override
    public void remove() {
        if (!canRemove) {
            throw new IllegalStateException();
        }
        // The pair just returned sits one index back; removing it moves the next pair there.
        index--;
        size--;
        canRemove = false;
        map.removeAt(index);
    }
}
