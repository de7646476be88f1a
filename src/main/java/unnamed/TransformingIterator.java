package unnamed;

import java.util.Iterator;

/**
 * Iterates another iterator, returning extract(item) for each item; remove goes to the backing
 * iterator.
 */
public abstract class TransformingIterator implements Iterator {
    public final Iterator backing;

    public TransformingIterator(Iterator backing) {
        this.backing = backing;
    }

    public abstract Object extract(Object obj);

    @Override
    public final boolean hasNext() {
        return backing.hasNext();
    }

    @Override
    public final Object next() {
        return extract(backing.next());
    }

    @Override
    public final void remove() {
        backing.remove();
    }
}
