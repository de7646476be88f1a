/*
 * Each installPack call gets its own instance, built by InstallPackTask; every onProgress becomes
 * an ordered map posted through AppBridge.sendEvent, which drops it while no Dart listener is
 * attached.
 */
package unnamed;

/** Sends one pack's install progress to Dart as "packProgress" events. */
public final class ModelProgressCallback implements ProgressCallback {
    /**
     * Copied into every event; the base models' modelProgress events carry no pack name.
     */
    public final String pack;

    public ModelProgressCallback(String pack) {
        this.pack = pack;
    }

    @Override
    public void onProgress(double fraction, long done, long total, String stage) {
        AppBridge.sendEvent(MapUtil.mapOf(
                new Entry("type", "packProgress"),
                new Entry("pack", pack),
                new Entry("fraction", Double.valueOf(fraction)),
                new Entry("done", Long.valueOf(done)),
                new Entry("total", Long.valueOf(total)),
                new Entry("stage", stage)));
    }
}
