/*
 * Drives a system-audio capture through the start call, with the projection manager and the
 * capture record builder shadowed by Phone. Without a foreground activity, start is refused. A
 * refused consent answers denied, and a granted one starts RecordingService with the capture
 * action and records until the projection is stopped. The holder returned by DartRunner.send stays
 * empty until consent settles the call.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dorritra.app.MainActivity;
import com.dorritra.app.RecordingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Phone.ProjectionManager.class, Phone.CaptureRecordBuilder.class})
public class CaptureTest {
    Application app = RuntimeEnvironment.getApplication();
    Map args = new HashMap();

    @Before
    public void setUp() throws Exception {
        DartRunner.registerCodecs();
        Phone.setUp();
        // Static state from earlier tests is cleared so a leftover activity, pending capture or
        // service cannot answer for this test.
        AppBridge.activityRef = null;
        AppBridge.pendingCapture = null;
        DartRunner.service = null;
        args.put("dir", new File(app.getFilesDir(), "rec").getPath());
        args.put("mode", "system");
    }

    /** Starts a system-audio capture with MainActivity in front; the call waits for consent. */
    Object[] startWithActivity() {
        DartRunner.activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Unlike call, send returns at once with a holder that is filled when the answer arrives.
        Object[] answer = DartRunner.send("start", args);
        DartRunner.idle(20);
        assertNull(answer[0]);
        assertNotNull(AppBridge.pendingCapture);
        return answer;
    }

    @Test
    public void withoutActivityStartAsksForForeground() {
        Map answer = DartRunner.call("start", args);
        assertEquals("start 请在前台开始录音", answer.get("code") + " " + answer.get("message"));
    }

    @Test
    public void refusalAnswersDenied() {
        Object[] answer = startWithActivity();
        DartRunner.consent(false);
        DartRunner.idle(20);
        assertEquals("denied", ((Map) answer[0]).get("code"));
        assertNull(AppBridge.pendingCapture);
    }

    @Test
    public void grantRecordsThroughTheProjectionUntilRevoked() {
        Object[] answer = startWithActivity();
        DartRunner.consent(true);
        Intent started = shadowOf(app).peekNextStartedService();
        assertEquals("capture", started.getAction());
        // -1 is Activity.RESULT_OK, the result code of a granted consent.
        assertEquals(-1, RecordingService.pendingCapture.resultCode);
        assertEquals(args.get("dir"), ((File) RecordingService.pendingCapture.primaryFile).getPath());
        DartRunner.runServices();
        DartRunner.idle(20);
        assertEquals(160, RecordingService.serviceType);
        assertEquals(Collections.singletonMap("sampleRate", 16000), ((Map) answer[0]).get("value"));
        List<Object> events = DartRunner.listen();
        // Idles 400 ms so the recording runs past the 300 ms that the final status is checked
        // against.
        DartRunner.idle(400);
        // The system revokes the projection: ProjectionStopCallback ends the recording.
        Phone.projection.stop();
        DartRunner.idle(200);
        // The last event is the status sent after the projection stopped.
        Map status = (Map) events.get(events.size() - 1);
        assertEquals(false, status.get("recording"));
        assertTrue(status.toString(), (Long) status.get("positionMs") >= 300);
        assertTrue(new File((String) args.get("dir"), "audio.m4a").length() > 0);
        // The service reference is cleared once the recording ends.
        assertNull(DartRunner.service);
    }
}
