// Stand-in for the accessor interface that Realm's annotation processor generates for the model
// unnamed.NotificationSettings (see Realm.java); no processor runs here.
package io.realm;

public interface unnamed_NotificationSettingsRealmProxyInterface {
    String realmGet$category();
    String realmGet$title();
    String realmGet$body();
    String realmGet$sender();
    String realmGet$channel();
    String realmGet$ringtone();
    boolean realmGet$soundEnabled();
    boolean realmGet$vibrationEnabled();
    boolean realmGet$ledEnabled();
    void realmSet$category(String category);
    void realmSet$title(String title);
    void realmSet$body(String body);
    void realmSet$sender(String sender);
    void realmSet$channel(String channel);
    void realmSet$ringtone(String ringtone);
    void realmSet$soundEnabled(boolean soundEnabled);
    void realmSet$vibrationEnabled(boolean vibrationEnabled);
    void realmSet$ledEnabled(boolean ledEnabled);
}
