/*
 * Robolectric tests of device calls answered through DartRunner.call: total memory in MiB, a
 * 14-key device info map, and whether battery optimization applies. They also cover the requests
 * that open the battery exemption settings or a URL as new-task activities.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DeviceCallsTest {
    Application app = RuntimeEnvironment.getApplication();

    Object value(String method, Map args) {
        return DartRunner.call(method, args).get("value");
    }

    @Test
    public void totalMemoryInWholeMebibytes() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 3_900_000_000L;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
        // 3,900,000,000 / 1,048,576 = 3719.3, and the answer keeps only the whole part.
        assertEquals(3719, value("totalMemMb", null));
    }

    @Test
    public void deviceInfoReportsTheManifestAndScreen() {
        Map info = (Map) value("deviceInfo", null);
        assertEquals(14, info.size());
        // The test expects an empty device_id along with the manifest's version name, version code
        // and package.
        assertEquals(Arrays.asList("", "1.0.0", 1L, "com.dorritra.app"),
                Arrays.asList(info.get("device_id"), info.get("app_version"), info.get("version_code"), info.get("app_package")));
        assertEquals(app.getResources().getDisplayMetrics().widthPixels, info.get("screen_width"));
    }

    @Test
    public void batteryOptimizedUnlessExempt() {
        // Without an exemption the app counts as battery-optimized; the shadowed PowerManager then
        // grants one.
        assertEquals(true, value("batteryOptimized", null));
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        assertEquals(false, value("batteryOptimized", null));
    }

    @Test
    public void exemptionAndUrlStartSystemActivities() {
        // The settings request names this package as a package: URI. It carries the new-task flag
        // because it is started from the application context.
        assertEquals(true, value("requestBatteryExemption", Collections.emptyMap()));
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", settings.getAction());
        assertEquals("package:com.dorritra.app", settings.getDataString());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, settings.getFlags());
        assertEquals(true, value("openUrl", Collections.singletonMap("url", "https://example.org/a")));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Arrays.asList(Intent.ACTION_VIEW, "https://example.org/a", Intent.FLAG_ACTIVITY_NEW_TASK),
                Arrays.asList(view.getAction(), view.getDataString(), view.getFlags()));
        // openUrl without a url answers false and starts nothing.
        assertEquals(false, value("openUrl", Collections.emptyMap()));
    }
}
