package unnamed;

import android.os.Build;

/**
 * Facts about the device the code runs on.
 */
public final class DeviceInfo {
    public static final int sdkInt = Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
