package unnamed;

/**
 * A span with no data that only marks a range; span type 3 in a cue's Bundle.
 */
public final class CueMarkerSpan {
}
