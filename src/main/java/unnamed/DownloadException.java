package unnamed;

/** A download failure not worth retrying on the same mirror; the installer moves to the next. */
public class DownloadException extends Exception {
    public DownloadException(String message) {
        super(message);
    }
}
