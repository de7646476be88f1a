package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapUtil {
    private MapUtil() {
    }

    /** An insertion-ordered map of the entries; a later duplicate key replaces the value. */
    public static Map mapOf(Entry... entries) {
        LinkedHashMap map = new LinkedHashMap(mapCapacity(entries.length));
        for (Entry e : entries) map.put(e.first, e.second);
        return map;
    }

    /** A hash map capacity that holds expectedSize entries at load factor 0.75 without growing. */
    public static int mapCapacity(int expectedSize) {
        if (expectedSize < 3) return expectedSize + 1;
        if (expectedSize < (1 << 30)) return (int) (expectedSize / 0.75f + 1.0f);
        return Integer.MAX_VALUE;
    }
}
