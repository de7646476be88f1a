package unnamed;

/**
 * "installPack": installs one named model set on a TaskRunner thread and answers its directory
 * (null for an unknown pack) on the main thread, as InstallTask answers.
 */
public final class InstallPackTask implements Runnable {
    public final String pack;
    public final ChannelCall call;
    public final ChannelResult result;

    public InstallPackTask(String pack, ChannelCall call, ChannelResult result) {
        this.pack = pack;
        this.call = call;
        this.result = result;
    }

    @Override
    public final void run() {
        InstallTask.answer(result, () -> ModelInstaller.installModel(AppBridge.context, pack, InstallTask.region(call),
                InstallTask.allowMetered(call), new ModelProgressCallback(pack)));
    }
}
