package unnamed;

/**
 * Type of the video frame processor that BundleCodecHandler.get builds by reflection.
 */
public interface FrameProcessor {
}
