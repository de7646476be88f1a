package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import kotlin.UninitializedPropertyAccessException;

/**
 * Bitmap decoding plus small shared helpers.
 */
public final class BitmapDecoder {
    private BitmapDecoder() {
    }

    /** Decodes the first length bytes; bytes BitmapFactory cannot read throw BitmapDecodeException. */
    public static Bitmap decode(byte[] data, int length) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, length);
        if (bitmap == null) {
            throw new BitmapDecodeException("BitmapFactory.decodeByteArray returned null");
        }
        return bitmap;
    }

    /** Null-safe equality. */
    public static boolean areEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Always throws: the named late-initialised property was read before it was set. */
    public static void throwUninitialized(String name) {
        throw new UninitializedPropertyAccessException("lateinit property " + name + " has not been initialized");
    }

    public static List singletonList(Object element) {
        return Collections.singletonList(element);
    }
}
