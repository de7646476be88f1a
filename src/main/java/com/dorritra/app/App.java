/*
 * On application start, creates one engine host and stores the application context in AppBridge.
 * It then registers handlers for the "sr/native" and "sr/events" channels on the executor's
 * messenger and runs the bundle's "main" entrypoint once. Finally it caches the engine under the
 * key "main". The handlers are registered before the entrypoint runs, so they are already in place
 * when the script starts.
 */
package com.dorritra.app;

import android.app.Application;
import android.content.Context;
import android.os.Trace;
import android.util.Log;

import unnamed.AppBridge;
import unnamed.BundleCodecHandler;
import unnamed.BundleLoader;
import unnamed.Channel;
import unnamed.DispatchHandler;
import unnamed.EngineCache;
import unnamed.EngineHost;
import unnamed.EngineOptions;
import unnamed.IncomingCallHandler;
import unnamed.Messenger;
import unnamed.MethodCall;
import unnamed.ScriptExecutor;
import unnamed.TraceHelper;

public final class App extends Application {
    @Override
    public final void onCreate() {
        super.onCreate();
        EngineHost flutter = new EngineHost(this, (String[]) null, new EngineOptions());
        Context applicationContext = getApplicationContext();
        AppBridge.context = applicationContext;
        ScriptExecutor engine = flutter.executor;
        Messenger messenger = engine.messenger;
        new Channel(messenger, "sr/native", 1).setHandler(new BundleCodecHandler(5));
        Channel eventsChannel = new Channel(messenger, "sr/events", 0);
        IncomingCallHandler eventsHandler = new IncomingCallHandler(eventsChannel, new DispatchHandler(24));
        // The handler is put on the messenger directly under the channel's name, instead of
        // through setHandler as on the line above.
        eventsChannel.messenger.setMessageHandler(eventsChannel.name, eventsHandler);
        // The loader must already be initialized; otherwise creation fails with an AssertionError
        // and no entrypoint is run.
        BundleLoader entrypoints = (BundleLoader) MethodCall.instance().loader;
        if (!entrypoints.initialized) {
            throw new AssertionError("DartEntrypoints can only be created once a FlutterEngine is created.");
        }
        String bundle = (String) entrypoints.appInfo.assetsPath;
        // A second run attempt only logs a warning and skips execution, but the engine is still
        // cached below.
        if (engine.running) {
            Log.w("DartExecutor", "Attempted to run a DartExecutor that is already running.");
        } else {
            TraceHelper.beginSection("DartExecutor#executeDartEntrypoint");
            try {
                // The trace section is ended on both paths. On failure, an error from endSection
                // is attached as suppressed, so the original failure is the one rethrown.
                engine.nativeBridge.runBundleAndSnapshotFromLibrary(bundle, "main", null, engine.assetManager, null, engine.engineHandle);
                // Set only after the native call returns, so a failed run leaves the executor
                // marked as not running.
                engine.running = true;
            } catch (Throwable failure) {
                try {
                    Trace.endSection();
                } catch (Throwable suppressed) {
                    failure.addSuppressed(suppressed);
                }
                throw failure;
            }
            Trace.endSection();
        }
        // The shared cache is created lazily on first use.
        if (EngineCache.instance == null) {
            EngineCache.instance = new EngineCache(0);
        }
        EngineCache.instance.engines.put("main", flutter);
    }
}
