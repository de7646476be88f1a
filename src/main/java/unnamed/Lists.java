package unnamed;

import java.util.Arrays;
import java.util.List;

public final class Lists {
    private Lists() {
    }

    /** A fixed-size list over the array's elements. */
    public static List of(Object[] items) {
        return Arrays.asList(items);
    }
}
