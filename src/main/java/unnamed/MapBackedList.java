/*
 * List view of the values stored under one key of a MultimapStore, keeping the store's totalSize
 * in step with every change. An empty collection is removed from the map, and it is put back when
 * it gains its first element. refreshIfEmpty re-reads the map when the local collection is empty,
 * so an old view picks up data added through another view. Sublists chain to the root through
 * parent, and the root does all map updates. If the parent's collection has been swapped out, the
 * check against parentDelegate throws ConcurrentModificationException.
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class MapBackedList extends AbstractCollection implements List {
    public final MapBackedList parent;
    public final Collection parentDelegate;
    /**
     * Both owner and rootOwner are set to the same store by the constructor.
     */
    public final MultimapStore owner;
    public final Object key;
    public Collection delegate;
    public final MultimapStore rootOwner;

    /**
     * Only the root's emptiness decides; a sublist defers up the chain.
     */
    public final void removeFromMapIfEmpty() {
        MapBackedList parent = this.parent;
        if (parent != null) {
            parent.removeFromMapIfEmpty();
        } else if (delegate.isEmpty()) {
            owner.map.remove(key);
        }
    }

    /**
     * Example: a view made while the key had no values holds an empty list. After another view
     * adds a value and stores its own list, this view swaps to that list.
     */
    public final void refreshIfEmpty() {
        MapBackedList parent = this.parent;
        if (parent != null) {
            parent.refreshIfEmpty();
            if (parent.delegate != parentDelegate) {
                throw new ConcurrentModificationException();
            }
        } else if (delegate.isEmpty()) {
            Collection collection = (Collection) owner.map.get(key);
            if (collection != null) {
                delegate = collection;
            }
        }
    }

    public final void putIntoMap() {
        MapBackedList parent = this.parent;
        if (parent != null) {
            parent.putIntoMap();
        } else {
            // The root stores its own collection under the key; this runs when the collection goes
            // from empty to non-empty.
            owner.map.put(key, delegate);
        }
    }

    public MapBackedList(MultimapStore owner, Object key, List list, MapBackedList parent) {
        super();
        this.rootOwner = owner;
        this.owner = owner;
        this.key = key;
        this.delegate = list;
        this.parent = parent;
        this.parentDelegate = parent == null ? null : parent.delegate;
    }

    @Override
    public final boolean add(Object obj) {
        refreshIfEmpty();
        // Emptiness is captured before adding, so only the first element triggers putIntoMap. The
        // count changes only if add reports a change.
        boolean isEmpty = delegate.isEmpty();
        boolean add = delegate.add(obj);
        if (add) {
            owner.totalSize++;
            if (isEmpty) {
                putIntoMap();
            }
        }
        return add;
    }

    @Override
    public final void add(int i, Object obj) {
        refreshIfEmpty();
        boolean isEmpty = delegate.isEmpty();
        ((List) delegate).add(i, obj);
        // List.add(int, Object) returns nothing, so exactly one element is always counted.
        rootOwner.totalSize++;
        if (isEmpty) {
            putIntoMap();
        }
    }

    @Override
    public final boolean addAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        // size() also refreshes the delegate. The added count is the size difference, so a
        // collection that adds fewer elements is counted correctly.
        int size = size();
        boolean addAll = delegate.addAll(collection);
        if (addAll) {
            int size2 = delegate.size() - size;
            owner.totalSize += size2;
            if (size == 0) {
                putIntoMap();
            }
        }
        return addAll;
    }

    @Override
    public final boolean addAll(int i, Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean addAll = ((List) delegate).addAll(i, collection);
        if (addAll) {
            int size2 = delegate.size() - size;
            rootOwner.totalSize += size2;
            if (size == 0) {
                putIntoMap();
            }
        }
        return addAll;
    }

    @Override
    public final void clear() {
        int size = size();
        if (size == 0) {
            return;
        }
        delegate.clear();
        // The whole prior size is subtracted before the key is dropped from the map.
        owner.totalSize -= size;
        removeFromMapIfEmpty();
    }

    @Override
    public final boolean contains(Object obj) {
        refreshIfEmpty();
        return delegate.contains(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        refreshIfEmpty();
        return delegate.containsAll(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        refreshIfEmpty();
        return delegate.equals(obj);
    }

    @Override
    public final Object get(int i) {
        refreshIfEmpty();
        return ((List) delegate).get(i);
    }

    @Override
    public final int hashCode() {
        refreshIfEmpty();
        return delegate.hashCode();
    }

    @Override
    public final int indexOf(Object obj) {
        refreshIfEmpty();
        return ((List) delegate).indexOf(obj);
    }

    @Override
    public final Iterator iterator() {
        refreshIfEmpty();
        return new WrappedIterator(this);
    }

    @Override
    public final int lastIndexOf(Object obj) {
        refreshIfEmpty();
        return ((List) delegate).lastIndexOf(obj);
    }

    @Override
    public final ListIterator listIterator() {
        refreshIfEmpty();
        return new WrappedListIterator(this);
    }

    @Override
    public final ListIterator listIterator(int i) {
        refreshIfEmpty();
        return new WrappedListIterator(this, i);
    }

    @Override
    public final boolean remove(Object obj) {
        refreshIfEmpty();
        boolean remove = delegate.remove(obj);
        if (remove) {
            owner.totalSize--;
            removeFromMapIfEmpty();
        }
        return remove;
    }

    @Override
    public final Object remove(int i) {
        refreshIfEmpty();
        Object remove = ((List) delegate).remove(i);
        rootOwner.totalSize--;
        removeFromMapIfEmpty();
        return remove;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        if (collection.isEmpty()) {
            return false;
        }
        int size = size();
        boolean removeAll = delegate.removeAll(collection);
        if (removeAll) {
            // The difference is negative here, so adding it lowers totalSize.
            int size2 = delegate.size() - size;
            owner.totalSize += size2;
            removeFromMapIfEmpty();
        }
        return removeAll;
    }

    @Override
    public final boolean retainAll(Collection collection) {
        // Throws NullPointerException on a null argument before anything changes.
        collection.getClass();
        int size = size();
        boolean retainAll = delegate.retainAll(collection);
        if (retainAll) {
            int size2 = delegate.size() - size;
            owner.totalSize += size2;
            removeFromMapIfEmpty();
        }
        return retainAll;
    }

    @Override
    public final Object set(int i, Object obj) {
        refreshIfEmpty();
        // Replacing an element does not change any size, so totalSize is left alone.
        return ((List) delegate).set(i, obj);
    }

    @Override
    public final int size() {
        refreshIfEmpty();
        return delegate.size();
    }

    @Override
    public final List subList(int i, int i2) {
        refreshIfEmpty();
        List subList = ((List) delegate).subList(i, i2);
        // The parent is always a root, so sublists of sublists link directly to the same root. The
        // RandomAccess marker of the returned view is preserved.
        MapBackedList root = parent;
        if (root == null) {
            root = this;
        }
        return subList instanceof RandomAccess ? new RandomAccessMapBackedList(rootOwner, key, subList, root) : new MapBackedList(rootOwner, key, subList, root);
    }

    @Override
    public final String toString() {
        refreshIfEmpty();
        return delegate.toString();
    }
}
