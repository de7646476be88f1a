package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A plain stand-in for the phone's parts that Robolectric lacks, played by the runner (not project
 * code): a microphone that delivers its samples in real time, the media projection that
 * screen-capture consent hands out and the audio mix a capture records, the phone's total memory
 * (this machine's) and its android_id. The two shadows are registered with
 * {@code @Config(shadows = {Phone.ProjectionManager.class, Phone.CaptureRecordBuilder.class})};
 * {@link #setUp()} puts in the rest.
 */
public final class Phone {
    /** The projection handed out last; the script's `revoke` stops it. */
    public static MediaProjection projection;

    /** Microphone, memory and android_id. */
    public static void setUp() throws Exception {
        Map<AudioRecord, ShadowAudioRecord.AudioRecordSource> sources = Collections.synchronizedMap(new WeakHashMap<>());
        ShadowAudioRecord.setSourceProvider(record -> sources.computeIfAbsent(record, Phone::realTime));
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            // "MemTotal:       24576000 kB"
            if (line.startsWith("MemTotal:")) memory.totalMem = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, String.format("%016x", new SecureRandom().nextLong()));
    }

    /** A source of silence that hands out a record's samples at the rate it was opened with. */
    static ShadowAudioRecord.AudioRecordSource realTime(AudioRecord record) {
        long started = System.nanoTime();
        long perSecond = (long) record.getSampleRate() * record.getChannelCount();
        long[] delivered = {0};
        return new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                delivered[0] += size;
                long wait = (started + delivered[0] * 1_000_000_000L / perSecond - System.nanoTime()) / 1_000_000;
                try {
                    if (wait > 0) Thread.sleep(wait);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                Arrays.fill(buffer, offset, offset + size, (short) 0);
                return size;
            }
        };
    }

    /** Consent hands out a projection that can capture audio; stopping it calls its callback's onStop. */
    @Implements(MediaProjectionManager.class)
    public static class ProjectionManager {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) return null;
            IMediaProjectionCallback[] callback = new IMediaProjectionCallback[1];
            IMediaProjection impl = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                    new Class<?>[]{IMediaProjection.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "start":
                                callback[0] = (IMediaProjectionCallback) args[0];
                                return null;
                            case "stop":
                                if (callback[0] != null) callback[0].onStop();
                                return null;
                            case "canProjectAudio":
                                return true;
                            default:
                                Class<?> type = method.getReturnType();
                                return type == boolean.class ? false : type == int.class ? 0 : null;
                        }
                    });
            projection = new MediaProjection(RuntimeEnvironment.getApplication(), impl);
            return projection;
        }
    }

    /** A capture record at the requested format, fed like the microphone (the phone's audio mix). */
    @Implements(AudioRecord.Builder.class)
    public static class CaptureRecordBuilder {
        @RealObject
        AudioRecord.Builder builder;

        @Implementation
        protected AudioRecord buildAudioPlaybackCaptureRecord() {
            AudioFormat format = ReflectionHelpers.getField(builder, "mFormat");
            int bufferSize = ReflectionHelpers.getField(builder, "mBufferSizeInBytes");
            return new AudioRecord(MediaRecorder.AudioSource.DEFAULT, format.getSampleRate(), format.getChannelMask(),
                    format.getEncoding(), bufferSize);
        }
    }
}
