package unnamed;

import com.google.android.exoplayer.MediaFormat;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

final class FlacExtractor extends BinaryExtractor {
    private com.google.android.exoplayer.util.e streamInfo;
    private com.google.android.exoplayer.util.d seekTable;
    private boolean seekTableUsed;

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException, InterruptedException {
        DefaultExtractorInput defaultExtractorInput = (DefaultExtractorInput) input;
        long position = defaultExtractorInput.getPosition();

        if (!headerReader.readPacket(defaultExtractorInput, buffer)) {
            return -1;
        }

        com.google.android.exoplayer.util.l buffer = this.buffer;
        byte[] firstByte = buffer.a;

        if (streamInfo == null) {
            streamInfo = new com.google.android.exoplayer.util.e(firstByte, 17);
            byte[] headerBytes = Arrays.copyOfRange(firstByte, 9, this.buffer.d());
            headerBytes[4] = -128;
            List<byte[]> initializationData = Collections.singletonList(headerBytes);
            com.google.android.exoplayer.util.e streamInfo = this.streamInfo;
            MediaFormat mediaFormat = MediaFormat.i(null,
                    "audio/x-flac",
                    streamInfo.e * streamInfo.c,
                    -1,
                    streamInfo.f * 1000000L / streamInfo.c,
                    streamInfo.d, streamInfo.c,
                    initializationData, null);

            trackOutput.format(mediaFormat);

        } else if ((firstByte[0] & 0xFF) == 0xFF) {
            long timeUs;
            if (!seekTableUsed) {
                com.google.android.exoplayer.util.d seekTable = this.seekTable;
                if (seekTable != null) {
                    extractorOutput.seekMap(seekTable.c(position, streamInfo.c));
                    this.seekTable = null;
                } else {
                    extractorOutput.seekMap(SeekPoint.START);
                }
                seekTableUsed = true;
            }
            trackOutput.sampleData(buffer, this.buffer.d());
            buffer.D(0);
            buffer.E(4);
            long firstSampleNumber = buffer.s();
            com.google.android.exoplayer.util.e streamInfo = this.streamInfo;
            int blockSizeInSamples = streamInfo.a;
            if (blockSizeInSamples == streamInfo.b) {
                firstSampleNumber *= blockSizeInSamples;
            }
            timeUs = firstSampleNumber * 1000000 / streamInfo.c;
            trackOutput.sampleMetadata(timeUs, 1, this.buffer.d(), 0, null);

        } else if ((firstByte[0] & 0x7F) == 3 && seekTable == null) {
            seekTable = com.google.android.exoplayer.util.d.d(buffer);
        }

        buffer.A();
        return 0;
    }
}
