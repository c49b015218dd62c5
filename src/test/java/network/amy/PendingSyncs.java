package network.amy;

import android.accounts.Account;
import android.content.ContentResolver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part: the device's sync manager knows which syncs wait to run, and Robolectric does
 * not answer that. A sync is pending while a request for it is recorded and not yet cancelled;
 * Robolectric runs no sync adapter, so nothing else ends the wait.
 */
@Implements(ContentResolver.class)
public class PendingSyncs extends ShadowContentResolver {

    @Implementation
    protected static boolean isSyncPending(Account account, String authority) {
        return isSyncActive(account, authority);
    }
}
