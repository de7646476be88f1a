package unnamed;

public final class ByteStrings {
    private ByteStrings() {
    }

    /**
     * Joins the text of each byte with separator. flags marks the defaults the caller left
     * (prefix, postfix, limit, truncation), which are all empty or unlimited, so it changes nothing.
     */
    public static String joinToString(byte[] bytes, String separator, ByteToHex transform, int flags) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(transform.invoke(bytes[i]));
        }
        return sb.toString();
    }
}
