/*
 * Holds position, duration and peak, each starting at a sentinel.
 */
package unnamed;

public final class PlaybackPosition {

    public long positionUs = -9223372036854775807L;

    public float peakValue = -Float.MAX_VALUE;

    public long durationUs = -9223372036854775807L;
}
