package unnamed;

import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

/**
 * Iterator of a MapBackedList. Removing lowers the store's totalSize and drops the key from the
 * map when the list empties. It throws ConcurrentModificationException once the list's delegate
 * is no longer the one it started on.
 */
public class WrappedIterator implements Iterator {
    public final MapBackedList list;
    public final Iterator delegateIterator;
    public final Collection originalDelegate;

    public WrappedIterator(MapBackedList list) {
        this(list, list.delegate instanceof List ? ((List) list.delegate).listIterator() : list.delegate.iterator());
    }

    public WrappedIterator(MapBackedList list, Iterator delegateIterator) {
        this.list = list;
        this.originalDelegate = list.delegate;
        this.delegateIterator = delegateIterator;
    }

    public final void validateIterator() {
        list.refreshIfEmpty();
        if (list.delegate != originalDelegate) {
            throw new ConcurrentModificationException();
        }
    }

    @Override
    public final boolean hasNext() {
        validateIterator();
        return delegateIterator.hasNext();
    }

    @Override
    public final Object next() {
        validateIterator();
        return delegateIterator.next();
    }

    @Override
    public final void remove() {
        delegateIterator.remove();
        list.rootOwner.totalSize--;
        list.removeFromMapIfEmpty();
    }
}
