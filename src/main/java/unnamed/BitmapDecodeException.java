package unnamed;

import java.io.IOException;

/**
 * BitmapFactory could not decode the bytes (it returned null).
 */
public final class BitmapDecodeException extends IOException {
    public BitmapDecodeException(String message) {
        super(message);
    }
}
