/*
 * Parses FLAC audio delivered packet by packet through an Ogg stream reader, turning each packet
 * into the track format, a kept seek table, or one audio sample. Each call to read handles exactly
 * one packet. The first packet fills streamInfo and publishes the format. A metadata packet of
 * type 3 is kept as the seek table. The first audio frame publishes the seek map before any
 * samples flow. The inherited buffer is shared between headerReader, which fills it, and this
 * code, which reads it and then resets it after each packet.
 */
package unnamed;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.DefaultExtractorInput;
import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.extractor.PositionHolder;
import com.google.android.exoplayer.extractor.SeekMap;
import com.google.android.exoplayer.extractor.ogg.StreamReader;
import com.google.android.exoplayer.util.FlacSeekTable;
import com.google.android.exoplayer.util.FlacStreamInfo;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class FlacExtractor extends StreamReader {
    private FlacStreamInfo streamInfo;
    private FlacSeekTable seekTable;
    private boolean seekTableUsed;

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        DefaultExtractorInput defaultExtractorInput = (DefaultExtractorInput) input;
        long position = defaultExtractorInput.getPosition();

        // Returns -1 when readPacket yields no packet; otherwise buffer holds one whole packet up
        // to its limit.
        if (!headerReader.readPacket(defaultExtractorInput, buffer)) {
            return -1;
        }

        byte[] data = buffer.data;

        if (streamInfo == null) {
            // The first packet read is taken as the stream info header, parsed from offset 17.
            streamInfo = new FlacStreamInfo(data, 17);
            // Initialization data is the packet from byte 9 up to the limit. Byte 4 of that copy,
            // not of the buffer, is set to -128 (0x80).
            byte[] headerBytes = Arrays.copyOfRange(data, 9, this.buffer.limit());
            headerBytes[4] = -128;
            List<byte[]> initializationData = Collections.singletonList(headerBytes);
            // Bitrate is bits per sample times sample rate, and duration in microseconds is
            // totalSamples * 1000000 / sampleRate. For example, 441000 samples at 44100 Hz gives
            // 10000000 us.
            MediaFormat mediaFormat = MediaFormat.createAudioFormat(null,
                    "audio/x-flac",
                    streamInfo.bitsPerSample * streamInfo.sampleRate,
                    -1,
                    streamInfo.totalSamples * 1000000L / streamInfo.sampleRate,
                    streamInfo.channels, streamInfo.sampleRate,
                    initializationData, null);

            trackOutput.format(mediaFormat);

        } else if ((data[0] & 0xFF) == 0xFF) {
            // A first byte of 0xFF marks an audio frame.
            long timeUs;
            // The seek map is published once, on the first frame, so a seek table is used only if
            // it arrived before that frame; the table is then dropped.
            if (!seekTableUsed) {
                if (seekTable != null) {
                    extractorOutput.seekMap(seekTable.createSeekMap(position, streamInfo.sampleRate));
                    this.seekTable = null;
                } else {
                    extractorOutput.seekMap(SeekMap.UNSEEKABLE);
                }
                seekTableUsed = true;
            }
            trackOutput.sampleData(buffer, this.buffer.limit());
            buffer.setPosition(0);
            buffer.skipBytes(4);
            // Skips the first 4 header bytes and reads the UTF-8-coded number that follows them.
            long firstSampleNumber = buffer.readUTF8EncodedLong();
            int blockSizeInSamples = streamInfo.minBlockSize;
            // With a fixed block size the number counts blocks, so it is scaled to samples. For
            // example, block 10 with 4096-sample blocks starts at sample 40960.
            if (blockSizeInSamples == streamInfo.maxBlockSize) {
                firstSampleNumber *= blockSizeInSamples;
            }
            // For example, sample 40960 at 44100 Hz maps to 928798 us, since integer division
            // truncates.
            timeUs = firstSampleNumber * 1000000 / streamInfo.sampleRate;
            // Each packet becomes one sample with flags 1, sized to the whole packet and ending at
            // offset 0.
            trackOutput.sampleMetadata(timeUs, 1, this.buffer.limit(), 0, null);

        } else if ((data[0] & 0x7F) == 3 && seekTable == null) {
            // Low seven bits equal to 3 mark a FLAC seek table block; only the first such block is
            // kept.
            seekTable = FlacSeekTable.parseSeekTable(buffer);
        }

        // Empties the buffer so the next packet is read from a clean start.
        buffer.reset();
        return 0;
    }
}
