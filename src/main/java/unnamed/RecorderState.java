/*
 * Keeps all recorder state in static fields shared by the main thread and one recording thread.
 * start sets up the source and encoder, resets position and pause, sets recording, and only then
 * submits record to TaskRunner. The loop stops once recording turns false. It then finishes the
 * file and releases the source, and posts the result to the main thread. There it answers and
 * clears stopCallback, stops RecordingService and sends a status event. statusEvent and the loop's
 * write step share the class lock, so a reported position always counts whole chunks.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;

import com.dorritra.app.RecordingService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Map;

/**
 * The recorder: one recording at a time, from the microphone, from other apps' audio through a
 * media projection, or from a feed WAV read in the microphone's place and at its pace. A thread
 * hands the PCM to AacRecorder until recording turns false, then finishes the file and answers
 * stopCallback.
 */
public final class RecorderState {
    public static volatile boolean recording;
    /**
     * Chunks read while paused are dropped, not written, so the audio skips the paused stretch.
     */
    public static volatile boolean paused;
    public static File dir;
    /**
     * Counts mono samples written, not read; positionMs and durationMs are both derived from it.
     */
    public static volatile long positionSamples;
    /** The rate of the current or last recording; never 0, since "state" divides by it. */
    public static int sampleRate = 16000;
    /**
     * Read and cleared on the main thread after the file is finished, so it is answered at most
     * once.
     */
    public static ResultCallback stopCallback;

    /**
     * Returns the rate used. An existing feed overrides mode. A mode other than "mic" captures
     * through projection.
     */
    public static int start(File dir, File feed, String mode, MediaProjection projection) throws IOException {
        dir.mkdirs();
        RandomAccessFile feedFile = null;
        // The mono 16 kHz default is what the recording thread sees without a feed: frameBytes
        // comes out as 2.
        int[] wav = {16000, 1, 0, 0};
        int rate = 16000;
        AudioRecord record = null;
        if (feed != null && feed.exists()) {
            // {sampleRate, channels, dataOffset, dataLength}
            wav = InstallTask.readWavHeader(feed);
            rate = wav[0];
            feedFile = new RandomAccessFile(feed, "r");
            feedFile.seek(wav[2]);
        } else {
            AudioFormat format = new AudioFormat.Builder().setSampleRate(rate)
                    .setChannelMask(AudioFormat.CHANNEL_IN_MONO).setEncoding(AudioFormat.ENCODING_PCM_16BIT).build();
            // At least rate / 5 bytes: at 16000 Hz that is 3200 bytes, 100 ms of 16-bit mono.
            int bufferSize = Math.max(AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), rate / 5);
            AudioRecord.Builder builder = new AudioRecord.Builder().setAudioFormat(format).setBufferSizeInBytes(bufferSize);
            if (mode.equals("mic")) {
                builder.setAudioSource(MediaRecorder.AudioSource.MIC);
            } else {
                builder.setAudioPlaybackCaptureConfig(new AudioPlaybackCaptureConfiguration.Builder(projection)
                        .addMatchingUsage(AudioAttributes.USAGE_MEDIA)
                        .addMatchingUsage(AudioAttributes.USAGE_GAME)
                        .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN).build());
            }
            record = builder.build();
            record.startRecording();
        }
        // Built before any state changes, so a failing constructor leaves the previous recording's
        // fields untouched.
        AacRecorder recorder = new AacRecorder(new File(dir, "audio.m4a"), new File(dir, "audio.aac"), rate);
        RecorderState.dir = dir;
        positionSamples = 0;
        paused = false;
        sampleRate = rate;
        recording = true;
        // feedFile and record are assigned more than once, so the lambda needs these
        // single-assignment copies.
        RandomAccessFile source = feedFile;
        AudioRecord mic = record;
        int[] feedFormat = wav;
        TaskRunner.submit("recorder", () -> record(recorder, source, feedFormat, mic, projection));
        return rate;
    }

    /** The recording thread's loop; reads 20 ms chunks. wav is the feed's format from InstallTask.readWavHeader. */
    public static void record(AacRecorder recorder, RandomAccessFile feed, int[] wav, AudioRecord mic, MediaProjection projection) {
        int rate = recorder.sampleRate;
        int frameBytes = 2 * wav[1];
        // Trims the data to whole frames: 1001 bytes of 16-bit stereo (4-byte frames) gives 1000.
        long feedLeft = wav[3] - wav[3] % frameBytes;
        // rate / 50 samples is 20 ms: 320 samples at 16000 Hz, read from 640 bytes of mono feed.
        short[] pcm = new short[rate / 50];
        byte[] raw = new byte[pcm.length * frameBytes];
        long started = System.nanoTime() / 1000000;
        long read = 0;
        String path = null;
        try {
            while (recording) {
                int n;
                if (feed != null) {
                    if (feedLeft == 0) {
                        // The feed has ended: wait for stop as a silent microphone would.
                        Thread.sleep(10);
                        continue;
                    }
                    int bytes = (int) Math.min(raw.length, feedLeft);
                    feed.readFully(raw, 0, bytes);
                    feedLeft -= bytes;
                    n = InstallTask.toMono(raw, bytes, wav[1], pcm);
                    read += n;
                    // Sleeps until the wall clock catches up with the audio read: after 320
                    // samples at 16000 Hz the chunk is due 20 ms after started.
                    long due = started + read * 1000 / rate;
                    long now = System.nanoTime() / 1000000;
                    if (due > now) Thread.sleep(due - now);
                } else {
                    n = mic.read(pcm, 0, pcm.length);
                    // A read of zero or an error code is skipped and the mic is read again.
                    if (n <= 0) continue;
                }
                // One lock with statusEvent: a pause that lands here waits until this chunk is counted.
                synchronized (RecorderState.class) {
                    if (!paused) {
                        recorder.writePcm(pcm, n);
                        positionSamples += n;
                    }
                }
            }
        } catch (Exception e) {
            Logger.log("recorder: " + e);
            // Any failure ends the recording, yet the file is still finished and the source
            // released below.
            recording = false;
        }
        try {
            path = recorder.finish();
        } catch (Exception e) {
            Logger.log("recorder finish: " + e);
        }
        try {
            if (feed != null) feed.close();
            if (mic != null) {
                mic.stop();
                mic.release();
            }
            if (projection != null) projection.stop();
        } catch (Exception e) {
            Logger.log("recorder release: " + e);
        }
        // 48000 samples at 16000 Hz give 3000 ms; a failed finish reports path null and 0.
        Map result = MapUtil.mapOf(new Entry("path", path), new Entry("durationMs", path == null ? 0L : positionSamples * 1000L / rate));
        new Handler(Looper.getMainLooper()).post(() -> {
            ResultCallback callback = stopCallback;
            stopCallback = null;
            if (callback != null) callback.accept(result);
            Context context = AppBridge.context;
            context.stopService(new Intent(context, RecordingService.class));
            AppBridge.sendEvent(statusEvent());
        });
    }

    /**
     * A static synchronized method holds the RecorderState.class lock, the same one the loop
     * writes under.
     */
    public static synchronized Map statusEvent() {
        return MapUtil.mapOf(new Entry("type", "status"), new Entry("recording", recording), new Entry("paused", paused),
                new Entry("positionMs", positionSamples * 1000L / sampleRate));
    }

    public static void assertTrue(boolean value) {
        if (!value) throw new IllegalStateException("Check failed.");
    }
}
