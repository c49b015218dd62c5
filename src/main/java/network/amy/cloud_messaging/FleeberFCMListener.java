/*
 * Turns incoming Firebase data messages into Android notifications, filtered by the user's
 * preferences and shaped by the NotificationType ordinal. onMessageReceived triggers a sync and
 * applies the stored locale first. It then returns early when push is off, the type is missing, or
 * shouldNotify rejects a type that is not one of the three exempt ones. Publication and profile
 * types group across messages using the static title strings and line lists, which live only in
 * this process, together with counters persisted in preferences; NotificationRedirect clears both
 * on tap. Each posted notification opens NotificationRedirect_ with the type as action plus ids
 * and extras, and onNewToken hands refreshed tokens to pushTokenHelper.
 */
package network.amy.cloud_messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import unnamed.Strings;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.NotificationType;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import network.amy.AmyApplication;
import network.amy.sync.SyncHelper;
import network.amy.util.helpers.BaseTokenHelper;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.apache.commons.lang.LocaleUtils;

import unnamed.AppStatePreferences;
import unnamed.StringSanitizer;
import unnamed.ActivityPresenter;

@EService
public class FleeberFCMListener extends FirebaseMessagingService {
    /**
     * Comma-joined sanitized titles of the current publication group, shown as the collapsed text
     * of a grouped notification; reset to a single title whenever a new group starts, and likewise
     * for profileTitles below.
     */
    private static String publicationTitles;
    private static String profileTitles;
    /**
     * Static inbox lines, one per grouped message, each a bold sanitized title, a space and the
     * message. They are shared with NotificationRedirect, which clears the matching list on tap,
     * and hasMultipleNotificationTypes reads all three. Being static, they start empty after every
     * process restart while the preference counters do not.
     */
    public final static ArrayList<CharSequence> publicationNotifications = new ArrayList<>();
    public final static ArrayList<CharSequence> profileNotifications = new ArrayList<>();
    public final static ArrayList<CharSequence> chatNotifications = new ArrayList<>();
    /**
     * Supplies the push switch, per-type flags, preferred locale and the persisted group counters
     * read and incremented below.
     */
    @Pref
    ActivityPresenter preferences;
    /**
     * Its getPrivateChat value is compared against an incoming chat itemId in shouldNotify.
     */
    @Pref
    AppStatePreferences userSession;
    @Bean
    SyncHelper syncManager;
    @Bean
    BaseTokenHelper pushTokenHelper;

    /**
     * Counts how many of the three static lists are non-empty and reports whether that is two or
     * more; for example one publication line and one profile line give 2, so true. The result is
     * sent to NotificationRedirect as "multipleNotificationTypes", which then opens Home instead
     * of the single item.
     */
    private boolean hasMultipleNotificationTypes() {
        int notificationTypes = 0;
        if (publicationNotifications.size() > 0) {
            notificationTypes++;
        }

        if (profileNotifications.size() > 0) {
            notificationTypes++;
        }

        if (chatNotifications.size() > 0) {
            notificationTypes++;
        }

        return notificationTypes > 1;
    }

