package unnamed;

import android.content.res.AssetManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Flutter engine's Dart executor. There is no Dart VM: the native bridge only
 * records which entrypoints it was asked to run; the Dart side is the runner in stubs/run.
 */
public class ScriptExecutor {
    public final Messenger messenger = new Messenger();
    public boolean running;
    public final NativeBridge nativeBridge = new NativeBridge();
    public final AssetManager assetManager;
    public final long engineHandle = 1L;

    public ScriptExecutor(AssetManager assetManager) {
        this.assetManager = assetManager;
    }

    /** Stand-in for the engine's native side. */
    public static class NativeBridge {
        public final List<String> entrypointsRun = new ArrayList<>();

        public void runBundleAndSnapshotFromLibrary(String bundle, String entrypoint, String library, AssetManager assets, List args, long handle) {
            entrypointsRun.add(entrypoint);
        }
    }
}
