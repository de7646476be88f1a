package unnamed;

import java.io.File;

/** Reports that an install is waiting for a network, at the bytes already on disk. */
public final class NetworkWaitReporter {
    public final ProgressTracker doneOffset;
    public final File part;
    public final ProgressTracker throttle;
    public final ProgressCallback progress;
    public final long total;

    public NetworkWaitReporter(ProgressTracker doneOffset, File part, ProgressTracker throttle, ProgressCallback progress, long total) {
        this.doneOffset = doneOffset;
        this.part = part;
        this.throttle = throttle;
        this.progress = progress;
        this.total = total;
    }

    public void onWaiting() {
        ModelInstaller.reportProgress(throttle, progress, total, doneOffset.value + part.length(), "waiting", true);
    }
}
