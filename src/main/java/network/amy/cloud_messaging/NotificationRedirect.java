/*
 * Activity started when the user taps a notification posted by FleeberFCMListener. It rebuilds the
 * type from the intent action, marks the server notification read, and resets the group counters
 * and lists for that type so the next push starts a fresh notification. It then chooses a
 * destination, in order: an external URL for ordinal 0, Home when several types are pending, or a
 * screen chosen per ordinal from itemId and the decoded extras. When it is the task root the
 * destination is launched with Home as parent; either way it finishes immediately.
 */
package network.amy.cloud_messaging;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.TaskStackBuilder;

import com.fleeber.api.domain.enumx.NotificationType;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import network.amy.AmyApplication;
import network.amy.activities.events.EventActivity_;
import network.amy.activities.home.HomeActivity_;
import network.amy.messages.PublicationActivity_;
import network.amy.profiles.BandProfile_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.chats.ChatMessagesActivity_;
import network.amy.react.chats.PrivateChatsActivity_;
import network.amy.react.events.EditJamInformationReactActivity_;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ChatNotifier;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.sharedpreferences.Pref;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ExtendedMarker;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationsRestClient;
import unnamed.ActivityPresenter;

@EActivity
public class NotificationRedirect extends Activity implements NetworkErrorHandler.MessageErrorListener {

    @Pref
    ActivityPresenter preferences;

    @Bean
    ExtendedMarker apiService;

    @Bean
    EventTracker analyticsTracker;

    @Bean
    ChatNotifier notificationClearer;

    @Bean
    HeaderInterceptor headerInterceptor;


