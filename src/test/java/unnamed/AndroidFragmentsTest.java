/*
 * Robolectric tests of two small Android helpers. One is a dead-key combiner that merges a pending
 * combining accent only with a letter that has an accented form. The other is a weighted
 * layout-params type whose constructors set default or copied dimensions.
 */
package unnamed;

import static org.junit.Assert.*;

import android.view.KeyCharacterMap;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidFragmentsTest {
    /**
     * OR-ing the COMBINING_ACCENT flag into the acute accent gives the dead-key form that key
     * events report for it.
     */
    static final int DEAD_ACUTE = KeyCharacterMap.COMBINING_ACCENT | '\u00b4';

    @Test
    public void deadKeyCombinesWithNextLetterOnly() {
        DeadKeyCombiner combiner = new DeadKeyCombiner();
        assertNull(combiner.combine(DEAD_ACUTE));
        assertEquals('\u00e9', (char) combiner.combine('e'));
        // The pending accent is consumed by 'q', which has no accented form, so the 'e' after it
        // comes back plain.
        combiner.combine(DEAD_ACUTE);
        assertEquals('q', (char) combiner.combine('q'));
        assertEquals('e', (char) combiner.combine('e'));
    }

    @Test
    public void layoutParamsDefaultsAndCopy() {
        WeightedLayoutParams params = new WeightedLayoutParams(40);
        assertEquals(40, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(-1, params.index);
        assertEquals(0f, params.weight, 0f);
        WeightedLayoutParams copy = new WeightedLayoutParams(new ViewGroup.LayoutParams(30, 20));
        assertEquals(30, copy.width);
        assertEquals(20, copy.height);
    }
}
