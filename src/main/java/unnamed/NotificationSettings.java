/*
 * Realm model for one notification setting. It holds category, title, body, sender, channel and
 * ringtone strings, plus sound, vibration and LED flags. It exposes these only through the
 * realmGet$ and realmSet$ accessors that the proxy interface requires. No field is validated, and
 * the strings may stay null until they are set.
 */
package unnamed;

/**
 * A model class to store notification settings.
 *
 */
public class NotificationSettings extends io.realm.RealmObject implements io.realm.unnamed_NotificationSettingsRealmProxyInterface {

    /**
     * Notification category.
     */
    private String category;

    /**
     * Notification title.
     */
    private String title;

    /**
     * Notification body.
     */
    private String body;

    /**
     * Notification sender.
     */
    private String sender;

    /**
     * Android notification channel.
     */
    private String channel;

    /**
     * Ringtone of notification.
     */
    private String ringtone;

    /**
     * Is sound enabled?
     */
    private boolean soundEnabled;

    /**
     * Is vibration enabled?
     */
    private boolean vibrationEnabled;

    /**
     * Is blinking LED enabled?
     */
    private boolean ledEnabled;

    public NotificationSettings() {
        // When the runtime object is a Realm proxy subclass, its object context is injected at
        // construction. A plain instance keeps only its Java fields.
        if (this instanceof io.realm.internal.RealmObjectProxy) {
            ((io.realm.internal.RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * The getters return the Java fields as stored, with null possible for every string.
     */
    @Override
    public String realmGet$category() {
        return category;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$body() {
        return body;
    }

    @Override
    public String realmGet$sender() {
        return sender;
    }

    @Override
    public String realmGet$channel() {
        return channel;
    }

    @Override
    public String realmGet$ringtone() {
        return ringtone;
    }

    /**
     * The flags default to false until they are set.
     */
    @Override
    public boolean realmGet$soundEnabled() {
        return soundEnabled;
    }

    @Override
    public boolean realmGet$vibrationEnabled() {
        return vibrationEnabled;
    }

    @Override
    public boolean realmGet$ledEnabled() {
        return ledEnabled;
    }

    /**
     * The setters assign the given value directly, without any check, and null is accepted for the
     * strings.
     */
    @Override
    public void realmSet$category(String category) {
        this.category = category;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$body(String body) {
        this.body = body;
    }

    @Override
    public void realmSet$sender(String sender) {
        this.sender = sender;
    }

    @Override
    public void realmSet$channel(String channel) {
        this.channel = channel;
    }

    @Override
    public void realmSet$ringtone(String ringtone) {
        this.ringtone = ringtone;
    }

    @Override
    public void realmSet$soundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    @Override
    public void realmSet$vibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    @Override
    public void realmSet$ledEnabled(boolean ledEnabled) {
        this.ledEnabled = ledEnabled;
    }
}
