/*
 * create picks the first audio track and feeds its 16-bit PCM, either straight from the extractor
 * or through a MediaCodec decoder, into addPcm. addPcm sums the squares of the first channel's
 * samples and closes a frame through endFrame every 1024 of them. A last endFrame after reading
 * keeps any trailing partial frame. The frame state is shared by these instance methods, so a
 * SoundFile is filled by its one create call and then only read through the getters.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The loudness of an audio file, one gain for each frame of samples, read through the Android
 * media API: raw PCM tracks as they are, other tracks through their decoder.
 */
public class SoundFile {

    /** Samples of one channel in a frame of the waveform. */
    public static final int SAMPLES_PER_FRAME = 1024;

    /**
     * Microseconds (10 ms) each codec buffer dequeue waits; on timeout the index is negative and
     * the loop simply goes round again.
     */
    private static final long TIMEOUT_US = 10000L;

    /**
     * Told how far the reading is; returning false stops it.
     */
    public interface Listener {

        /**
         * By default reading always continues; the listener is called only when the track states a
         * duration.
         */
        default boolean reportProgress(double fractionComplete) {
            return true;
        }
    }

    private final int sampleRate;
    private final int channels;
    /**
     * Starts with room for 64 gains and doubles when full, e.g. 64 to 128 at the 65th frame;
     * numFrames counts the used slots.
     */
    private int[] frameGains = new int[64];
    private int numFrames;

    // the frame being summed: its first channel's samples so far and their sum of squares
    private int frameSamples;
    private double frameSquares;

    private SoundFile(int sampleRate, int channels) {
        this.sampleRate = sampleRate;
        this.channels = channels;
    }

    /**
     * Reads the first audio track of the file. Throws IOException when it has none or can't be
     * read.
     */
    public static SoundFile create(String path, Listener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    SoundFile soundFile = new SoundFile(format.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                            format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
                    // A missing duration becomes 0, which makes report skip the listener, so
                    // reading runs to the end.
                    long durationUs = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
                    if ("audio/raw".equals(mime)) {
                        soundFile.readRaw(extractor, durationUs, listener);
                    } else {
                        soundFile.decode(extractor, format, mime, durationUs, listener);
                    }
                    // Flushes the trailing frame of fewer than 1024 samples; if none are pending
                    // this adds nothing.
                    soundFile.endFrame();
                    return soundFile;
                }
            }
            throw new IOException("No audio track in " + path);
        } finally {
            // Runs after the return too, so the extractor is released whether a track was read or
            // an exception was thrown.
            extractor.release();
        }
    }

    private void readRaw(MediaExtractor extractor, long durationUs, Listener listener) {
        ByteBuffer buffer = ByteBuffer.allocate(1 << 16);
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            // the sample starts at offset 0, wherever the extractor left the position
            buffer.position(0);
            buffer.limit(size);
            addPcm(buffer);
            buffer.clear();
            // Progress uses the current sample's time, taken before advance moves on.
            if (!report(listener, extractor.getSampleTime(), durationUs)) {
                return;
            }
            extractor.advance();
        }
    }

    private void decode(MediaExtractor extractor, MediaFormat format, String mime, long durationUs,
            Listener listener) throws IOException {
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        try {
            codec.configure(format, null, null, 0);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (inputIndex >= 0) {
                        int size = extractor.readSampleData(codec.getInputBuffer(inputIndex), 0);
                        if (size < 0) {
                            // An empty input flagged end of stream tells the decoder no data
                            // follows; after that only output is drained until the flag comes back
                            // out.
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                            extractor.advance();
                        }
                    }
                }
                // Negative results, such as a timeout or a format change, are skipped and the loop
                // continues.
                int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outputIndex >= 0) {
                    ByteBuffer output = codec.getOutputBuffer(outputIndex);
                    // The decoded bytes lie between offset and offset+size of the output buffer.
                    output.position(info.offset);
                    output.limit(info.offset + info.size);
                    addPcm(output);
                    // Released only after addPcm has read it, since the codec reuses the buffer
                    // once it is handed back.
                    codec.releaseOutputBuffer(outputIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                            || !report(listener, info.presentationTimeUs, durationUs)) {
                        return;
                    }
                }
            }
        } finally {
            codec.release();
        }
    }

    private static boolean report(Listener listener, long timeUs, long durationUs) {
        // The fraction is capped at 1.0; e.g. 1.5 s into a 3 s track reports 0.5.
        return durationUs <= 0 || listener.reportProgress(Math.min(1.0, (double) timeUs / durationUs));
    }

    /**
     * Adds 16-bit little-endian interleaved samples; the gain follows the first channel.
     */
    private void addPcm(ByteBuffer pcm) {
        java.nio.ShortBuffer samples = pcm.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        // Each pass takes one first-channel sample and skips the other channels, e.g. stereo reads
        // L and skips R; a tail shorter than one full group is left unread.
        while (samples.remaining() >= channels) {
            short sample = samples.get();
            samples.position(samples.position() + channels - 1);
            frameSquares += (double) sample * sample;
            if (++frameSamples == SAMPLES_PER_FRAME) {
                endFrame();
            }
        }
    }

    /**
     * The frame's gain is its root mean square scaled to 0..255.
     */
    private void endFrame() {
        if (frameSamples == 0) {
            return;
        }
        if (numFrames == frameGains.length) {
            frameGains = Arrays.copyOf(frameGains, numFrames * 2);
        }
        // RMS is scaled to 0..255 with a fourfold boost: RMS 2048 gives 2048*255/32768*4 = 63.75,
        // stored as 63, and any RMS of 8192 or more stays at 255.
        frameGains[numFrames++] = (int) Math.min(255, Math.sqrt(frameSquares / frameSamples) * 255 / 32768 * 4);
        frameSamples = 0;
        frameSquares = 0;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int[] getFrameGains() {
        // A copy trimmed to numFrames, so callers get only filled gains and changes to it don't
        // reach this object.
        return Arrays.copyOf(frameGains, numFrames);
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
