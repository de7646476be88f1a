/*
 * Exercises the audio jobs reached through DartRunner.call: encodeM4a from a WAV file, decodePcm
 * to a mono WAV, and recover, which rebuilds an m4a from a leftover ADTS stream. Inputs go into a
 * t folder under the app's files dir, and decode sources are tracks registered with
 * ShadowMediaExtractor.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.media.MediaFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** encodeM4a, decodePcm and recover. Robolectric's muxer writes the raw samples. */
@RunWith(RobolectricTestRunner.class)
public class AudioTasksTest {
    File dir;

    @Before
    public void setUp() {
        DartRunner.registerCodecs();
        dir = new File(AppBridge.context.getFilesDir(), "t");
        dir.mkdirs();
    }

    /**
     * Pairs alternating key and value strings into the argument map, so it expects an even count.
     */
    Map call(String method, String... kv) {
        Map args = new HashMap();
        for (int i = 0; i < kv.length; i += 2) args.put(kv[i], kv[i + 1]);
        return DartRunner.call(method, args);
    }

    String path(String name) {
        return new File(dir, name).getPath();
    }

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] pcm(int... samples) {
        ByteBuffer b = le(samples.length * 2);
        for (int s : samples) b.putShort((short) s);
        return b.array();
    }

    @Test
    public void encodeFeedsWavSamplesAtItsRate() throws Exception {
        // Stereo 16 kHz, 1600 frames (100 ms), with a LIST chunk before the data.
        ByteBuffer w = le(56 + 6400);
        // The RIFF size is the capacity minus 8. The fmt chunk holds format 1, 2 channels, 16000
        // Hz, byte rate 64000 (16000 × 4), block align 4 and 16 bits. A 4-byte LIST chunk must be
        // skipped before the 6400-byte data chunk, giving 56 header bytes.
        w.put("RIFF".getBytes()).putInt(w.capacity() - 8).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 2).putInt(16000).putInt(64000).putShort((short) 4).putShort((short) 16)
                .put("LIST".getBytes()).putInt(4).put("INFO".getBytes()).put("data".getBytes()).putInt(6400);
        Files.write(new File(dir, "in.wav").toPath(), w.array());

        Map answer = call("encodeM4a", "input", path("in.wav"), "output", path("out.m4a"));

        assertEquals(path("out.m4a"), answer.get("value"));
        // Read as 2-byte samples at 16000 per second, 100 ms is 1600 samples or 3200 bytes, which
        // is one sample per input frame.
        assertEquals(100, new File(dir, "out.m4a").length() / 2 * 1000 / 16000);
        assertEquals(2, dir.list().length); // the temporary .aac is gone
    }

    @Test
    public void encodeOfMissingInputFails() {
        assertEquals("failed", call("encodeM4a", "input", path("none.wav"), "output", path("out.m4a")).get("code"));
    }

    @Test
    public void decodeAveragesChannelsToMonoWav() throws Exception {
        // Registers a stereo AAC track at 1000 Hz whose 16-bit frames are (100, 300) and (-4, 2).
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path("in.m4a")),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 1000, 2), pcm(100, 300, -4, 2));

        Map value = (Map) call("decodePcm", "input", path("in.m4a"), "output", path("out.wav")).get("value");

        assertEquals(1000, value.get("sampleRate"));
        // Two frames at 1000 Hz last 2 ms.
        assertEquals(2L, value.get("durationMs"));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "out.wav").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Offsets in the 44-byte WAV header: channel count at 22, sample rate at 24, data size at
        // 40, and samples from 44.
        assertEquals(1, wav.getShort(22));
        assertEquals(1000, wav.getInt(24));
        assertEquals(4, wav.getInt(40));
        // Each frame is averaged: (100+300)/2 = 200 and (-4+2)/2 = -1, giving two mono samples in
        // 4 data bytes.
        assertEquals(200, wav.getShort(44));
        assertEquals(-1, wav.getShort(46));
    }

    @Test
    public void decodeWithoutAudioTrackFails() {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path("v.mp4")),
                MediaFormat.createVideoFormat("video/avc", 2, 2), new byte[1]);
        assertEquals("failed", call("decodePcm", "input", path("v.mp4"), "output", path("out.wav")).get("code"));
    }

    static byte[] adts(int length, byte... payload) {
        // MPEG-4 AAC LC, no CRC, rate index 8 (16 kHz), mono; length counts the 7 header bytes.
        ByteBuffer b = le(7 + payload.length);
        // Byte 4 and the top 3 bits of byte 5 hold the frame length; a length of 10 gives 1 and
        // 0x5F.
        b.put(new byte[]{-1, (byte) 0xF1, 0x60, 0x40, (byte) (length >> 3), (byte) ((length & 7) << 5 | 0x1F), (byte) 0xFC});
        return b.put(payload).array();
    }

    @Test
    public void recoverRebuildsM4aFromLeftAdtsFrames() throws Exception {
        // Two whole frames and a third cut short, as a killed recording leaves them.
        ByteBuffer aac = ByteBuffer.allocate(30);
        // Lengths 10 and 12 equal 7 plus the 3- and 5-byte payloads, while the third frame claims
        // 20 but only 8 bytes follow.
        aac.put(adts(10, (byte) 1, (byte) 2, (byte) 3)).put(adts(12, (byte) 4, (byte) 5, (byte) 6, (byte) 7, (byte) 8)).put(adts(20, (byte) 9));
        Files.write(new File(dir, "audio.aac").toPath(), aac.array());

        Map value = (Map) call("recover", "dir", dir.getPath()).get("value");

        assertEquals(path("audio.m4a"), value.get("path"));
        // Only the two whole frames count, at 1024 samples each and 16000 Hz: 2048000 / 16000 =
        // 128 ms.
        assertEquals(2 * 1024 * 1000L / 16000, value.get("durationMs"));
        // The m4a holds only the payloads of the two whole frames, with their headers stripped.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, Files.readAllBytes(new File(dir, "audio.m4a").toPath()));
        assertFalse(new File(dir, "audio.aac").exists());
    }

    @Test
    public void recoverWithNothingLeftAnswersNoPath() {
        Map value = (Map) call("recover", "dir", dir.getPath()).get("value");
        assertNull(value.get("path"));
        assertEquals(0L, value.get("durationMs"));
    }
}
