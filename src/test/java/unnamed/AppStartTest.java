/*
 * Robolectric tests of app start. The cached engine named "main" must have run its main entrypoint
 * exactly once and be running, and channel calls must answer both known and unknown methods.
 * MainActivity must be held in AppBridge.activityRef only while it is alive.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dorritra.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appRunsMainOnceCachesEngineAndAnswersCalls() {
        EngineHost engine = (EngineHost) EngineCache.instance.engines.get("main");
        assertEquals(Collections.singletonList("main"), engine.executor.nativeBridge.entrypointsRun);
        assertTrue(engine.executor.running);
        assertEquals(true, DartRunner.call("captureSupported", null).get("value"));
        // An unknown method gets a notImplemented answer rather than an error code.
        assertEquals(true, DartRunner.call("noSuchMethod", null).get("notImplemented"));
    }

    @Test
    public void mainActivityIsRegisteredWhileAlive() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(controller.get(), AppBridge.activityRef.get());
        controller.destroy();
        // Destroying the activity clears the reference field itself, not just what it points to.
        assertNull(AppBridge.activityRef);
    }
}
