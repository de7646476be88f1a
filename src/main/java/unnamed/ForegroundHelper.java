package unnamed;

import android.app.Notification;
import android.app.Service;

public final class ForegroundHelper {
    /** Enters the foreground with the recording notification (id 1001) and the given service type. */
    public static void startForeground(Service service, Notification notification, int type) {
        service.startForeground(1001, notification, type);
    }
}
