package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A multimap's storage: each key maps to the collection of its values, and totalSize counts the
 * values of all keys. MapBackedList views keep both in step.
 */
public final class MultimapStore {
    public final Map map = new HashMap();
    public int totalSize;
}
