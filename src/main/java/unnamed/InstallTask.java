/*
 * Runs one channel call's long job and posts the outcome to the main thread through answer, which
 * turns a thrown exception into an error code and message. The kind chosen in run selects one of
 * four jobs. recover rebuilds an MP4 from a raw ADTS file; installModels hands off to
 * ModelInstaller; encodeM4a finds the samples with readWavHeader and feeds toMono's output to
 * AacRecorder. decodePcm writes a placeholder from wavHeader, streams mono samples from the
 * decoder, then rewrites the header with the final sizes. The static helpers share no state, and
 * region and allowMetered read optional arguments with defaults.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * A channel call's long-running job on a TaskRunner thread; the kind picks it: 0 "recover",
 * 1 "installModels", 2 "encodeM4a", 3 "decodePcm". The answer goes back on the main thread.
 */
public final class InstallTask implements Runnable {
    /** ADTS sampling frequency indexes 0 to 12. */
    public static final int[] ADTS_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    public final int kind;
    public final ChannelCall call;
    public final ChannelResult result;

    public InstallTask(int kind, ChannelCall call, ChannelResult result) {
        this.kind = kind;
        this.call = call;
        this.result = result;
    }

    @Override
    public final void run() {
        answer(result, () -> {
            // Any kind other than 0, 1 or 2 falls to the default branch and runs decodePcm.
            switch (kind) {
                case 0:
                    return recover(new File((String) call.argument("dir")));
                case 1:
                    return ModelInstaller.installAssets(AppBridge.context, region(call), allowMetered(call), new AssetProgressCallback());
                case 2:
                    return encodeM4a(new File((String) call.argument("input")), new File((String) call.argument("output")));
                default:
                    return decodePcm((String) call.argument("input"), new File((String) call.argument("output")));
            }
        });
    }

