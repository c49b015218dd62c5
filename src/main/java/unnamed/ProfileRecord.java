package unnamed;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.t0;

import java.io.Serializable;

/**
 * Realm model. Fields are reached only through the t0 accessors, so a managed proxy subclass can
 * override them and work on the stored row instead of these fields.
 */
public class ProfileRecord extends RealmObject implements Serializable, t0 {
    private Long userId;
    private Long profileId;
    private boolean synced;
    private boolean pending;
    private String apiToken;
    private NotificationSettings subscription;
    private Long ownerId;
    private Long groupId;
    private boolean premium;


    public ProfileRecord() {
        // Managed Realm proxies set up their object context here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).J();
        }
        // Defaults go through the setters rather than the fields, so on a proxy instance, dynamic
        // dispatch routes them to the proxy's overrides.
        f(false);
        c(false);
    }

    @Override
    public Long b() {
        return userId;
    }

    @Override
    public void a(Long userId) {
        this.userId = userId;
    }

    @Override
    public boolean e() {
        return synced;
    }

    @Override
    public void f(boolean synced) {
        this.synced = synced;
    }

    @Override
    public boolean h() {
        return pending;
    }

    @Override
    public void c(boolean pending) {
        this.pending = pending;
    }

    @Override
    public Long L() {
        return profileId;
    }

    @Override
    public void k0(Long profileId) {
        this.profileId = profileId;
    }

    @Override
    public String m() {
        return apiToken;
    }

    @Override
    public void R(String apiToken) {
        this.apiToken = apiToken;
    }

    @Override
    public void r(NotificationSettings settings) {
        subscription = settings;
    }

    @Override
    public NotificationSettings t() {
        return subscription;
    }

    @Override
    public Long S() {
        return ownerId;
    }

    @Override
    public void P(Long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Long X() {
        return groupId;
    }

    @Override
    public void B(Long groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean N() {
        return premium;
    }

    @Override
    public void b0(boolean isPremium) {
        this.premium = isPremium;
    }
}
