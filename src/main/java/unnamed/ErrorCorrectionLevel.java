package unnamed;

/**
 * Four levels, each holding a fixed int that getBits returns.
 */
public enum ErrorCorrectionLevel {

  L(0x01),
  M(0x00),
  Q(0x03),
  H(0x02);

  private final int bits;

  private ErrorCorrectionLevel(int bits) {
    this.bits = bits;
  }

  public int getBits() {
    return bits;
  }

}
