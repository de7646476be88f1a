package unnamed;

public final class Numbers {
    private Numbers() {
    }

    /** The decimal value of s, or null when s is not a decimal long. */
    public static Long parseLong(String s) {
        try {
            return Long.valueOf(Long.parseLong(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
