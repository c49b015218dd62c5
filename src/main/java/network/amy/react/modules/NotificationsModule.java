/*
 * Routes a notification opened in JavaScript to a native screen and handles replies to band
 * invitations. openNotification configures the REST client on first use, marks the notification
 * read, then switches on its type id, reading ids from the map and from the JSON string
 * "jsonExtras" to build an intent. For a pending band invitation it shows an accept or refuse
 * dialog whose choice is sent through the band helper with this module as callback. doCallback
 * then asks JavaScript to refetch notifications and, on acceptance, opens the band and tells the
 * profile module to reload. Parsing failures while routing end the handling without any message.
 */
package network.amy.react.modules;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import network.amy.AmyApplication;
import network.amy.activities.events.EventActivity_;
import network.amy.messages.PublicationActivity_;
import network.amy.profiles.BandProfile_;
import network.amy.profiles.CommonProviderProfile_;
import network.amy.profiles.UserMusicianProfile_;
import network.amy.react.events.EditJamInformationReactActivity_;
import network.amy.util.helpers.BandResponseBase;

import org.json.JSONException;
import org.json.JSONObject;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ExtendedMarker;
import unnamed.JsonCallback;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.NotificationsRestClient;

/**
 * Implementing both interfaces lets this module be passed as its own network error listener and as
 * the callback for band replies.
 */
public class NotificationsModule extends ReactContextBaseJavaModule implements NetworkErrorHandler.MessageErrorListener, JsonCallback {
    final BandResponseBase notificationsHelper;
    final ExtendedMarker notificationsRest;
    /**
     * Set on the first openNotification so timeouts and error handling are applied to the REST
     * client once per module instance.
     */
    boolean configured = false;

    public NotificationsModule(ReactApplicationContext reactContext, BandResponseBase bandHelper) {
        super(reactContext);
        notificationsHelper = bandHelper;
        reactContext.getCurrentActivity();
        // Created as a NotificationsRestClient so the casts in openNotification hold.
        notificationsRest = new NotificationsRestClient();
        AmyApplication amyApplication = (AmyApplication)getReactApplicationContext().getApplicationContext();
        amyApplication.reactModules.notificationsModule = this;
    }

    @Override
    public String getName() {
        return "NotificationsModule";
    }

    /**
     * Errors reported here cause no action in this module.
     */
    @Override
    public void onMessageError(HttpStatusCodeException error, String errorMessage) {

    }

