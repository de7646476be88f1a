package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter engine's engine cache: engines by id, process-wide. */
public class EngineCache {
    public static EngineCache instance;
    public final Map engines = new HashMap();

    public EngineCache(int kind) {
    }
}
