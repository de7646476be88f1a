package unnamed;

/**
 * Receives each sample FrameScanner finds: its time, flags (1 for a keyframe), size, offset and
 * crypto data.
 */
public interface SampleSink {
    void onSample(long timestamp, int flags, int size, int offset, Object cryptoData);
}
