/*
 * Tracks whether the viewer follows or has blocked one profile, and changes both through the
 * server while keeping a local follow table and listeners in step. toggleFollow flips the
 * in-memory state and notifies the listener before the network call. It then confirms that state,
 * corrects it to the server's answer, or rolls it back when the call fails. A confirmed result is
 * written to the content provider and broadcast as "profileFollow". toggleBlock stores the
 * server's answer and reports it through onMessageError, and the static openProfile picks and
 * starts a profile screen by profile type.
 */
package network.amy.profiles;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.follows.ProfileFollow;

import java.sql.Date;
import java.util.Collections;

import network.amy.db.provider.DBContentProvider;
import network.amy.rest.common.data.ApiResponseWithException;
import network.amy.util.helpers.AnalyticsTracker;

import unnamed.ActivityPresenter;
import unnamed.NetworkErrorHandler;
import org.springframework.web.client.HttpStatusCodeException;
import unnamed.AppState;
import unnamed.BlockService;
import org.androidannotations.rest.spring.api.RestClientErrorHandling;
import unnamed.HeaderInterceptor;
import unnamed.ProfileFollowColumns;
import unnamed.ProfileService;
import unnamed.ProfileValues;
import unnamed.ThreadRunner;

public class ProfileRelationManager implements NetworkErrorHandler.MessageErrorListener {
    /**
     * Last known follow state; toggleFollow changes it before the server answers and may revert
     * it, and setFollowing overwrites it from loaded profile data.
     */
    private boolean following;
    /**
     * Starts false and changes only through setBlocked or a non-null server answer in toggleBlock.
     */
    private boolean blocked = false;
    AppState appState;
    /**
     * Declared with a general type, but toggleFollow casts it to ProfileService, so it must hold a
     * ProfileService by then.
     */
    RestClientErrorHandling followApi;
    BlockService blockApi;
    HeaderInterceptor headerInterceptor;

    Context context;
    ActivityPresenter presenter;
    AnalyticsTracker analytics;

