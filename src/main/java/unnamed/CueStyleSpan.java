package unnamed;

/**
 * A styling span (style, weight, colour); span type 2 in a cue's Bundle.
 */
public final class CueStyleSpan {
    public static final String STYLE_KEY = "style";
    public static final String WEIGHT_KEY = "weight";
    public static final String COLOR_KEY = "color";

    public final int style;
    public final int weight;
    public final int color;

    public CueStyleSpan(int style, int weight, int color) {
        this.style = style;
        this.weight = weight;
        this.color = color;
    }
}
