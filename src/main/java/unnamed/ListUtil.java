package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class ListUtil {
    private ListUtil() {
    }

    /** A new list: the elements of a, then those of b. */
    public static List plus(List a, List b) {
        ArrayList out = new ArrayList(a.size() + b.size());
        out.addAll(a);
        out.addAll(b);
        return out;
    }
}
