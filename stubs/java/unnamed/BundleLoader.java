package unnamed;

/** Stand-in for the Flutter engine's bundle loader: whether it is initialised and where the assets lie. */
public class BundleLoader {
    public boolean initialized;
    public final AppInfo appInfo = new AppInfo();

    public static class AppInfo {
        public Object assetsPath;
    }
}
