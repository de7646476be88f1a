package unnamed;

/**
 * Carries one value, fixed at construction.
 */
public final class Payload {
    public final Object value;

    public Payload(Object value) {
        this.value = value;
    }
}
