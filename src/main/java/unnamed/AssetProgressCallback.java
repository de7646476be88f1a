package unnamed;

/** Sends the base models' install progress to Dart as "modelProgress" events. */
public final class AssetProgressCallback implements ProgressCallback {
    @Override
    public void onProgress(double fraction, long done, long total, String stage) {
        AppBridge.sendEvent(MapUtil.mapOf(
                new Entry("type", "modelProgress"),
                new Entry("fraction", Double.valueOf(fraction)),
                new Entry("done", Long.valueOf(done)),
                new Entry("total", Long.valueOf(total)),
                new Entry("stage", stage)));
    }
}
