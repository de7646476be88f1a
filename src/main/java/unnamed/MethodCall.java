package unnamed;

import java.util.regex.Matcher;

/**
 * One class in several roles: the process-wide holder of the engine's bundle loader (instance()),
 * a regex match result (Matcher and input, groups read through MatchGroups), and ItemRegistry's
 * per-entry source listener.
 */
public final class MethodCall {
    private static final MethodCall INSTANCE = new MethodCall();

    public Object loader;
    public Matcher matcher;
    public CharSequence input;
    public Object groupValues;
    public ItemRegistry registry;
    public SourceEntry entry;
    public int kind;
    public boolean flag;

    private MethodCall() {
    }

    public MethodCall(Matcher matcher, CharSequence input) {
        this.matcher = matcher;
        this.input = input;
    }

    public MethodCall(ItemRegistry registry, SourceEntry entry, int kind, boolean flag) {
        this.registry = registry;
        this.entry = entry;
        this.kind = kind;
        this.flag = flag;
    }

    public static MethodCall instance() {
        return INSTANCE;
    }
}
