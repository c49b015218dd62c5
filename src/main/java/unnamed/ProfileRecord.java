/*
 * Holds one stored profile: user, profile, owner and group ids, an API token, a linked
 * NotificationSettings object and three flags. Every field is read and written through the
 * realmGet$ and realmSet$ pairs declared by the proxy interface. The constructor resets synced and
 * pending through those setters rather than through the fields.
 */
package unnamed;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.unnamed_ProfileRecordRealmProxyInterface;

import java.io.Serializable;

/**
 * Realm model. Fields are reached only through the realmGet$ and realmSet$ accessors, so a
 * managed proxy subclass can override them and work on the stored row instead of these fields.
 */
public class ProfileRecord extends RealmObject implements Serializable, unnamed_ProfileRecordRealmProxyInterface {
    /**
     * Boxed Long, so an unset id is null rather than 0; the same holds for the other id fields.
     */
    private Long userId;
    private Long profileId;
    private boolean synced;
    private boolean pending;
    private String apiToken;
    /**
     * A linked Realm object rather than a plain value.
     */
    private NotificationSettings subscription;
    private Long ownerId;
    private Long groupId;
    /**
     * Not reset by the constructor, so on a plain instance it starts at Java's default of false.
     */
    private boolean premium;


    public ProfileRecord() {
        // Managed Realm proxies set up their object context here
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy)this).realm$injectObjectContext();
        }
        // Going through the setters lets a managed proxy's override store false; a direct field
        // write would bypass that override.
        realmSet$synced(false);
        realmSet$pending(false);
    }

    @Override
    public Long realmGet$userId() {
        return userId;
    }

    @Override
    public void realmSet$userId(Long userId) {
        this.userId = userId;
    }

    @Override
    public boolean realmGet$synced() {
        return synced;
    }

    @Override
    public void realmSet$synced(boolean synced) {
        this.synced = synced;
    }

    @Override
    public boolean realmGet$pending() {
        return pending;
    }

    @Override
    public void realmSet$pending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public Long realmGet$profileId() {
        return profileId;
    }

    @Override
    public void realmSet$profileId(Long profileId) {
        this.profileId = profileId;
    }

    @Override
    public String realmGet$apiToken() {
        return apiToken;
    }

    @Override
    public void realmSet$apiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    @Override
    public void realmSet$subscription(NotificationSettings settings) {
        subscription = settings;
    }

    @Override
    public NotificationSettings realmGet$subscription() {
        return subscription;
    }

    @Override
    public Long realmGet$ownerId() {
        return ownerId;
    }

    @Override
    public void realmSet$ownerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    @Override
    public Long realmGet$groupId() {
        return groupId;
    }

    @Override
    public void realmSet$groupId(Long groupId) {
        this.groupId = groupId;
    }

    @Override
    public boolean realmGet$premium() {
        return premium;
    }

    @Override
    public void realmSet$premium(boolean isPremium) {
        // The parameter name differs from the field name, but the value is stored unchanged.
        this.premium = isPremium;
    }
}