    @Override
    public void doCallback(final int methodId, JSONObject response) {
        // Only responses with method id 100 are handled; every other id is ignored.
        if(methodId == 100) {
            // The refresh is requested before checking the answer, so it happens on acceptance,
            // refusal and even when the response cannot be parsed.
            getNotifications();
            try {
                if(response.getBoolean("accepted")) {
                    Intent intent = new Intent(getCurrentActivity(), BandProfile_.class);
                    // The id arrives as a string and is parsed to long; only JSONException is
                    // caught in this method.
                    intent.putExtra("profileId", Long.parseLong(response.getString("bandProfileId")));
                    intent.putExtra("profileType", ProfileTypeBase.BAND_ARTIST.getId());
                    getCurrentActivity().startActivity(intent);
                    AmyApplication amyApplication = (AmyApplication)getReactApplicationContext().getApplicationContext();
                    // Opening the band is paired with telling the profile module to emit
                    // "reload_profiles" so profile lists pick up the new membership.
                    amyApplication.reactModules.profileModule.sendEvent("reload_profiles", null);
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @ReactMethod
    public void getNotifications() {
        getReactApplicationContext().
                getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).
                emit("get_notifications", null);
    }

    @ReactMethod
    public void openNotification(final ReadableMap notification) {
        if(!configured) {
            // Applies default timeouts to the underlying REST template, then routes network errors
            // to onMessageError of this module.
            NetworkErrorHandler.applyDefaultTimeouts(((NotificationsRestClient) notificationsRest).getRestTemplate(),
                    NotificationConfigHelper.getInstance(getCurrentActivity(), null));
            NetworkErrorHandler.handleNetworkError(notificationsRest, getCurrentActivity(), this, false);
            configured = true;
        }
        ((NotificationsRestClient)notificationsRest).markAsRead((long)notification.getInt("id"));
        try {
            Bundle bundle = new Bundle();
            Intent intent;
            switch (notification.getInt("notificationTypeId")) {
                // band membership: ask to accept or refuse while pending, else open the band
                case 7:
                    // Long.parseLong throws NumberFormatException, a subclass of
                    // IllegalArgumentException, so a non-numeric id also ends in the catch below.
                    final Long bandProfileId = Long.parseLong(new JSONObject(notification.getString("jsonExtras")).
                            getString("bandProfileId"));
                    // Boolean.parseBoolean gives true only for "true" in any case; any other
                    // value, such as "yes", opens the band directly.
                    boolean pending = Boolean.parseBoolean(new JSONObject(notification.getString("jsonExtras")).getString("pending"));
                    if(pending) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getCurrentActivity());
                        // The dialog message is the join_band string formatted with the band name
                        // from the extras.
                        alertDialogBuilder.setMessage(getCurrentActivity().getResources().
                                getString(R.string.join_band, new JSONObject(notification.getString("jsonExtras")).getString("bandName")));
                        alertDialogBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The item id identifies the invitation and true means accept; the
                                // outcome returns through doCallback.
                                notificationsHelper.respondToBand((long) notification.getInt("itemId"), bandProfileId, true,
                                        NotificationsModule.this);
                            }
                        });

                        alertDialogBuilder.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // Same request with false, so doCallback refreshes notifications
                                // but opens no band.
                                notificationsHelper.respondToBand((long) notification.getInt("itemId"), bandProfileId, false,
                                        NotificationsModule.this);
                            }
                        });

                        // Dismissing the dialog without pressing a button sends no reply.
                        alertDialogBuilder.show();
                    } else {
                        intent = new Intent(getCurrentActivity(), BandProfile_.class);
                        intent.putExtra("profileId", bandProfileId);
                        intent.putExtra("profileType", ProfileTypeBase.BAND_ARTIST.getId());
                        getCurrentActivity().startActivity(intent);
                    }
                    break;
                // open the profile screen matching the profile type
                case 2:
                case 4:
                case 8:
                case 12:
                    // For these types the item id is the profile to open, widened from int to
                    // long.
                    bundle.putLong("profileId", notification.getInt("itemId"));
                    // valueOf needs the exact constant name. An unknown name throws
                    // IllegalArgumentException, which the catch below ends like a JSONException.
                    ProfileTypeBase profileTypeBase = ProfileTypeBase.valueOf(
                            new JSONObject(notification.getString("jsonExtras")).getString("profileTypeBase"));
                    bundle.putInt("profileType", profileTypeBase.getId());
                    // Musician is tested before band, and every other profile type opens the
                    // common provider screen.
                    if(profileTypeBase.isUserMusician()) {
                        intent = new Intent(getCurrentActivity(), UserMusicianProfile_.class);
                    } else if(profileTypeBase.isBand()) {
                        intent = new Intent(getCurrentActivity(), BandProfile_.class);
                    } else {
                        intent = new Intent(getCurrentActivity(), CommonProviderProfile_.class);
                    }
                    intent.putExtras(bundle);
                    getCurrentActivity().startActivity(intent);
                    break;
                // These types open nothing, but the notification has already been marked read.
                case 0:
                case 5:
                case 6:
                    break;
                // open the comments of a publication
                case 1:
                case 3:
                case 9:
                case 10:
                    // The publication id comes from the extras while the item id is passed as the
                    // wall publication id.
                    Long publicationId = Long.parseLong(
                            new JSONObject(notification.getString("jsonExtras")).getString("publicationId"));
                    bundle.putLong("wallPubId", notification.getInt("itemId"));
                    bundle.putLong("publicationId", publicationId);
                    intent = new Intent(getCurrentActivity(), PublicationActivity_.class);
                    intent.putExtras(bundle);
                    getCurrentActivity().startActivity(intent);
                    break;
                case 15:
                    // The event id goes into the URI path rather than an extra, so item 42 yields
                    // a path ending in /event/42.
                    long invitedEventId = notification.getInt("itemId");
                    final int invitedPositionId = Integer.parseInt(
                            new JSONObject(notification.getString("jsonExtras")).getString("positionId"));
                    final int inviteId = Integer.parseInt(
                            new JSONObject(notification.getString("jsonExtras")).getString("inviteId"));

                    intent = new Intent(getCurrentActivity(), EventActivity_.class);
                    intent.setData(Uri.parse("https://shared.service.example/event/" + invitedEventId));
                    intent.putExtra("positionId", invitedPositionId);
                    intent.putExtra("inviteId", inviteId);
                    getCurrentActivity().startActivity(intent);
                    break;
                // Same as type 15 but without an invite id, so the event screen gets only the
                // position.
                case 16:
                    long eventId = notification.getInt("itemId");
                    final int positionId = Integer.parseInt(
                            new JSONObject(notification.getString("jsonExtras")).getString("positionId"));

                    intent = new Intent(getCurrentActivity(), EventActivity_.class);
                    intent.setData(Uri.parse("https://shared.service.example/event/" + eventId));
                    intent.putExtra("positionId", positionId);
                    getCurrentActivity().startActivity(intent);
                    break;
                // Here the event id is an int extra, not part of the URI as in types 15 and 16.
                case 14:
                    intent = new Intent(getCurrentActivity(), EditJamInformationReactActivity_.class);
                    intent.putExtra("eventId", notification.getInt("itemId"));
                    intent.putExtra("positionId", Integer.parseInt(
                            new JSONObject(notification.getString("jsonExtras")).getString("positionId")));
                    getCurrentActivity().startActivity(intent);
                    break;
                // The band comes from the extras and the item id is passed as the long extra
                // "position".
                case 11:
                    intent = new Intent(getCurrentActivity(), BandProfile_.class);
                    intent.putExtra("profileId",
                            Long.parseLong(new JSONObject(notification.getString("jsonExtras")).getString("bandProfileId")));
                    intent.putExtra("profileType", ProfileTypeBase.BAND_ARTIST.getId());
                    intent.putExtra("position", (long) notification.getInt("itemId"));
                    getCurrentActivity().startActivity(intent);
                    break;
                // Any type not listed above falls back to opening the "deepLink" URL with
                // ACTION_VIEW.
                default:
                    Uri page = Uri.parse(notification.getString("deepLink"));
                    intent = new Intent(Intent.ACTION_VIEW, page);
                    getCurrentActivity().startActivity(intent);
            }
        } catch (JSONException | IllegalArgumentException ignored) {
        }
    }
}
