/*
 * Encodes 16-bit mono PCM to AAC-LC with MediaCodec and writes each encoded frame twice: into an
 * MP4 through MediaMuxer and into a raw .aac file with a 7-byte ADTS header before each frame. The
 * constructor starts the encoder and opens both outputs, writePcm queues samples and drains output
 * as it goes, and finish sends end-of-stream and keeps at most the MP4. Frames are written only
 * after the encoder reports its output format, because that is when the muxer track is added.
 * samplesWritten drives every presentation timestamp.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 录制用 AAC 编码器：
 *
 *  PCM → AAC ADTS → .aac 文件
 *  PCM → AAC → MP4 muxer → .mp4 文件
 */
public final class AacRecorder {

    public final int sampleRate;
    /**
     * Sampling-rate index put into every ADTS header, chosen by the switch in the constructor.
     */
    public final int adtsRateIndex;

    public final MediaCodec encoder;
    public final MediaMuxer muxer;
    public final BufferedOutputStream aacStream;
    public final File mp4File;
    public final File aacFile;

    /**
     * Stays -1 until the output format arrives; finish uses it to decide whether the MP4 is kept.
     */
    public int audioTrack = -1;
    /**
     * Total samples queued so far; the next input timestamp is derived from it.
     */
    public long samplesWritten = 0;
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    public AacRecorder(File mp4File, File aacFile, int sampleRate) throws IOException {
        this.mp4File  = mp4File;
        this.aacFile  = aacFile;
        this.sampleRate = sampleRate;

        encoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
        MediaMuxer openedMuxer = null;
        BufferedOutputStream openedStream = null;
        try {
            muxer   = openedMuxer = new MediaMuxer(mp4File.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            aacStream = openedStream = new BufferedOutputStream(new FileOutputStream(aacFile), 64 * 1024);

            // ADTS 采样率索引，未列出的采样率按 4 处理
            int idx;
            // For example, 22050 gives 7, while 44100 is not listed and takes the default 4.
            switch (sampleRate) {
                case 16000: idx = 8; break;
                case 22050: idx = 7; break;
                case 24000: idx = 6; break;
                case 32000: idx = 5; break;
                case 48000: idx = 3; break;
                default: idx = 4; break;
            }
            adtsRateIndex = idx;

            MediaFormat fmt = MediaFormat.createAudioFormat(
                MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, 1);
            fmt.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Rates of 44100 and up get 96 kbps and lower rates 48 kbps, so 16000 gives 48000.
            fmt.setInteger(MediaFormat.KEY_BIT_RATE,
                sampleRate >= 44100 ? 96000 : 48000);
            fmt.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 32 * 1024);

            encoder.configure(fmt, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            encoder.start();
        } catch (IOException | RuntimeException e) {
            // What was opened before the failure is released here, since no caller gets a
            // recorder to finish.
            encoder.release();
            if (openedMuxer != null) openedMuxer.release();
            if (openedStream != null) Closeables.closeQuietly(openedStream, e);
            throw e;
        }
    }

    // ── 喂入 PCM 并排出编码结果 ───────

    public final void writePcm(short[] pcm, int sampleCount) throws IOException {
        int offset = 0;
        while (offset < sampleCount) {
            // Waits up to 10 ms; if no input buffer is free, draining output lets the codec accept
            // more input before retrying.
            int inIdx = encoder.dequeueInputBuffer(10_000);
            if (inIdx < 0) {
                drainEncoder(false);
                continue;
            }

            ByteBuffer inBuf = encoder.getInputBuffer(inIdx);
            inBuf.clear();

            int remain = sampleCount - offset;
            // Capacity is counted in 16-bit samples, so a 32768-byte buffer takes at most 16384
            // samples and 20000 samples span two buffers.
            int copy   = Math.min(remain, inBuf.remaining() / 2);
            ShortBuffer sb = inBuf.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
            sb.put(pcm, offset, copy);

            // Timestamp of this chunk's first sample, e.g. 48000 samples already queued at 16000
            // Hz give 3,000,000 µs.
            long ptsUs = samplesWritten * 1_000_000L / sampleRate;
            encoder.queueInputBuffer(inIdx, 0, copy * 2, ptsUs, 0);

            samplesWritten += copy;
            offset += copy;

            drainEncoder(false);
        }
        aacStream.flush();
    }

    // ── 排空编码器输出 ───────────────────────────────────
    // 同时写 MP4 muxer 和 ADTS .aac 文件

    public final void drainEncoder(boolean endOfStream) throws IOException {
        int retries = 0;
        while (true) {
            // Mid-stream drains return as soon as nothing is ready; end-of-stream drains wait 10
            // ms per attempt.
            long timeout = endOfStream ? 10_000 : 0;
            int outIdx = encoder.dequeueOutputBuffer(bufferInfo, timeout);

            if (outIdx == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break;
                // Gives up after 50 empty waits, about half a second, even without the
                // end-of-stream flag.
                if (++retries > 50) break;
                continue;
            }
            if (outIdx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The muxer can only start once its track has been added.
                audioTrack = muxer.addTrack(encoder.getOutputFormat());
                muxer.start();
                continue;
            }
            if (outIdx < 0) continue;

            ByteBuffer outBuf = encoder.getOutputBuffer(outIdx);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                // Codec config data is not written as a frame; the MP4 gets it through the format
                // passed to addTrack.
                bufferInfo.size = 0;
            }
            if (bufferInfo.size > 0 && audioTrack >= 0) {
                // 写 MP4 muxer
                outBuf.position(bufferInfo.offset);
                outBuf.limit(bufferInfo.offset + bufferInfo.size);
                muxer.writeSampleData(audioTrack, outBuf, bufferInfo);

                // 写 ADTS .aac
                outBuf.position(bufferInfo.offset);
                byte[] frame = new byte[bufferInfo.size];
                outBuf.get(frame);
                // The ADTS length counts the 7-byte header too: a 200-byte frame gives 207, stored
                // as 0 in byte 3, 25 in byte 4 and 7 in byte 5's top three bits.
                int flen = frame.length + 7;
                byte[] adts = {
                    (byte)0xFF,
                    (byte)0xF1,
                    (byte)((1 << 6) + (adtsRateIndex << 2) + (1 >> 2)),
                    (byte)(((1 & 3) << 6) + (flen >> 11)),
                    (byte)((flen & 0x7FF) >> 3),
                    (byte)(((flen & 7) << 5) | 0x1F),
                    (byte)0xFC
                };
                aacStream.write(adts);
                aacStream.write(frame);
            }

            // Every dequeued buffer is released, including config buffers and frames skipped
            // before the track exists.
            encoder.releaseOutputBuffer(outIdx, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
        }
    }

    // ── 结束录制 ──────────────────────────────────

    public final String finish() throws IOException {
        // Waits up to 100 ms for a buffer to carry the empty end-of-stream marker; without it the
        // drain ends through its retry limit.
        int endIdx = encoder.dequeueInputBuffer(100_000);
        if (endIdx >= 0) {
            long ptsUs = samplesWritten * 1_000_000L / sampleRate;
            encoder.queueInputBuffer(endIdx, 0, 0, ptsUs,
                MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        try {
            drainEncoder(true);
        } catch (IOException | RuntimeException e) {
            // The encoder, muxer and stream are released; the .aac written so far stays for
            // recovery.
            encoder.release();
            try { muxer.release(); } catch (Exception ignored) {}
            Closeables.closeQuietly(aacStream, e);
            throw e;
        }

        encoder.stop();
        encoder.release();
        aacStream.close();

        // Writes depend on a track, so without one neither file holds audio and both are deleted;
        // with one only the MP4 is kept.
        if (audioTrack >= 0) {
            muxer.stop();
            muxer.release();
            aacFile.delete();
            return mp4File.getAbsolutePath();
        } else {
            try { muxer.release(); } catch (Exception ignored) {}
            mp4File.delete();
            aacFile.delete();
            Logger.log("录音为空");
            return null;
        }
    }
}
