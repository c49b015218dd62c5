package unnamed;

import android.util.Log;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.extractor.TrackOutput;
import com.google.android.exoplayer.extractor.ts.ElementaryStreamReader;
import com.google.android.exoplayer.util.ParsableByteArray;

/* Parses Emitted Id3 Frames. */
final class Id3Reader extends ElementaryStreamReader {

    /**
     * Holds the 10-byte header until it is complete, even when it arrives across several consume
     * calls.
     */
    private final ParsableByteArray headerBuffer;

    /**
     * inTag is set only by an aligned packetStarted. It is cleared by a bad header, a commit or
     * reset().
     */
    private boolean inTag;
    private long tagTimeUs;
    private int tagSize;
    private int bytesRead;

    public Id3Reader(TrackOutput output) {
        super(output);
        output.format(MediaFormat.createFormatForMimeType(null, "application/id3", -1, -1L));
        // The ID3 header is 10 bytes long.
        headerBuffer = new ParsableByteArray(10);
    }

    @Override
    public void consume(ParsableByteArray data) {
        if (!inTag) {
            return;
        }

        int dataLimit = data.bytesLeft();
        // Header bytes are copied into headerBuffer here and also written to the output below, so
        // the committed sample includes the header.
        if (bytesRead < 10) {
            // We're still reading the tag header.
            int headerRemaining = 10 - bytesRead;
            int bytesToCopy = Math.min(dataLimit, headerRemaining);
            // Read the header into headerBuffer.
            System.arraycopy(data.data, data.getPosition(), headerBuffer.data, bytesRead, bytesToCopy);
            if (bytesRead + bytesToCopy == 10) {
                headerBuffer.setPosition(0);
                // The tag must start with "ID3".
                if (73 != headerBuffer.readUnsignedByte()
                        || 68 != headerBuffer.readUnsignedByte()
                        || 51 != headerBuffer.readUnsignedByte()) {
                    Log.w("Id3Reader", "Discarding invalid ID3 tag");
                    inTag = false;
                    return;
                }
                headerBuffer.skipBytes(3); // Skip major version, minor version and flags.
                int framesSize = headerBuffer.readSynchSafeInt();
                // tagSize counts the header as well, so a frames size of 100 gives 110.
                tagSize = 10 + framesSize;
            }
        }

        // Write data to the output.
        int bytesToWrite = Math.min(dataLimit, tagSize - bytesRead);
        output.sampleData(data, bytesToWrite);
        bytesRead += bytesToWrite;
    }

    @Override
    public void packetFinished() {
        // Commits only after the whole tag has arrived. tagSize != 0 means the header was parsed.
        if (inTag
                && tagSize != 0
                && bytesRead == tagSize) {
            output.sampleMetadata(tagTimeUs, 1, tagSize, 0, null);
            inTag = false;
        }
    }

    @Override
    public void packetStarted(long pesTimeUs, boolean dataAlignmentIndicator) {
        // An unaligned sample leaves the state untouched, so a tag in progress keeps accumulating.
        if (!dataAlignmentIndicator) {
            return;
        }

        inTag = true;
        tagTimeUs = pesTimeUs;
        tagSize = 0;
        bytesRead = 0;
    }

    @Override
    public void seek() {
        // Drops any partial tag. The counters are reinitialised at the next aligned packetStarted.
        inTag = false;
    }

}
