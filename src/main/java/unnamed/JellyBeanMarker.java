/*
 * Empty class whose only content is the @TargetApi(16) annotation.
 */
package unnamed;

import android.annotation.TargetApi;

@TargetApi(16)
public final class JellyBeanMarker {
}
