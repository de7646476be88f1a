package unnamed;

/** An install failure the channel reports with its own error code ("busy", "cancelled", ...). */
public class InstallException extends Exception {
    public final String code;

    public InstallException(String code, String message) {
        super(message);
        this.code = code;
    }
}
