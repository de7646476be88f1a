package unnamed;

/**
 * Marker type for listeners handed to BundleCodecHandler.accept.
 */
public interface StateListener {
}
