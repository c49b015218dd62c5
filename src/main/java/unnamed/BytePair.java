package unnamed;

final class BytePair extends Packet {

    public final byte first;
    public final byte second;

    /**
     * Passes 0 to Packet. Both bytes are fixed once constructed.
     */
    protected BytePair(byte first, byte second) {
        super(0);
        this.first = first;
        this.second = second;
    }
}
