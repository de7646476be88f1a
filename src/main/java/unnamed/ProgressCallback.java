package unnamed;

/** Receives install progress: fraction of total, bytes done and total, and the stage name. */
public interface ProgressCallback {
    void onProgress(double fraction, long done, long total, String stage);
}
