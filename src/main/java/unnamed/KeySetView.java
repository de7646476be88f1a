/*
 * Live Set view of an IndexedArrayMap's keys. Lookups, removals and clear act directly on the map,
 * while add and addAll are unsupported. Equality and hashing follow the Set contract over the
 * keys.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class KeySetView implements Set {
    public final IndexedArrayMap map;

    public KeySetView(IndexedArrayMap map) {
        this.map = map;
    }

    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        this.map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return this.map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return this.map.containsAllKeys(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        IndexedArrayMap map = this.map;
        if (this != obj) {
            if (obj instanceof Set) {
                Set set = (Set) obj;
                try {
                    // Sets are equal when sizes match and every element is a key. A
                    // NullPointerException or ClassCastException from the lookup counts as
                    // unequal.
                    if (map.count == set.size() && map.containsAllKeys(set)) {
                        return true;
                    }
                } catch (NullPointerException | ClassCastException ignored) {
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        IndexedArrayMap map = this.map;
        int count = map.count;
        int hash = 0;
        // The hash is the sum of key hashes, with null counted as 0, as Set.hashCode requires.
        for (int index = count - 1; index >= 0; index--) {
            Object key = map.keyAt(index);
            hash += key == null ? 0 : key.hashCode();
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return this.map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new IndexedArrayMapIterator(this.map, 0);
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return this.map.removeAllKeys(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        int count = this.map.count;
        // The loop walks backwards so that removeAt does not shift indexes not yet visited. The
        // return value reports whether the count changed.
        for (int index = count - 1; index >= 0; index--) {
            if (!collection.contains(this.map.keyAt(index))) {
                this.map.removeAt(index);
            }
        }
        return count != this.map.count;
    }

    @Override
    public final int size() {
        return this.map.count;
    }

    @Override
    public final boolean remove(Object obj) {
        SimpleIndexedMap map = this.map;
        int index = map.indexOfKey(obj);
        // A negative index means the key is absent.
        if (index >= 0) {
            map.removeAt(index);
            return true;
        }
        return false;
    }

    @Override
    public final Object[] toArray(Object[] objArr) {
        SimpleIndexedMap map = this.map;
        int count = map.count;
        // Too small an array is replaced by a new one of the same component type, sized to the
        // count.
        if (objArr.length < count) {
            objArr = (Object[]) Array.newInstance(objArr.getClass().getComponentType(), count);
        }
        for (int index = 0; index < count; index++) {
            objArr[index] = map.keyAt(index);
        }
        // A larger array gets null right after the last key, as Collection.toArray specifies.
        if (objArr.length > count) {
            objArr[count] = null;
        }
        return objArr;
    }

    @Override
    public final Object[] toArray() {
        SimpleIndexedMap map = this.map;
        int count = map.count;
        Object[] objArr = new Object[count];
        for (int index = 0; index < count; index++) {
            objArr[index] = map.keyAt(index);
        }
        return objArr;
    }
}
