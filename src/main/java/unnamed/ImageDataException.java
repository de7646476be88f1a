package unnamed;

/**
 * Image bytes could not be turned into a Bitmap.
 */
public final class ImageDataException extends Exception {
    public ImageDataException(String message, Throwable cause) {
        super(message, cause);
    }

    public ImageDataException(Throwable cause) {
        super(cause);
    }
}
