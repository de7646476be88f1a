package unnamed;

import java.util.Map;

/** Stand-in for the Flutter engine's method call: the method name and its map of arguments. */
public class ChannelCall {
    public final Object method;
    public final Object arguments;

    public ChannelCall(Object method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    public Object argument(String key) {
        return arguments instanceof Map ? ((Map) arguments).get(key) : null;
    }
}
