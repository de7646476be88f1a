package unnamed;

import android.util.Log;

public final class Logger {
    private Logger() {
    }

    /** Logs a warning under the app's tag. */
    public static void log(String message) {
        Log.w("DorriTra", message);
    }
}
