// Stand-in for ExoPlayer r1 (com.google.android.exoplayer), which no registry here serves.
// Playback sits over android.media.MediaPlayer; only the members the app and its copies call.
package com.google.android.exoplayer.extractor.ogg;

import com.google.android.exoplayer.extractor.ExtractorInput;
import com.google.android.exoplayer.util.ParsableByteArray;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads Ogg pages and joins their segments into packets.
 */
public final class OggReader {

    private final byte[] pageHeader = new byte[27];
    private final byte[] segmentTable = new byte[255];
    private int segmentCount;
    private int segmentIndex;

    /**
     * Appends the next packet to packetArray after its limit. Returns false at the end of the input.
     */
    public boolean readPacket(ExtractorInput input, ParsableByteArray packetArray)
            throws IOException, InterruptedException {
        boolean packetComplete = false;
        while (!packetComplete) {
            if (segmentIndex == segmentCount) {
                if (!input.readFully(pageHeader, 0, 27, true)) {
                    return false;
                }
                if (pageHeader[0] != 0x4F || pageHeader[1] != 0x67 || pageHeader[2] != 0x67 || pageHeader[3] != 0x53) {
                    throw new IOException("Expected an Ogg page");
                }
                segmentCount = pageHeader[26] & 0xFF;
                segmentIndex = 0;
                input.readFully(segmentTable, 0, segmentCount);
            }
            int size = 0;
            while (segmentIndex < segmentCount && !packetComplete) {
                int lace = segmentTable[segmentIndex++] & 0xFF;
                size += lace;
                packetComplete = lace < 255;
            }
            int limit = packetArray.limit();
            if (packetArray.data.length < limit + size) {
                packetArray.data = Arrays.copyOf(packetArray.data, limit + size);
            }
            input.readFully(packetArray.data, limit, size);
            packetArray.setLimit(limit + size);
        }
        return true;
    }
}
