/*
 * Exercises recording end to end through DartRunner's channel calls. Each recording test first
 * writes a silent 16 kHz WAV feed into the app's external files dir, calls "start" and runs the
 * service start the app asks for. It then idles, pauses, resumes, taps notification actions and
 * stops. Checks cover the channel answers, the written file, the foreground notification, the wake
 * lock and the events on "sr/events". The last test skips the channel and drives AacRecorder
 * directly to inspect its first ADTS header.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.dorritra.app.RecordingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    Application app = RuntimeEnvironment.getApplication();
    File dir = new File(app.getFilesDir(), "rec");

    @Before
    public void setUp() {
        // Passthrough AAC codecs copy input buffers to output, so the encoded bytes are the PCM
        // bytes themselves.
        DartRunner.registerCodecs();
        // The service controller is static and outlives a test; clearing it makes runServices
        // build a fresh RecordingService.
        DartRunner.service = null;
    }

    /** Puts a feed.wav of n samples at 16 kHz on the phone and starts recording from it. */
    void startWithFeed(int samples) throws Exception {
        try (FileOutputStream out = new FileOutputStream(new File(app.getExternalFilesDir(null), "feed.wav"))) {
            // Two bytes per sample, so 8000 samples give a 16000-byte data chunk, 500 ms at 16
            // kHz.
            out.write(InstallTask.wavHeader(16000, samples * 2L));
            // All-zero samples, which is silence.
            out.write(new byte[samples * 2]);
        }
        // "start" answers with the rate it read from the feed's header.
        Map answer = DartRunner.call("start", Collections.singletonMap("dir", dir.getPath()));
        assertEquals(Collections.singletonMap("sampleRate", 16000), answer.get("value"));
        // Without this the service the app started is never created, and nothing records.
        DartRunner.runServices();
    }

    long positionMs() {
        // "state" answers a map whose positionMs is a Long, hence the cast.
        return (Long) ((Map) DartRunner.call("state", null).get("value")).get("positionMs");
    }

    @Test
    public void startThenStopGivesTheFileAndItsDuration() throws Exception {
        startWithFeed(8000);
        RecordingService service = DartRunner.service.get();
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // 800 ms is longer than the 500 ms feed, so the whole feed is read before stopping.
        DartRunner.idle(800);
        Map stopped = (Map) DartRunner.call("stop", null).get("value");
        assertEquals(new File(dir, "audio.m4a").getPath(), stopped.get("path"));
        // 8000 samples / 16000 Hz = 500 ms.
        assertEquals(500L, stopped.get("durationMs"));
        // With the passthrough encoder the file length matches the 16000 PCM bytes fed in.
        assertEquals(16000, new File(dir, "audio.m4a").length());
        assertFalse(new File(dir, "audio.aac").exists());
        // Lets the looper carry out the service's own stop; idle then destroys it and clears
        // DartRunner.service.
        DartRunner.idle(50);
        assertNull(DartRunner.service);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pauseHoldsThePosition() throws Exception {
        // Subscribes before starting so no status event is missed.
        List<Object> events = DartRunner.listen();
        // 32000 samples last 2 s, longer than the 900 ms idled here, so the feed cannot run out.
        startWithFeed(32000);
        DartRunner.idle(300);
        DartRunner.call("pause", null);
        long paused = positionMs();
        DartRunner.idle(300);
        assertEquals(paused, positionMs());
        // The event list is the failure message, to show what did arrive.
        assertTrue(events.toString(), events.contains(RecorderState.statusEvent()));
        DartRunner.call("resume", null);
        DartRunner.idle(300);
        assertTrue(positionMs() > paused);
        DartRunner.call("stop", null);
    }

    @Test
    public void notificationStopAsksTheDartSideToStop() throws Exception {
        List<Object> events = DartRunner.listen();
        startWithFeed(32000);
        DartRunner.tap("pause");
        assertTrue(RecorderState.paused);
        // The notification's stop only emits a "stopRequested" event; the recording goes on until
        // the channel's "stop" below.
        DartRunner.tap("stop");
        DartRunner.idle(20);
        assertTrue(events.contains(Collections.singletonMap("type", "stopRequested")));
        DartRunner.call("stop", null);
    }

    @Test
    public void stopWhenIdleAnswersAtOnce() {
        // With no recording running, "stop" answers without waiting.
        Map stopped = (Map) DartRunner.call("stop", null).get("value");
        assertEquals(Arrays.asList(null, 0L), Arrays.asList(stopped.get("path"), stopped.get("durationMs")));
    }

    @Test
    public void adtsHeaderCarriesRateIndexAndFrameLength() throws Exception {
        DartRunner.registerCodecs();
        dir.mkdirs();
        File aac = new File(dir, "a.aac");
        AacRecorder recorder = new AacRecorder(new File(dir, "a.m4a"), aac, 16000);
        // 100 samples make 200 bytes of PCM, which the passthrough encoder turns into a 200-byte
        // frame.
        recorder.writePcm(new short[100], 100);
        recorder.drainEncoder(false);
        byte[] header = Arrays.copyOf(Files.readAllBytes(aac.toPath()), 7);
        // 200 bytes of frame + 7 of header = 207; rate index 8 (16 kHz), mono.
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x19, (byte) 0xFF, (byte) 0xFC}, header);
        recorder.finish();
    }
}
