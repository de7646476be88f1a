package unnamed;

import android.util.Log;

public final class Diagnostics {
    private Diagnostics() {
    }

    /** Logs an install request for a model set the installer does not know. */
    public static void unknownModel(String name) {
        Log.w("ModelInstaller", "unknown model " + name);
    }
}