    /**
     * A notificationId of 0 means the notification was grouped or carried no id, so no server call
     * or refresh happens.
     */
    public void markNotificationRead() {
        Long notificationId = getIntent().getLongExtra("notificationId", 0L);

        if (notificationId != 0L) {
            ((NotificationsRestClient) apiService).markAsRead(notificationId);
            ((AmyApplication) getApplication()).refreshNotifications();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action must be a NotificationType constant name, as the listener sets; a missing or
        // unknown action makes valueOf throw and ends onCreate.
        NotificationType notification = NotificationType.valueOf(getIntent().getAction());

        Intent notificationRedirect = null;
        boolean moreThanOneType = getIntent().getBooleanExtra("multipleNotificationTypes", false);
        String urlRedirect = getIntent().getStringExtra("urlRedirect");
        boolean redirect = false;

        // The REST client's timeouts and error handler must be set before markNotificationRead
        // uses it; errors are reported to onMessageError, which ignores them.
        NetworkErrorHandler.applyDefaultTimeouts(((NotificationsRestClient) apiService).getRestTemplate(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(apiService, this, this, false);

        markNotificationRead();

        // Cases follow the declaration order of NotificationType.
        switch (notification.ordinal()) {
            case 2:
            case 4:
                preferences.profileNotificationCount().put(0);
                FleeberFCMListener.profileNotifications.clear();
                break;
            case 1:
            case 3:
                preferences.publicationNotificationCount().put(0);
                FleeberFCMListener.publicationNotifications.clear();
                break;
            case 5:
                notificationClearer.reset();
                break;
            case 0:
                // Ordinal 0 resets nothing and opens its URL only when the listener forwarded one.
                if (urlRedirect != null) {
                    redirect = true;
                }
                break;
            case 7:
            case 8:
            case 11:
            case 12:
                // Ordinals 7, 8, 11 and 12 only zero this counter; the listener shown does not
                // increment it.
                preferences.bandNotificationCount().put(0);
                break;
        }

        // A URL redirect takes precedence over the multiple-types case, which in turn wins over
        // the per-type screens.
        if (redirect) {
            notificationRedirect = new Intent(Intent.ACTION_VIEW, Uri.parse(urlRedirect));
        } else if (moreThanOneType) {
            notificationRedirect = new Intent(this, HomeActivity_.class);
            analyticsTracker.logPushNotificationClick(false, "");
        } else {
            analyticsTracker.logPushNotificationClick(true, notification.name());
            Map<String, String> extras = new HashMap<>();

            Type type = new TypeToken<Map<String, String>>() {
            }.getType();
            // Without the extras string the map stays empty, so every containsKey check below
            // fails.
            if (getIntent().getStringExtra("extras") != null) {
                extras = new Gson().fromJson(getIntent().getStringExtra("extras"), type);
            }
            getIntent().getBooleanExtra("moreThanOneNotification", false);
            // 0 when the listener had no itemId.
            Long itemId = getIntent().getLongExtra("itemId", 0L);
            boolean moreThanOneChatNotification = getIntent().getBooleanExtra("moreThanOneChatNotification", false);

            switch (notification.ordinal()) {
                // Ordinals 9, 10, 1 and 3 build the same publication intent; publicationId falls
                // back to 0 when absent, and a non-numeric value makes parseLong throw.
                case 9:
                case 10:
                    Long publicationId = 0L;

                    if (extras.containsKey("publicationId")) {
                        publicationId = Long.parseLong(extras.get("publicationId"));
                    }

                    notificationRedirect = new Intent(this, PublicationActivity_.class);
                    notificationRedirect.putExtra("wallPubId", itemId);
                    notificationRedirect.putExtra("publicationId", publicationId);

                    break;
                case 1:
                case 3:
                    publicationId = 0L;

                    if (extras.containsKey("publicationId")) {
                        publicationId = Long.parseLong(extras.get("publicationId"));
                    }

                    notificationRedirect = new Intent(this, PublicationActivity_.class);
                    notificationRedirect.putExtra("wallPubId", itemId);
                    notificationRedirect.putExtra("publicationId", publicationId);

                    break;
                case 2:
                case 4: {
                    // A known profile type opens the matching profile screen; without
                    // profileTypeBase the item is treated as a publication.
                    ProfileTypeBase profileType = null;
                    if (extras.containsKey("profileTypeBase")) {
                        // valueOf throws on any name not in ProfileTypeBase; such a type opens Home.
                        try {
                            profileType = ProfileTypeBase.valueOf(extras.get("profileTypeBase"));
                        } catch (IllegalArgumentException e) {
                            notificationRedirect = new Intent(this, HomeActivity_.class);
                            // This break leaves the switch, skipping the rest of the case and
                            // keeping the Home intent.
                            break;
                        }
                    }

                    if (profileType != null) {
                        // Checks run in order musician, provider, band; the first match wins, and
                        // a type matching none opens Home.
                        if (profileType.isUserMusician()) {

                            notificationRedirect = new Intent(this, UserMusicianProfile_.class);
                            notificationRedirect.putExtra("profileId", itemId);
                            notificationRedirect.putExtra("profileType", profileType.getId());
                        } else if (profileType.isProvider()) {
                            notificationRedirect = new Intent(this, CommonProviderProfile_.class);
                            notificationRedirect.putExtra("profileId", itemId);
                            notificationRedirect.putExtra("profileType", profileType.getId());
                        } else if (profileType.isBand()) {
                            notificationRedirect = new Intent(this, BandProfile_.class);
                            notificationRedirect.putExtra("profileId", itemId);
                            notificationRedirect.putExtra("profileType", profileType.getId());
                        } else {
                            notificationRedirect = new Intent(this, HomeActivity_.class);
                        }
                    } else {
                        publicationId = 0L;

                        if (extras.containsKey("publicationId")) {
                            publicationId = Long.parseLong(extras.get("publicationId"));
                        }

                        notificationRedirect = new Intent(this, PublicationActivity_.class);
                        notificationRedirect.putExtra("wallPubId", itemId);
                        notificationRedirect.putExtra("publicationId", publicationId);
                    }
                    break;
                }
                case 5:
                    if (!moreThanOneChatNotification) {
                        notificationRedirect = new Intent(this, ChatMessagesActivity_.class);
                        // The chat screen takes an int, so the long itemId is narrowed with
                        // intValue.
                        notificationRedirect.putExtra("chatId", itemId.intValue());
                        notificationRedirect.putExtra("origin", "ChatList");
                    } else {
                        notificationRedirect = new Intent(this, PrivateChatsActivity_.class);
                    }
                    break;
                case 7:
                case 8:
                case 12:
                    // Ordinals 7, 8 and 12 treat itemId as a band profile id with the BAND_ARTIST
                    // type.
                    notificationRedirect = new Intent(this, BandProfile_.class);
                    notificationRedirect.putExtra("profileId", itemId);
                    notificationRedirect.putExtra("profileType", ProfileTypeBase.BAND_ARTIST.getId());
                    break;
                case 11:
                    // Ordinal 11 takes the profile id from extras rather than itemId and falls
                    // back to Home without it.
                    if (extras.containsKey("profileId")) {
                        Long profileId = Long.parseLong(extras.get("profileId"));

                        notificationRedirect = new Intent(this, BandProfile_.class);
                        notificationRedirect.putExtra("profileId", profileId);
                        notificationRedirect.putExtra("profileType", ProfileTypeBase.BAND_ARTIST.getId());
                    } else {
                        notificationRedirect = new Intent(this, HomeActivity_.class);
                    }

                    break;
                case 14:
                    notificationRedirect = new Intent(this, EditJamInformationReactActivity_.class);
                    notificationRedirect.putExtra("eventId", itemId);
                    // Ordinals 14 to 16 require a numeric positionId in extras, and 15 also an
                    // inviteId; a missing key passes null to parseInt, which throws
                    // NumberFormatException.
                    notificationRedirect.putExtra("positionId", Integer.parseInt(extras.get("positionId")));
                    break;
                case 15:
                    notificationRedirect = new Intent(this, EventActivity_.class);
                    // The event is addressed by a data URI ending in itemId, e.g. itemId 42 gives
                    // a path ending in /event/42.
                    notificationRedirect.setData(Uri.parse("https://app.example/event/" + itemId));
                    notificationRedirect.putExtra("positionId", Integer.parseInt(extras.get("positionId")));
                    notificationRedirect.putExtra("inviteId", Integer.parseInt(extras.get("inviteId")));
                    break;
                case 16:
                    notificationRedirect = new Intent(this, EventActivity_.class);
                    notificationRedirect.setData(Uri.parse("https://app.example/event/" + itemId));
                    notificationRedirect.putExtra("positionId", Integer.parseInt(extras.get("positionId")));
                    break;
                default:
                    notificationRedirect = new Intent(this, HomeActivity_.class);
                    break;
            }
        }

        // When the tap started a new task, a synthetic back stack puts Home under the destination
        // so Back returns to Home instead of leaving the app.
        if (isTaskRoot() && !moreThanOneType) {
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(HomeActivity_.class);
            stackBuilder.addNextIntentWithParentStack(notificationRedirect);
            stackBuilder.startActivities();
        } else {
            if (moreThanOneType) {
                ((AmyApplication) getApplication()).openNotificationsTab = true;
            }

            startActivity(notificationRedirect);
        }

        // Finishing right away keeps this activity out of the back stack.
        finish();
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String errorMsg) {
        //skip
    }
}
