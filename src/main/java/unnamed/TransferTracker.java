package unnamed;

/** Reports download progress of one file, throttled to 512 KiB buckets by reportProgress. */
public final class TransferTracker {
    public final ProgressTracker doneOffset;
    public final ModelFile file;
    public final ProgressTracker throttle;
    public final ProgressCallback progress;
    public final long total;

    public TransferTracker(ProgressTracker doneOffset, ModelFile file, ProgressTracker throttle, ProgressCallback progress, long total) {
        this.doneOffset = doneOffset;
        this.file = file;
        this.throttle = throttle;
        this.progress = progress;
        this.total = total;
    }

    /** onWire: bytes of this file received so far, the resumed offset included. */
    public void onBytes(long onWire) {
        ModelInstaller.reportProgress(throttle, progress, total, doneOffset.value + onWire, "download", false);
    }
}
