/*
 * Adapts an iterator over Map entries so that it yields each entry's value.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class ValuesIterator extends TransformingIterator {
    @Override
    public final Object extract(Object obj) {
        return ((Map.Entry) obj).getValue();
    }

    public ValuesIterator(Iterator it) {
        super(it);
    }
}
