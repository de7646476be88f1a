package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class WeightedLayoutParams extends ViewGroup.MarginLayoutParams {
    public int index;
    public float weight;

    /**
     * Width comes from the argument and height is WRAP_CONTENT. Index starts at -1 and weight
     * at 0 until set.
     */
    public WeightedLayoutParams(int i) {
        super(i, WRAP_CONTENT);
        this.index = -1;
        this.weight = 0.0F;
    }

    public WeightedLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public WeightedLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
