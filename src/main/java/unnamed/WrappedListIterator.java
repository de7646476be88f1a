package unnamed;

import java.util.List;
import java.util.ListIterator;

/**
 * List iterator of a MapBackedList. Adding raises the store's totalSize and puts the key into the
 * map when the list was empty; removing works as in WrappedIterator.
 */
public final class WrappedListIterator extends WrappedIterator implements ListIterator {
    public WrappedListIterator(MapBackedList list) {
        super(list);
    }

    public WrappedListIterator(MapBackedList list, int index) {
        super(list, ((List) list.delegate).listIterator(index));
    }

    private ListIterator delegateListIterator() {
        validateIterator();
        return (ListIterator) delegateIterator;
    }

    @Override
    public boolean hasPrevious() {
        return delegateListIterator().hasPrevious();
    }

    @Override
    public Object previous() {
        return delegateListIterator().previous();
    }

    @Override
    public int nextIndex() {
        return delegateListIterator().nextIndex();
    }

    @Override
    public int previousIndex() {
        return delegateListIterator().previousIndex();
    }

    @Override
    public void set(Object obj) {
        delegateListIterator().set(obj);
    }

    @Override
    public void add(Object obj) {
        boolean wasEmpty = list.isEmpty();
        delegateListIterator().add(obj);
        list.rootOwner.totalSize++;
        if (wasEmpty) {
            list.putIntoMap();
        }
    }
}
