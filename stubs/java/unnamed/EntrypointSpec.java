package unnamed;

/** Stand-in for the Flutter engine's Dart entrypoint: a bundle path and a function name. */
public class EntrypointSpec {
    public final String bundlePath;
    public final String function;

    public EntrypointSpec(String bundlePath, String function) {
        this.bundlePath = bundlePath;
        this.function = function;
    }

    @Override
    public String toString() {
        return "DartEntrypoint( bundle path: " + bundlePath + ", function: " + function + " )";
    }
}
