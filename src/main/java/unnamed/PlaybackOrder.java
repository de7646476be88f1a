package unnamed;

/**
 * The order entries play in; ItemRegistry keeps the latest one and passes it to CombinedTimeline.
 */
public class PlaybackOrder {
    public PlaybackOrder() {
    }
}
