package unnamed;

/**
 * What a Holder wraps.
 */
public interface Source {
}
