package unnamed;

import java.io.Closeable;

public final class Closeables {
    private Closeables() {
    }

    /**
     * Closes c after cause was thrown while using it; a failure to close is added to cause as
     * suppressed, so cause stays the error the caller rethrows.
     */
    public static void closeQuietly(Closeable c, Throwable cause) {
        try {
            c.close();
        } catch (Throwable closeError) {
            cause.addSuppressed(closeError);
        }
    }
}
