/*
 * Unit tests of collection views. MapBackedList, its iterators and its sublists must keep
 * MultimapStore's totalSize and the key's map entry in step with the list. KeySetView must write
 * removals through to IndexedArrayMap and follow the Set contract. ValuesIterator must yield entry
 * values and remove whole entries.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.*;
import org.junit.Test;

public class CollectionViewsTest {
    MultimapStore store = new MultimapStore();
    MapBackedList list = new MapBackedList(store, "k", new ArrayList(), null);

    /**
     * A key is in the map exactly when its list is non-empty, so a total of 0 must also mean the
     * key is absent.
     */
    void assertStore(int total) {
        assertEquals(total, store.totalSize);
        assertEquals(total > 0, store.map.containsKey("k"));
    }

    @Test
    public void mapBackedListKeepsStoreInStep() {
        list.add("a");
        assertStore(1);
        list.addAll(Arrays.asList("b", "c", "d", "e"));
        list.remove("a");
        list.removeAll(Arrays.asList("b"));
        // Five were added, then a and b were removed, leaving 3.
        assertStore(3);
        list.retainAll(Arrays.asList("c", "d"));
        assertStore(2);
        list.clear();
        assertStore(0);
    }

    @Test
    public void iteratorsAndSublistsKeepStoreInStep() {
        list.listIterator().add("a");
        assertStore(1);
        Iterator it = list.iterator();
        it.next();
        it.remove();
        assertStore(0);
        list.addAll(Arrays.asList("a", "b", "c"));
        List sub = list.subList(0, 2);
        assertTrue(sub instanceof RandomAccessMapBackedList);
        sub.add("x");
        // Adding through the sublist counts in the store's total: a, b and c plus x.
        assertStore(4);
        sub.clear();
        // The sublist spans a, b and the appended x, so clearing it leaves only c in the root
        // list.
        assertEquals(Arrays.asList("c"), store.map.get("k"));
        ListIterator li = list.listIterator(1);
        // listIterator(1) starts after c, so previous returns c, and remove empties the list and
        // drops the key.
        li.previous();
        li.remove();
        assertStore(0);
    }

    @Test(expected = ConcurrentModificationException.class)
    public void sublistOfReplacedRootThrows() {
        List sub = list.subList(0, 0);
        // Once the map holds a different list for the key, the test expects the sublist to throw
        // on its next use.
        store.map.put("k", new ArrayList(Arrays.asList("z")));
        sub.size();
    }

    IndexedArrayMap map = new IndexedArrayMap();
    KeySetView keys = new KeySetView(map);

    void fill(Object... k) {
        for (Object key : k) map.put(key, "v" + key);
    }

    @Test
    public void keySetWritesThroughToMap() {
        fill("a", "b", "c", "d", null);
        assertTrue(keys.contains(null));
        assertTrue(keys.remove("a"));
        assertFalse(keys.remove("a"));
        assertTrue(keys.removeAll(Arrays.asList("b", "x")));
        assertTrue(keys.retainAll(Arrays.asList("c", null)));
        // The keys come back in insertion order, with null included.
        assertEquals(Arrays.asList("c", null), Arrays.asList(keys.toArray()));
        Iterator it = keys.iterator();
        it.next();
        it.remove();
        // After c is removed through the iterator, null is the next key.
        assertNull(it.next());
        assertFalse(map.containsKey("c"));
        keys.clear();
        assertTrue(map.isEmpty());
        try {
            keys.add("e");
            fail();
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void keySetFollowsSetContract() {
        fill("a", "b", null);
        Set same = new HashSet(Arrays.asList(null, "b", "a"));
        assertTrue(keys.equals(same) && same.equals(keys));
        assertEquals(same.hashCode(), keys.hashCode());
        assertNotEquals(keys, new HashSet(Arrays.asList("a", "b", "c")));
        String[] small = (String[]) keys.toArray(new String[0]);
        assertArrayEquals(new String[] {"a", "b", null}, small);
        String[] big = {"1", "2", "3", "4", "5"};
        // An array with room is filled from the start, and the slot after the last key is set to
        // null; later slots keep their values.
        keys.toArray(big);
        assertArrayEquals(new String[] {"a", "b", null, null, "5"}, big);
    }

    @Test
    public void valuesIteratorYieldsValuesAndRemovesEntries() {
        Map m = new LinkedHashMap(Map.of("a", 1));
        m.put("b", 2);
        Iterator it = new ValuesIterator(m.entrySet().iterator());
        assertEquals(1, it.next());
        it.remove();
        assertEquals(2, it.next());
        assertEquals(Map.of("b", 2), m);
    }
}
