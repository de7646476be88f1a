package unnamed;

import java.util.Arrays;

/**
 * A small map kept in one array, key at 2i and value at 2i + 1, in insertion order. Keys are found
 * by a linear scan with equals; null is a valid key.
 */
public class SimpleIndexedMap {
    public Object[] array = new Object[8];
    public int count;

    public final int indexOfKey(Object key) {
        for (int index = 0; index < count; index++) {
            Object k = array[index << 1];
            if (key == null ? k == null : key.equals(k)) {
                return index;
            }
        }
        return -1;
    }

    public final Object keyAt(int index) {
        return array[index << 1];
    }

    public final boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    public final Object get(Object key) {
        int index = indexOfKey(key);
        return index >= 0 ? array[(index << 1) + 1] : null;
    }

    /** Replaces the value of a known key, or appends the pair; returns the old value or null. */
    public final Object put(Object key, Object value) {
        int index = indexOfKey(key);
        if (index >= 0) {
            Object old = array[(index << 1) + 1];
            array[(index << 1) + 1] = value;
            return old;
        }
        if ((count << 1) == array.length) {
            array = Arrays.copyOf(array, array.length << 1);
        }
        array[count << 1] = key;
        array[(count << 1) + 1] = value;
        count++;
        return null;
    }

    /** Removes the pair at index, moving later pairs down; returns its value. */
    public final Object removeAt(int index) {
        Object old = array[(index << 1) + 1];
        System.arraycopy(array, (index + 1) << 1, array, index << 1, (count - index - 1) << 1);
        count--;
        array[count << 1] = null;
        array[(count << 1) + 1] = null;
        return old;
    }

    public final void clear() {
        Arrays.fill(array, 0, count << 1, null);
        count = 0;
    }
}
