package unnamed;

import android.graphics.Bitmap;
import android.text.Layout;

/**
 * One subtitle cue: text (possibly spanned), alignments, an optional bitmap and layout numbers.
 * Unset floats hold -Float.MAX_VALUE and unset ints Integer.MIN_VALUE. BundleCodecHandler kind 10
 * writes a cue into a Bundle under the keys below and kind 9 reads it back.
 */
public final class SubtitleCue {
    public static final String TEXT_KEY = "text";
    public static final String SPANS_KEY = "spans";
    public static final String ALIGNMENT_KEY = "alignment";
    public static final String SECOND_ALIGNMENT_KEY = "secondAlignment";
    /** A parcelled Bitmap; read by the decoder, never written by the encoder. */
    public static final String BITMAP_KEY = "bitmap";
    /** The bitmap as PNG bytes. */
    public static final String BITMAP_BYTES_KEY = "bitmapBytes";
    public static final String LINE_KEY = "line";
    public static final String LINE_TYPE_KEY = "lineType";
    public static final String POSITION_KEY = "position";
    public static final String SIZE_KEY = "size";
    public static final String SIZE_TYPE_KEY = "sizeType";
    public static final String PAIR_KEY = "pair";
    public static final String PAIR_TYPE_KEY = "pairType";
    public static final String PADDING_KEY = "padding";
    public static final String OUTLINE_KEY = "outline";
    public static final String FLAG_KEY = "flag";
    public static final String COLOR_KEY = "color";
    public static final String EXTRA_KEY = "extra";
    public static final String EXTRA_FLOAT_KEY = "extraFloat";

    public final CharSequence text;
    public final Layout.Alignment alignment;
    public final Layout.Alignment secondAlignment;
    public final Bitmap bitmap;
    public final float line;
    public final int lineType;
    public final int position;
    public final float size;
    public final int sizeType;
    public final int pairType;
    public final float pair;
    public final float padding;
    public final float outline;
    public final boolean flag;
    public final int color;
    public final int extra;
    public final float extraFloat;

    public SubtitleCue(CharSequence text, Layout.Alignment alignment, Layout.Alignment secondAlignment, Bitmap bitmap,
                       float line, int lineType, int position, float size, int sizeType, int pairType, float pair,
                       float padding, float outline, boolean flag, int color, int extra, float extraFloat) {
        this.text = text;
        this.alignment = alignment;
        this.secondAlignment = secondAlignment;
        this.bitmap = bitmap;
        this.line = line;
        this.lineType = lineType;
        this.position = position;
        this.size = size;
        this.sizeType = sizeType;
        this.pairType = pairType;
        this.pair = pair;
        this.padding = padding;
        this.outline = outline;
        this.flag = flag;
        this.color = color;
        this.extra = extra;
        this.extraFloat = extraFloat;
    }
}
