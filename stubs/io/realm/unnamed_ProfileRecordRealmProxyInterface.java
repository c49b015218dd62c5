// Stand-in for the accessor interface that Realm's annotation processor generates for the model
// unnamed.ProfileRecord (see Realm.java); no processor runs here.
package io.realm;

import unnamed.NotificationSettings;

public interface unnamed_ProfileRecordRealmProxyInterface {
    Long realmGet$userId();
    void realmSet$userId(Long userId);
    boolean realmGet$synced();
    void realmSet$synced(boolean synced);
    boolean realmGet$pending();
    void realmSet$pending(boolean pending);
    Long realmGet$profileId();
    void realmSet$profileId(Long profileId);
    String realmGet$apiToken();
    void realmSet$apiToken(String apiToken);
    void realmSet$subscription(NotificationSettings settings);
    NotificationSettings realmGet$subscription();
    Long realmGet$ownerId();
    void realmSet$ownerId(Long ownerId);
    Long realmGet$groupId();
    void realmSet$groupId(Long groupId);
    boolean realmGet$premium();
    void realmSet$premium(boolean isPremium);
}
