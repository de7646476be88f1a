package unnamed;

/** Tracks frame boundaries in a video stream and reports each completed frame to a {@link SampleSink}. */
public final class FrameScanner {

  public final SampleSink output;
  public boolean started;
  public boolean searchingSync;
  public boolean keyframe;
  public int lastNalType;
  public int pendingBytes;
  public long lastTimestamp;
  public long baseTimestamp;

  public FrameScanner(SampleSink output) {
    this.output = output;
  }

  public final void scanSync(byte[] data, int start, int end) {
    if (searchingSync) {
      // The header byte is one past where the search began; pendingBytes holds bytes already
      // passed in earlier chunks, so it is subtracted to find it here.
      int offset = start + 1 - pendingBytes;
      if (offset < end) {
        // The top two bits of the header byte give the coding type; 0 marks a keyframe.
        keyframe = ((data[offset] & 0xC0) >> 6) == 0;
        searchingSync = false;
        return;
      }
      pendingBytes += end - start;
    }
  }

  public final void onFrameEnd(int frameSize, long timestamp, boolean frameEnd) {
    // baseTimestamp must be set to something other than Long.MIN_VALUE + 1 before any frame end is
    // reported.
    Assertions.checkArgument(baseTimestamp != -9223372036854775807L);
    if (lastNalType == 182 && frameEnd && started) {
      output.onSample(baseTimestamp, keyframe ? 1 : 0, (int) (timestamp - lastTimestamp), frameSize, null);
    }
    if (lastNalType != 179) {
      lastTimestamp = timestamp;
    }
  }
}
