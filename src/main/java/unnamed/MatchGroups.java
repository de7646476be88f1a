package unnamed;

/** The groups of a MethodCall match result, read by index. */
public final class MatchGroups {
    public final MethodCall match;

    public MatchGroups(MethodCall match) {
        this.match = match;
    }

    public Object get(int index) {
        return match.matcher.group(index);
    }
}
