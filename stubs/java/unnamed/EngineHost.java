package unnamed;

import android.content.Context;

/**
 * Stand-in for the Flutter engine's embedding (the engine itself is not rebuilt): holds the Dart
 * executor and, as the real engine does before the app reads it, initialises the bundle loader.
 */
public class EngineHost {
    public final ScriptExecutor executor;

    public EngineHost(Context context, String[] args, EngineOptions options) {
        BundleLoader loader = new BundleLoader();
        loader.appInfo.assetsPath = "flutter_assets";
        loader.initialized = true;
        MethodCall.instance().loader = loader;
        executor = new ScriptExecutor(context.getAssets());
    }
}
