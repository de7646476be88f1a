package unnamed;

/**
 * A span carrying a text and a number; span type 1 in a cue's Bundle.
 */
public final class AnnotationSpan {
    public static final String TEXT_KEY = "text";
    public static final String VALUE_KEY = "value";

    public final String text;
    public final int value;

    public AnnotationSpan(String text, int value) {
        this.text = text;
        this.value = value;
    }
}
