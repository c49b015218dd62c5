package unnamed;

import java.io.IOException;

/**
 * Stateless singleton that writes a network info object as its two fields, network type then
 * mobile subtype.
 */
final class NetworkInfoEncoder implements Encoder<NetworkInfo2> {
  static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

  private static final FieldDescriptor networkTypeKey =
          FieldDescriptor.of("networkType");
  private static final FieldDescriptor mobileSubtypeKey =
          FieldDescriptor.of("mobileSubtype");

  private NetworkInfoEncoder() { }

  @Override
  public void encode(Object val, Object o) throws IOException {
    NetworkInfo2 networkInfo = (NetworkInfo2) val;
    ValueWriter w = (ValueWriter) o;
    w.add(networkTypeKey, networkInfo.getNetworkType());
    w.add(mobileSubtypeKey, networkInfo.getMobileSubtype());
  }
}
