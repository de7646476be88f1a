package unnamed;

/**
 * Carries one timestamp; -9223372036854775807 means "no timestamp".
 */
public final class TimestampHolder {
    public final long timestamp;

    public TimestampHolder(long timestamp) {
        this.timestamp = timestamp;
    }
}
