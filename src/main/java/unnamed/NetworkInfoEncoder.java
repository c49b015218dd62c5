/*
 * Encodes a NetworkConnectionInfo through the Firebase encoders API by writing its network type
 * and mobile subtype under two named fields to the given encoder context.
 */
package unnamed;

import com.google.android.datatransport.cct.internal.NetworkConnectionInfo;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

import java.io.IOException;

final class NetworkInfoEncoder implements ObjectEncoder {
  /**
   * Stateless, so one shared instance serves every encode call.
   */
  static final NetworkInfoEncoder INSTANCE = new NetworkInfoEncoder();

  private static final FieldDescriptor networkTypeKey =
          FieldDescriptor.of("networkType");
  private static final FieldDescriptor mobileSubtypeKey =
          FieldDescriptor.of("mobileSubtype");

  private NetworkInfoEncoder() { }

  @Override
  public void encode(Object val, Object o) throws IOException {
    // Both casts are unchecked; a value of any other type throws ClassCastException.
    NetworkConnectionInfo networkInfo = (NetworkConnectionInfo) val;
    ObjectEncoderContext w = (ObjectEncoderContext) o;
    w.add(networkTypeKey, networkInfo.getNetworkType());
    w.add(mobileSubtypeKey, networkInfo.getMobileSubtype());
  }
}
