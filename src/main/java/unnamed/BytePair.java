/*
 * ClosedCaption holding two raw bytes, created with 0 passed to the super constructor.
 */
package unnamed;

import com.google.android.exoplayer.text.eia608.ClosedCaption;

final class BytePair extends ClosedCaption {

    public final byte first;
    public final byte second;

    protected BytePair(byte first, byte second) {
        super(0);
        this.first = first;
        this.second = second;
    }
}
