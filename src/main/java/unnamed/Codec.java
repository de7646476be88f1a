package unnamed;

/**
 * Marker for classes that convert values to and from another form; it has no members.
 */
public interface Codec {
}
