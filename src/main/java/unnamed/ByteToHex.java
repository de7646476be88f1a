package unnamed;

/** Turns a byte into two lowercase hex digits (kind 4). */
public final class ByteToHex {
    public final int kind;

    public ByteToHex(int kind) {
        this.kind = kind;
    }

    public String invoke(byte b) {
        return String.format("%02x", b & 0xff);
    }
}