    /**
     * Runs job and answers on the main thread: its value, or on failure an InstallException's own
     * code or "failed", with the failure's message.
     */
    public static void answer(final ChannelResult result, final Callable job) {
        // The job runs on the calling thread; only Exception is caught, so an Error escapes before
        // anything is posted.
        Object value = null;
        Exception failure = null;
        try {
            value = job.call();
        } catch (Exception e) {
            failure = e;
        }
        // Copied into final locals so the anonymous Runnable can capture them.
        final Object answered = value;
        final Exception failed = failure;
        // The result is answered only from the main looper, whichever thread ran the job.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failed == null) {
                    result.success(answered);
                } else if (failed instanceof InstallException) {
                    // The exception's own code replaces "failed", so the Dart side can tell cases
                    // such as "busy" apart.
                    result.error(((InstallException) failed).code, failed.getMessage(), null);
                } else {
                    result.error("failed", failed.getMessage(), null);
                }
            }
        });
    }

    /** The "region" argument, "global" when absent. */
    public static String region(ChannelCall call) {
        Object region = call.argument("region");
        // A non-String value fails the cast with ClassCastException, which answer reports as
        // "failed".
        return region == null ? "global" : (String) region;
    }

    /** The "allowMetered" argument, false when absent. */
    public static boolean allowMetered(ChannelCall call) {
        // Only a Boolean true counts; null, a string "true" or any other value gives false.
        return Boolean.TRUE.equals(call.argument("allowMetered"));
    }

    /**
     * Rebuilds dir/audio.m4a from the ADTS frames of dir/audio.aac, which only outlives a recording
     * that never reached finish(), and deletes the .aac. A truncated last frame is dropped.
     */
    public static Map recover(File dir) throws IOException {
        File aacFile = new File(dir, "audio.aac");
        if (!aacFile.exists()) {
            return MapUtil.mapOf(new Entry("path", null), new Entry("durationMs", 0L));
        }
        File mp4File = new File(dir, "audio.m4a");
        MediaMuxer muxer = null;
        int track = -1;
        int rate = 0;
        long frames = 0;
        // Reads go through a 64 KiB buffer because frames are read a few bytes at a time.
        DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(aacFile), 64 * 1024));
        try {
            byte[] header = new byte[7];
            // The ADTS frame length is a 13-bit field, at most 8191 bytes, so any payload fits in
            // 8192 bytes.
            byte[] frame = new byte[8192];
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                try {
                    // An end of file before a whole 7-byte header stops reading; the partial
                    // header is ignored.
                    in.readFully(header);
                } catch (EOFException e) {
                    break;
                }
                // The 12-bit sync word must be all ones; anything else, such as junk after the
                // last good frame, ends the walk.
                if ((header[0] & 0xFF) != 0xFF || (header[1] & 0xF0) != 0xF0) break;
                // The protection_absent bit: 1 means no CRC and a 7-byte header, 0 means a 2-byte
                // CRC follows.
                int headerLength = (header[1] & 1) != 0 ? 7 : 9; // 9 with a CRC
                // The 13-bit length counts the header too and spans the low 2 bits of byte 3, all
                // of byte 4 and the top 3 bits of byte 5. For example, bits 0, 0x2E and 0 give 46
                // << 3 = 368, so a 7-byte header leaves a 361-byte payload.
                int frameLength = ((header[3] & 3) << 11) | ((header[4] & 0xFF) << 3) | ((header[5] & 0xFF) >> 5);
                int size = frameLength - headerLength;
                if (size <= 0) break;
                try {
                    // The first read skips the 0 or 2 CRC bytes into the frame buffer; the payload
                    // read then overwrites them.
                    in.readFully(frame, 0, headerLength - 7);
                    in.readFully(frame, 0, size);
                } catch (EOFException e) {
                    break;
                }
                // The muxer is made at the first whole frame, because its format comes from that
                // frame's header.
                if (muxer == null) {
                    // AudioSpecificConfig (csd-0) from the first header: object type, rate index,
                    // channel configuration.
                    int objectType = ((header[2] & 0xFF) >> 6) + 1;
                    int rateIndex = (header[2] >> 2) & 0xF;
                    // The 3-bit channel configuration: the low bit of byte 2 and the top two bits
                    // of byte 3.
                    int channels = ((header[2] & 1) << 2) | ((header[3] & 0xFF) >> 6);
                    rate = ADTS_RATES[rateIndex];
                    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, rate, channels);
                    // Packs 5 bits of object type, 4 of rate index and 4 of channel configuration,
                    // then three zero bits. For example, AAC LC (2), index 4 (44100) and mono (1)
                    // give 0x12 0x08.
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{
                        (byte) ((objectType << 3) | (rateIndex >> 1)),
                        (byte) (((rateIndex & 1) << 7) | (channels << 3))
                    }));
                    muxer = new MediaMuxer(mp4File.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    track = muxer.addTrack(format);
                    muxer.start();
                }
                // Each AAC frame holds 1024 samples, so the presentation time in microseconds is
                // frames * 1024 * 1e6 / rate. For example, frame 43 at 44100 Hz starts at 998458
                // µs. Every frame is marked as a sync sample.
                info.set(0, size, frames * 1024 * 1_000_000L / rate, MediaCodec.BUFFER_FLAG_KEY_FRAME);
                muxer.writeSampleData(track, ByteBuffer.wrap(frame, 0, size), info);
                frames++;
            }
        } finally {
            // The input closes even when muxing throws.
            in.close();
        }
        // The .aac is deleted once read, whether or not a frame was kept.
        aacFile.delete();
        if (muxer == null) {
            // No whole frame: nothing to keep.
            mp4File.delete();
            return MapUtil.mapOf(new Entry("path", null), new Entry("durationMs", 0L));
        }
        muxer.stop();
        muxer.release();
        // Duration uses the same 1024 samples per frame: 430 frames at 44100 Hz give 440320000 /
        // 44100 = 9984 ms.
        return MapUtil.mapOf(new Entry("path", mp4File.getAbsolutePath()), new Entry("durationMs", frames * 1024 * 1000 / rate));
    }

    /**
     * Encodes a 16-bit PCM WAV (channels averaged to mono) through AacRecorder at the WAV's rate;
     * returns finish()'s path. The temporary .aac beside the output is deleted by finish().
     */
    public static String encodeM4a(File input, File output) throws IOException {
        // wav holds the sample rate, channel count, data offset and data length, in that order.
        int[] wav = readWavHeader(input);
        int channels = wav[1];
        RandomAccessFile in = new RandomAccessFile(input, "r");
        try {
            in.seek(wav[2]);
            AacRecorder recorder = new AacRecorder(output, new File(output.getPath() + ".aac"), wav[0]);
            // The buffer holds 4096 frames of channels 16-bit samples, matching pcm, so toMono
            // never writes past index 4095.
            byte[] bytes = new byte[4096 * channels * 2];
            short[] pcm = new short[4096];
            int left = wav[3];
            // The loop stops when less than one whole frame remains; a trailing partial frame is
            // skipped.
            while (left >= channels * 2) {
                // Rounds each read down to whole frames: stereo with 10 bytes left reads 8.
                int n = Math.min(bytes.length, left - left % (channels * 2));
                in.readFully(bytes, 0, n);
                left -= n;
                // toMono's frame count tells the recorder how much of pcm is valid.
                recorder.writePcm(pcm, toMono(bytes, n, channels, pcm));
            }
            return recorder.finish();
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the first audio track with MediaExtractor and MediaCodec into a 16-bit mono WAV at
     * the decoder's output rate; returns {"path", "sampleRate", "durationMs"}.
     */
    public static Map decodePcm(String input, File output) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec decoder = null;
        BufferedOutputStream data = null;
        try {
            extractor.setDataSource(input);
            MediaFormat format = null;
            // The first track whose MIME type starts with "audio/" is selected and every later
            // track is ignored.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    format = f;
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (format == null) throw new IOException("no audio track: " + input);
            // These come from the container and are replaced if the decoder reports a different
            // output format.
            int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();

            data = new BufferedOutputStream(new FileOutputStream(output), 64 * 1024);
            // A header with data length 0 reserves the first 44 bytes, so the samples start at the
            // right offset.
            data.write(wavHeader(rate, 0));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // The buffers start empty and grow to the largest output buffer seen.
            byte[] bytes = new byte[0];
            short[] mono = new short[0];
            byte[] le = new byte[0];
            long samples = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Waits up to 10 ms for a free input buffer; if none is free, the loop goes on
                    // to drain output.
                    int inIdx = decoder.dequeueInputBuffer(10_000);
                    if (inIdx >= 0) {
                        int n = extractor.readSampleData(decoder.getInputBuffer(inIdx), 0);
                        // A negative count marks the track's end: one empty buffer carries the
                        // end-of-stream flag, and inputDone stops further queuing.
                        if (n < 0) {
                            decoder.queueInputBuffer(inIdx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            decoder.queueInputBuffer(inIdx, 0, n, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                int outIdx = decoder.dequeueOutputBuffer(info, 10_000);
                if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The decoded stream's own layout (HE-AAC, for one, doubles the rate).
                    MediaFormat outFormat = decoder.getOutputFormat();
                    rate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    continue;
                }
                // Other negative codes, such as a try-again timeout, just go round the loop again.
                if (outIdx < 0) continue;
                if (info.size > 0) {
                    if (bytes.length < info.size) {
                        bytes = new byte[info.size];
                        // info.size / 2 samples is enough even for one channel, since each sample
                        // takes 2 bytes.
                        mono = new short[info.size / 2];
                        le = new byte[info.size];
                    }
                    ByteBuffer buf = decoder.getOutputBuffer(outIdx);
                    // The decoded bytes start at info.offset within the output buffer.
                    buf.position(info.offset);
                    buf.get(bytes, 0, info.size);
                    int n = toMono(bytes, info.size, channels, mono);
                    // Java shorts go out little-endian, as WAV stores them.
                    ByteBuffer.wrap(le).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(mono, 0, n);
                    data.write(le, 0, n * 2);
                    samples += n;
                }
                // Every dequeued buffer goes back to the codec, even an empty one.
                decoder.releaseOutputBuffer(outIdx, false);
                // The end flag arrives on an output buffer; its data was already written above.
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
            }
            // Closing flushes the buffered samples before the header is rewritten through a second
            // handle.
            data.close();
            // The sizes are known only now: rewrite the header in place.
            RandomAccessFile wav = new RandomAccessFile(output, "rw");
            try {
                // A freshly opened file starts at position 0, so this overwrites the 44-byte
                // placeholder.
                wav.write(wavHeader(rate, samples * 2));
            } finally {
                wav.close();
            }
            // For example, 441000 mono samples at 44100 Hz give 10000 ms.
            return MapUtil.mapOf(new Entry("path", output.getAbsolutePath()), new Entry("sampleRate", rate), new Entry("durationMs", samples * 1000 / rate));
        } finally {
            if (decoder != null) decoder.release();
            extractor.release();
            if (data != null) data.close();
        }
    }

    /** Averages interleaved 16-bit little-endian frames to mono; returns the frame count. */
    public static int toMono(byte[] pcm, int length, int channels, short[] mono) {
        // The wrap's limit is length, so stale bytes left from an earlier, larger buffer are never
        // read.
        ByteBuffer buf = ByteBuffer.wrap(pcm, 0, length).order(ByteOrder.LITTLE_ENDIAN);
        // Whole frames only: 4096 bytes of stereo give 1024 frames, and any trailing partial frame
        // is ignored.
        int frames = length / (2 * channels);
        for (int i = 0; i < frames; i++) {
            int sum = 0;
            // The sum is an int, so two channels at -32768 reach -65536 without overflow; the
            // average always fits a short, truncated toward zero.
            for (int c = 0; c < channels; c++) sum += buf.getShort();
            mono[i] = (short) (sum / channels);
        }
        return frames;
    }

    /** The 44-byte header of a 16-bit mono PCM WAV. */
    public static byte[] wavHeader(int sampleRate, long dataLength) {
        ByteBuffer h = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is the file size minus its 8-byte preamble: 88200 data bytes give 88236.
        h.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt((int) (36 + dataLength));
        h.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
        // Format 1 (PCM), one channel, then the byte rate of rate * 2 for 16-bit mono.
        h.putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2);
        // Block align is 2 bytes per frame, at 16 bits per sample.
        h.putShort((short) 2).putShort((short) 16);
        h.put("data".getBytes(StandardCharsets.US_ASCII)).putInt((int) dataLength);
        return h.array();
    }

    /**
     * Reads a 16-bit PCM WAV's chunks: returns {sampleRate, channels, dataOffset, dataLength},
     * the length cut to what the file holds.
     */
    public static int[] readWavHeader(File wav) throws IOException {
        RandomAccessFile f = new RandomAccessFile(wav, "r");
        try {
            byte[] chunk = new byte[16];
            // The 12-byte preamble: "RIFF", the size, and "WAVE".
            f.readFully(chunk, 0, 12);
            if (!new String(chunk, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || !new String(chunk, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                throw new IOException("not a WAV file: " + wav);
            }
            int rate = 0;
            int channels = 0;
            while (true) {
                // If no data chunk exists, readFully reaches the end and throws EOFException,
                // which answer reports as "failed".
                f.readFully(chunk, 0, 8);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                // Chunk sizes are unsigned 32-bit, so the mask keeps values above 2^31 positive.
                long size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
                long start = f.getFilePointer();
                if (id.equals("data")) {
                    // The data chunk cannot be read without the rate and channel count from fmt.
                    if (rate == 0) throw new IOException("no fmt chunk before data: " + wav);
                    // A declared size larger than the file is cut to what is there: 0xFFFFFFFF
                    // with 1000 bytes and data at 44 gives 956.
                    return new int[]{rate, channels, (int) start, (int) Math.min(size, f.length() - start)};
                }
                if (id.equals("fmt ")) {
                    // Only the first 16 bytes of fmt are read; any extension is passed over by the
                    // seek below.
                    f.readFully(chunk, 0, 16);
                    ByteBuffer fmt = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                    // Bits per sample sit at offset 14; only 16 is accepted.
                    if (fmt.getShort(14) != 16) throw new IOException("not 16-bit PCM: " + wav);
                    // The channel count is at offset 2 and the sample rate at offset 4.
                    channels = fmt.getShort(2);
                    rate = fmt.getInt(4);
                }
                // Chunks are padded to an even length.
                f.seek(start + size + (size & 1));
            }
        } finally {
            f.close();
        }
    }
}
