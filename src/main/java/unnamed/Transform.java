package unnamed;

/**
 * Turns one object into another.
 */
public interface Transform {
    Object apply(Object obj);
}
