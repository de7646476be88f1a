package unnamed;

import android.os.Bundle;
import android.text.Spanned;

/**
 * Keys of one span's Bundle inside a cue's Bundle, and the helper that writes it.
 */
public final class BundleKeys {
    public static final String START_KEY = "start";
    public static final String END_KEY = "end";
    public static final String FLAGS_KEY = "flags";
    public static final String TYPE_KEY = "type";
    public static final String DATA_KEY = "data";

    private BundleKeys() {
    }

    /**
     * The span's start, end and flags in the text, its type code and, when not null, its data.
     */
    public static Bundle spanToBundle(Spanned spanned, Object span, int type, Bundle data) {
        Bundle bundle = new Bundle();
        bundle.putInt(START_KEY, spanned.getSpanStart(span));
        bundle.putInt(END_KEY, spanned.getSpanEnd(span));
        bundle.putInt(FLAGS_KEY, spanned.getSpanFlags(span));
        bundle.putInt(TYPE_KEY, type);
        if (data != null) {
            bundle.putBundle(DATA_KEY, data);
        }
        return bundle;
    }
}