    // Cases follow the declaration order of NotificationType.
    private boolean shouldNotify(NotificationType type, Long itemId) {
        // Ordinals 1 to 4 each follow their own preference flag, and 7, 8, 11, 12 and 14 to 16 always pass. Any
        // other type is rejected unless the caller exempts it.
        switch (type.ordinal()) {
            case 1:
                return preferences.commentNotificationsEnabled().get();
            case 2:
                return preferences.followNotificationsEnabled().get();
            case 3:
                return preferences.publicationNoteNotificationsEnabled().get();
            case 4:
                return preferences.profileNoteNotificationsEnabled().get();
            case 5:
                // Ordinal 5 passes only when its flag is on and itemId differs from
                // userSession.getPrivateChat(). A null itemId never equals that value, so it passes whenever
                // the flag is on.
                return !(!preferences.chatNotificationsEnabled().get() || userSession.getPrivateChat().get().equals(itemId));
            case 7:
            case 8:
            case 11:
            case 12:
            case 14:
            case 15:
            case 16:
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Every value read below is a string from this payload map; each key is optional unless a
        // toString call is made on it unconditionally.
        Map<String, String> data = remoteMessage.getData();

        // The sync is dispatched for every message before any filtering, so even suppressed or
        // disabled pushes still refresh local data.
        syncManager.dispatchSync();

        // en_US is replaced only when a locale preference exists; updating the resource
        // configuration makes the getString calls below resolve in that language.
        Locale locale = LocaleUtils.toLocale("en_US");
        if (preferences.locale().exists()) {
            String preferredLanguage = preferences.locale().get();

            locale = Strings.toLocale(preferredLanguage);
        }

        Configuration config = new Configuration();
        config.locale = locale;
        this.getResources().updateConfiguration(config, null);

        // Master push switch; when off, only the sync and locale steps above have run.
        boolean shouldNotify = preferences.pushEnabled().get();
        if (!shouldNotify) {
            return;
        }

        // Messages without a type are dropped silently.
        if (data.get("notificationType") == null) {
            return;
        }

        String notificationName = data.get("notificationType").toString();

        Long itemId = null;
        // itemId is optional; a non-numeric value makes parseLong throw NumberFormatException
        // here, before the try, so it leaves onMessageReceived uncaught.
        if (data.get("itemId") != null) {
            itemId = Long.parseLong(data.get("itemId").toString());
        }

        NotificationType notification;
        try {
            // valueOf throws IllegalArgumentException for a name that is not a NotificationType
            // constant; the catch at the end swallows it, so such messages post nothing.
            // NumberFormatException from the notificationId parse further down is a subclass and
            // ends the same way.
            notification = NotificationType.valueOf(notificationName);
            // The three named types bypass the preference check. Any other type shouldNotify
            // rejects stops here, but unless its ordinal is 0 the application still refreshes its
            // notification list.
            if (!shouldNotify(notification, itemId)
                    && !notification.equals(NotificationType.FLEEBER_COMMUNICATION)
                    && !notification.equals(NotificationType.PUBLICATION_AUDIO_TRANSCODED)
                    && !notification.equals(NotificationType.PUBLICATION_VIDEO_TRANSCODED)) {
                //Do not create notification if user configured to be off.
                if (notification.ordinal() != 0) {
                    ((AmyApplication) getApplication()).refreshNotifications();
                }
                return;
            }


            // The channel id "general" must match the channel created below on Android O and
            // later, or the notification is not shown there.
            final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "general");
            builder.setSmallIcon(R.drawable.ic_stat_amy_logo_white);

            // Ordinals 0 and 5 get high priority, though ordinal 5 returns in the switch below
            // before anything is posted.
            builder.setPriority(notification.ordinal() == 0 || notification.ordinal() == 5 ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT);

            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);

            builder.setCategory(NotificationHelper.categoryFor(notification));
            builder.setAutoCancel(true);
            builder.setColor(getResources().getColor(R.color.primaryColor));
            // Light colour in ARGB, blinking one second on and one second off.
            builder.setLights(0xFFFF2200, 1000, 1000);

            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);

            // All three styles are prepared but each branch attaches at most one; a later setStyle
            // replaces an earlier one, as the bigImage path does for case 0.
            final NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            final NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            final NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            // Set only in the grouped branches; it suppresses the avatar download and the
            // notificationId extra, since a grouped notification stands for several server items.
            boolean moreThanOneNotification = false;
            String urlRedirect = null;

            // Every type reaching this line must carry a title; without one, toString throws
            // NullPointerException, which the IllegalArgumentException catch does not handle. The
            // sanitized form goes into grouped lines and joined titles, while single notifications
            // show the raw title.
            String sanitizedTitle = StringSanitizer.sanitize(data.get("title").toString());