    /**
     * Chooses the activity from the ordinal of the type found for profileType: ordinal 0 opens the
     * musician screen, 19 the band screen, and any other ordinal the common provider screen. When
     * a transition view is given, context must be an Activity, because it is cast to build the
     * shared-element animation named "profile_image_header".
     */
    public static void openProfile(Context context, int profileType, Long idProfile, View transitionAnimation, String image) {
        Intent intent;
        Bundle bundle = new Bundle();
        switch (ProfileTypeBase.findById(profileType).ordinal()) {
            case 0:
                intent = new Intent(context, UserMusicianProfile_.class);
                break;
            case 19:
                intent = new Intent(context, BandProfile_.class);
                break;
            default:
                intent = new Intent(context, CommonProviderProfile_.class);
                break;
        }
        bundle.putInt("profileType", profileType);
        // putLong takes a primitive long, so idProfile must not be null here.
        bundle.putLong("profileId", idProfile);
        intent.putExtras(bundle);
        // The bundle is put on the intent again after the image and animated flag are added,
        // because putExtras copies the extras at the moment it is called.
        if (transitionAnimation != null) {
            bundle.putString("profileImage", image);
            bundle.putBoolean("animated", true);
            intent.putExtras(bundle);
            Pair<View, String> sharedElement = new Pair<>(transitionAnimation, "profile_image_header");
            Bundle transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, sharedElement).toBundle();
            context.startActivity(intent, transitionOptions);
        } else
            context.startActivity(intent);
    }

    public boolean isFollowing() {
        return following;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /**
     * Reads only the local follow table, not the server. It returns true only when a row exists
     * with this id_profile and has_follow equal to "1". The cursor is closed on both paths, and a
     * null cursor counts as not followed.
     */
    public boolean isFollowed(Long idProfile) {
        Cursor data = context.getContentResolver().query(DBContentProvider.profileFollowUri,
                new String[]{
                        "id_profile"
                },
                String.format("%s = ? AND %s = ?",
                        "id_profile", "has_follow"), new String[]{
                        String.valueOf(idProfile),
                        "1"
                }, null);
        if (data != null) {
            if (data.moveToNext()) {
                data.close();
                return true;
            }
            data.close();
        }
        return false;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    /**
     * The UI is updated before the blocking server call. Example: following is false, so the
     * listener gets true and following becomes true; if the server then answers false, following
     * is reset to false and the listener is told again.
     */
    public void toggleFollow(Long idProfile, FollowListener listener, String profileTitle) {
        // Logs the intended new state, which is computed before following is flipped.
        analytics.logProfileFollow(!isFollowing(), profileTitle);
        // Marks follows as changed in app state whether or not the call later succeeds.
        appState.followsChanged().put(true);
        listener.onFollowChanged(!following);
        following = !following;
        // The second argument is the viewer's own profile id from the presenter; a null response
        // means the call failed.
        ApiResponseWithException response = ((ProfileService) followApi).toggleFollow(idProfile, presenter.profileId().get());
        if (response != null) {
            if (response.getResponse() != null) {
                // When the server disagrees with the value set in advance, the server's answer
                // wins and the listener hears the corrected state.
                if (response.getResponse() != following) {
                    following = response.getResponse();
                    listener.onFollowChanged(following);
                }
                boolean contains;
                Cursor data;
                ProfileFollow follow;
                // Looks for an existing local row for this profile, which decides between update
                // and insert below.
                data = context.getContentResolver().query(DBContentProvider.profileFollowUri, ProfileFollowColumns.PROJECTION, String.format("%s = ?", "id_profile"), new String[]{String.valueOf(idProfile)}, null);
                if (data != null) {
                    contains = data.moveToNext();
                    if (contains) {
                        follow = ProfileValues.fromCursor(data);
                        follow.setFollow(following);
                    } else {
                        follow = new ProfileFollow();
                        follow.setCreated(new Date(System.currentTimeMillis()));
                        follow.setFollow(following);
                        follow.setProfileID(idProfile);
                    }
                    ContentValues[] contentValues = ProfileValues.toFollowContentValues(Collections.singletonList(follow));
                    // Updates by id_profile when a row existed and inserts otherwise, so a second
                    // toggle changes the existing row instead of adding another.
                    if (contains) {
                        context.getContentResolver().update(DBContentProvider.profileFollowUri, contentValues[0], String.format("%s = ?", "id_profile"), new String[]{idProfile + ""}
                        );
                    } else {
                        context.getContentResolver().insert(DBContentProvider.profileFollowUri, contentValues[0]);
                    }
                    // The final state is broadcast only when the cursor query returned a cursor.
                    Intent i = new Intent("profileFollow");
                    i.putExtra("profileId", idProfile);
                    i.putExtra("followed", following);
                    context.sendBroadcast(i);
                    data.close();
                }
            } else {
                // A response without a result carries a message, which MessageTask shows; that
                // needs this object to be a ProfileRelationManager_. The earlier flip is then
                // undone.
                ThreadRunner.runTask("", new MessageTask((ProfileRelationManager_) this, response.getMessage()), 0L);
                listener.onFollowChanged(!following);
                following = !following;
            }
        } else {
            // No response at all: the flip is undone and no message is shown.
            listener.onFollowChanged(!following);
            following = !following;
        }
    }


    /**
     * Unlike following, blocked changes only after the server answers, so a null answer leaves
     * both the state and the menu unchanged. Otherwise the user sees a blocked or unblocked
     * message and the activity rebuilds its options menu to match.
     */
    public void toggleBlock(Long idProfile, Activity activity) {
        Boolean blockResult = blockApi.toggleBlock(idProfile);
        if (blockResult != null) {
            blocked = blockResult;
            if (blocked) {
                onMessageError(null, context.getResources().getString(R.string.profile_blocked));
            } else {
                onMessageError(null, context.getResources().getString(R.string.profile_unblocked));
            }
            activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, String message) {
        // Implemented by ProfileRelationManager_
        throw null;
    }
}