            // Ordinals with no case here leave title and text unset, yet the notification is still
            // built and posted below.
            switch (notification.ordinal()) {
                case 0:
                    builder.setContentTitle(data.get("title").toString());
                    builder.setContentText(data.get("message").toString());

                    bigTextStyle.setBigContentTitle(data.get("title").toString());
                    bigTextStyle.bigText(data.get("message").toString());

                    builder.setStyle(bigTextStyle);

                    if (data.get("extras") != null) {
                        Type type = new TypeToken<Map<String, String>>() {
                        }.getType();
                        // extras arrives as a JSON object string and is decoded into a
                        // string-to-string map.
                        Map<String, String> extras = new Gson().fromJson(data.get("extras").toString(), type);

                        // A "bigImage" URL swaps big text for a big picture. The download runs
                        // synchronously inside onMessageReceived; on IOException the picture stays
                        // unset but the picture style is still attached.
                        if (extras.containsKey("bigImage")) {
                            bigPictureStyle.setBigContentTitle(data.get("title").toString());
                            bigPictureStyle.setSummaryText(data.get("message").toString());
                            URL url;
                            try {
                                url = new URL(extras.get("bigImage"));
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                connection.setDoInput(true);
                                connection.connect();
                                InputStream input = connection.getInputStream();
                                bigPictureStyle.bigPicture(BitmapFactory.decodeStream(input));
                            } catch (IOException e) {
                                //skip
                            }

                            builder.setStyle(bigPictureStyle);

                        }

                        // Only ordinal 0 reads urlRedirect; NotificationRedirect then opens it as
                        // an ACTION_VIEW intent instead of an app screen.
                        if (extras.containsKey("urlRedirect")) {
                            urlRedirect = extras.get("urlRedirect");
                        }
                    }
                    break;
                case 1:
                case 3: {
                    // Grouping needs both an in-process entry and a positive preferences.publicationNotificationCount()
                    // value. Once NotificationRedirect zeroes that value, or the process restarts,
                    // the next message starts a fresh single notification.
                    if (publicationNotifications.size() > 0 && preferences.publicationNotificationCount().get() > 0) {
                        moreThanOneNotification = true;

                        // Titles accumulate, e.g. "A" then "A, B" after the second grouped
                        // message.
                        publicationTitles += ", " + sanitizedTitle;
                        SpannableString ssb = new SpannableString(sanitizedTitle);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, sanitizedTitle.length(), 0);
                        publicationNotifications.add(TextUtils.concat(ssb, " ", data.get("message").toString()));

                        // The persisted counter can exceed the list size: after a restart the list
                        // is empty, so with a counter of 2 the else branch raises it to 3 with one
                        // line; the next message groups, raising it to 4 with two lines.
                        preferences.publicationNotificationCount().put(preferences.publicationNotificationCount().get() + 1);

                        builder.setContentTitle(getResources().getString(R.string.publicationsNotificationsTitle, publicationNotifications.size()));
                        builder.setContentText(publicationTitles);

                        inboxStyle.setBigContentTitle(getResources().getString(R.string.publicationsNotificationsTitle, publicationNotifications.size()));

                        for (CharSequence notificationText : publicationNotifications) {
                            inboxStyle.addLine(notificationText);
                        }

                        // In the example above 4 minus 2 leaves 2, shown in the summary text; when
                        // counter and list size match, no summary is set.
                        int remainingNotifications = preferences.publicationNotificationCount().get() - publicationNotifications.size();
                        if (remainingNotifications > 0) {
                            inboxStyle.setSummaryText(getResources().getString(R.string.moreXOthers, remainingNotifications));
                        }

                        builder.setStyle(inboxStyle);
                    } else {
                        // The counter is incremented even when a fresh group starts, so a nonzero
                        // value left from an earlier process keeps growing, while the list is
                        // reset to this one line.
                        preferences.publicationNotificationCount().put(preferences.publicationNotificationCount().get() + 1);

                        publicationTitles = sanitizedTitle;
                        publicationNotifications.clear();
                        SpannableString ssb = new SpannableString(sanitizedTitle);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, sanitizedTitle.length(), 0);
                        publicationNotifications.add(TextUtils.concat(ssb, " ", data.get("message").toString()));

                        builder.setContentTitle(data.get("title").toString());
                        builder.setContentText(data.get("message").toString());

                        bigTextStyle.setBigContentTitle(data.get("title").toString());
                        bigTextStyle.bigText(data.get("message").toString());

                        builder.setStyle(bigTextStyle);
                    }

                    // The badge number is the persisted counter, not the number of visible lines.
                    builder.setNumber(preferences.publicationNotificationCount().get());

                    break;
                }
                case 2:
                case 4:
                    // Same grouping scheme as publications, using preferences.profileNotificationCount() and the profile
                    // list.
                    if (profileNotifications.size() > 0 && preferences.profileNotificationCount().get() > 0) {
                        moreThanOneNotification = true;

                        profileTitles += ", " + sanitizedTitle;
                        SpannableString ssb = new SpannableString(sanitizedTitle);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, sanitizedTitle.length(), 0);
                        profileNotifications.add(TextUtils.concat(ssb, " ", data.get("message").toString()));

                        // As in the publication branch, the counter is incremented after the line
                        // is added and before the title is built from the list size.
                        preferences.profileNotificationCount().put(preferences.profileNotificationCount().get() + 1);
                        builder.setContentTitle(getResources().getString(R.string.profileNotificationsTitle, profileNotifications.size()));
                        builder.setContentText(profileTitles);

                        inboxStyle.setBigContentTitle(getResources().getString(R.string.profileNotificationsTitle, profileNotifications.size()));

                        for (CharSequence notificationText : profileNotifications) {
                            inboxStyle.addLine(notificationText);
                        }

                        int remainingNotifications = preferences.profileNotificationCount().get() - profileNotifications.size();
                        if (remainingNotifications > 0) {
                            inboxStyle.setSummaryText(getResources().getString(R.string.moreXOthers, remainingNotifications));
                        }

                        builder.setStyle(inboxStyle);
                    } else {
                        preferences.profileNotificationCount().put(preferences.profileNotificationCount().get() + 1);

                        profileTitles = sanitizedTitle;
                        profileNotifications.clear();
                        SpannableString ssb = new SpannableString(sanitizedTitle);
                        ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, sanitizedTitle.length(), 0);
                        profileNotifications.add(TextUtils.concat(ssb, " ", data.get("message").toString()));

                        builder.setContentTitle(data.get("title").toString());
                        builder.setContentText(data.get("message").toString());

                        bigTextStyle.setBigContentTitle(data.get("title").toString());
                        bigTextStyle.bigText(data.get("message").toString());

                        builder.setStyle(bigTextStyle);
                    }

                    // Badge number for profile groups, again the persisted count rather than the
                    // list size.
                    builder.setNumber(preferences.profileNotificationCount().get());

                    break;
                // These ordinals show title and message as plain big text with no grouping.
                // Ordinals 9 and 10 fail shouldNotify, so they reach this case only if they are
                // among the three exempt types.
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                case 15:
                case 16:
                    builder.setContentTitle(data.get("title").toString());
                    builder.setContentText(data.get("message").toString());

                    bigTextStyle.setBigContentTitle(data.get("title").toString());
                    bigTextStyle.bigText(data.get("message").toString());

                    builder.setStyle(bigTextStyle);
                    break;
                // Ordinal 5 returns here after the builder is configured, so it never posts a
                // notification and skips the refresh at the end.
                case 5:
                    return;
            }

            URL url = null;
            // The avatar becomes the large icon only for single notifications; like the big image,
            // it is fetched synchronously and skipped on IOException.
            if (data.get("avatarImage") != null && !moreThanOneNotification) {
                try {
                    url = new URL(data.get("avatarImage").toString());

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    builder.setLargeIcon(myBitmap);
                } catch (IOException e) {
                    //skip
                }
            }

            // extras is forwarded as the raw JSON string for NotificationRedirect to decode
            // itself.
            String extras = "";
            if (data.get("extras") != null) {
                extras = data.get("extras").toString();
            }

            Intent intent = new Intent(this, NotificationRedirect_.class);
            intent.putExtra("moreThanOneNotification", moreThanOneNotification);
            // Always false from this listener, so NotificationRedirect opens a single chat for
            // ordinal 5.
            intent.putExtra("moreThanOneChatNotification", false);
            intent.putExtra("multipleNotificationTypes", hasMultipleNotificationTypes());
            intent.putExtra("extras", extras);
            // NotificationRedirect reads this with a default of 0, so a message without itemId
            // arrives there as 0.
            intent.putExtra("itemId", itemId);

            if (urlRedirect != null) {
                intent.putExtra("urlRedirect", urlRedirect);
            }

            // The action carries the enum constant name; NotificationRedirect rebuilds the type
            // from it with valueOf.
            intent.setAction(notification.toString());

            // Single notifications carry the server notificationId so the tap can mark it read;
            // grouped ones omit it, and NotificationRedirect then skips that call.
            if (!moreThanOneNotification && data.get("notificationId") != null) {
                intent.putExtra("notificationId", Long.parseLong(data.get("notificationId").toString()));
            }

            // Request code 0 with FLAG_UPDATE_CURRENT means intents that differ only in extras
            // share one PendingIntent, so a newer notification of the same type rewrites the
            // extras an older one would deliver.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Creating a channel that already exists leaves its settings unchanged, so repeating
            // this for every message is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                CharSequence name = getResources().getString(R.string.general);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel mChannel = new NotificationChannel("general", name, importance);
                mChannel.setShowBadge(true);
                mNotificationManager.createNotificationChannel(mChannel);
            }

            // Types that map to the same id replace each other on screen; this is how a grouped
            // inbox notification replaces the earlier single one.
            mNotificationManager.notify(NotificationHelper.notificationIdFor(notification), builder.build());

            if (notification.ordinal() != 0) {
                ((AmyApplication) getApplication()).refreshNotifications();
            }
        } catch (IllegalArgumentException e) {
            //skip
        }
    }

    @Override
    public void onNewToken(String s) {
        // The refreshed token is handed on unchanged.
        pushTokenHelper.updateToken(s);
    }
}
