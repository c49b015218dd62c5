/*
 * React Native bridge module, reached from JavaScript under the name SettingsModule, whose methods
 * switch the active profile or open native screens for logout, profile creation and editing,
 * location, band members, talents and the legal web pages. Every method that opens a screen first
 * checks getCurrentActivity and does nothing without one, except editLocation, which rejects its
 * promise instead. editLocation and locationEdited work as a pair: the first stores its promise in
 * locationPromise and starts the location screen, and the second later resolves that stored
 * promise with the picked place, so locationEdited must only run after editLocation.
 */
package network.amy.react.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.fleeber.R;
import com.fleeber.api.domain.Profile;

import network.amy.Exit_;
import network.amy.activities.profile.EditLocationActivity_;
import network.amy.react.profiles.ArtistMembers_;
import network.amy.react.profiles.edition.EditProfileCommonActivity_;
import network.amy.react.profiles.edition.NewBandActivity_;
import network.amy.react.profiles.edition.NewMusicianActivity_;
import network.amy.react.talents.EditTalentActivity_;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.UserHelper;
import network.amy.webview.SimpleWebViewActivity_;

import unnamed.ProfilePlaceholders;
import unnamed.ActivityPresenter;

public class SettingsModule extends ReactContextBaseJavaModule {

    /**
     * Preferences wrapper that editProfile reads for the stored active profile id.
     */
    final ActivityPresenter userPrefs;
    final EventTracker analyticsHelper;
    final UserHelper userHelper;
    /**
     * Pending promise from the latest editLocation call; a newer call overwrites it, so only the
     * most recent caller can be answered by locationEdited.
     */
    Promise locationPromise;

    @Override
    public String getName() {
        // Must match the name JavaScript uses to look the module up in NativeModules; renaming it
        // breaks every JS caller.
        return "SettingsModule";
    }

    public SettingsModule(final ReactApplicationContext reactContext,
                          final EventTracker analyticsHelper,
                          final ActivityPresenter userPrefs,
                          final UserHelper userHelper) {
        super(reactContext);
        this.analyticsHelper = analyticsHelper;
        this.userPrefs = userPrefs;
        this.userHelper = userHelper;
    }

    @ReactMethod
    public void changeActiveProfile(final ReadableMap profileData, final Promise promise) {
        analyticsHelper.logChangeProfileOpened();
        final Profile profile = new Profile();
        profile.setAvatar(profileData.getString("avatar"));
        profile.setId((long) profileData.getInt("id"));
        profile.setName(profileData.getString("name"));
        profile.setNickname(profileData.getString("nickname"));
        profile.setProfileTypeId(profileData.getInt("profileTypeId"));

        if (profileData.hasKey("verified")) {
            profile.setVerified(profileData.getBoolean("verified"));
        }

        // The profile is switched before the event is emitted, so anything reacting to
        // reload_profiles runs after the change has been made.
        userHelper.changeActiveProfile(profile);

        this.getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("reload_profiles", null);

        // Every call that gets this far resolves with true; this method has no rejecting branch.
        promise.resolve(true);
    }

    @ReactMethod
    public void editLocation(final ReadableMap profile, final int type, final Promise promise) {
        // Without a foreground activity the promise is rejected, and not stored.
        if (getCurrentActivity() != null) {
            locationPromise = promise;
            final Intent editLocation = new Intent(getCurrentActivity(), EditLocationActivity_.class);

            if (!profile.hasKey("lat") || profile.getType("lat") == ReadableType.Null) {
                // No location set yet: hide the back button and close the current screen
                editLocation.putExtra("hideBack", true);
            }

            getCurrentActivity().startActivity(editLocation);

            // finish comes after startActivity because this activity is the launch context; the
            // same lat test as above decides both steps, so they always agree.
            if (!profile.hasKey("lat") || profile.getType("lat") == ReadableType.Null) {
                getCurrentActivity().finish();
            }
        } else {
            promise.reject("500", "Activity dead");
        }
    }

    /**
     * Answers editLocation with the place picked on the location screen.
     */
    public void locationEdited(ReadableMap place) {
        // Precondition: editLocation must have stored a promise first, otherwise locationPromise
        // is null and this throws NullPointerException; the field is not cleared afterwards.
        locationPromise.resolve(place);
    }

    @ReactMethod
    public void logout() {
        if (getCurrentActivity() != null) {
            final Intent goToLogin = new Intent(getCurrentActivity(), Exit_.class);
            // CLEAR_TASK together with NEW_TASK empties the whole task before Exit_ starts, so
            // back cannot reach any earlier screen, and finish then ends this activity as well.
            goToLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            getCurrentActivity().startActivity(goToLogin);
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void newProfile(final boolean closeCurrent) {
        if (getCurrentActivity() != null) {
            // closeCurrent is only passed on to ProfilePlaceholders.show; the current activity is
            // finished in both cases.
            ProfilePlaceholders.show(closeCurrent, true, getCurrentActivity());
            getCurrentActivity().finish();
        }
    }

    @ReactMethod
    public void openPrivacyPolicy() {
        if (getCurrentActivity() != null) {
            final Intent privacyPolicy = new Intent(getCurrentActivity(), SimpleWebViewActivity_.class);
            // The page address comes from a string resource and travels as the intent's data URI,
            // not as an extra.
            privacyPolicy.setData(Uri.parse(getCurrentActivity().getString(R.string.privacy_url)));
            getCurrentActivity().startActivity(privacyPolicy);
        }
    }

    @ReactMethod
    public void openTermsOfUse() {
        if (getCurrentActivity() != null) {
            final Intent termsOfUse = new Intent(getCurrentActivity(), SimpleWebViewActivity_.class);
            termsOfUse.setData(Uri.parse(getCurrentActivity().getString(R.string.terms_url)));
            getCurrentActivity().startActivity(termsOfUse);
        }
    }

    @ReactMethod
    public void createProfile(final String profileType) {
        if (getCurrentActivity() != null) {
            // Example: "DJ" falls through into the MUSICIAN case and sets the dj extra to true,
            // "MUSICIAN" sets it to false, "EXPLORER" opens nothing, and any other string goes to
            // the common editor as the type extra. A null profileType throws NullPointerException
            // at this switch.
            switch (profileType) {
                case "MUSICIAN":
                case "DJ":
                    final Intent musicianIntent = new Intent(getCurrentActivity(), NewMusicianActivity_.class);
                    musicianIntent.putExtra("dj", profileType.equals("DJ"));
                    getCurrentActivity().startActivity(musicianIntent);
                    break;
                case "BAND":
                    final Intent bandIntent = new Intent(getCurrentActivity(), NewBandActivity_.class);
                    getCurrentActivity().startActivity(bandIntent);
                    break;
                case "EXPLORER":
                    break;
                default:
                    final Intent intent = new Intent(getCurrentActivity(), EditProfileCommonActivity_.class);
                    intent.putExtra("type", profileType);
                    getCurrentActivity().startActivity(intent);
            }
        }
    }

    @ReactMethod
    public void editMembers(final Integer profileId) {
        if (getCurrentActivity() != null) {
            final Intent intent = new Intent(getCurrentActivity(), ArtistMembers_.class);
            // An Integer argument selects the Serializable overload of putExtra, so the id is
            // stored boxed and a null id is stored as null instead of failing.
            intent.putExtra("bandId", profileId);
            getCurrentActivity().startActivity(intent);
        }
    }

    @ReactMethod
    public void editProfile() {
        if (getCurrentActivity() != null) {
            analyticsHelper.logProfileEditClicked("settings activity");
            // Takes the active profile id from preferences rather than from JS, after logging the
            // click with the fixed source "settings activity".
            Long profileId = userPrefs.profileId().get();
            Context context = this.getCurrentActivity();
            Intent intent = new Intent(context, EditProfileCommonActivity_.class);
            intent.putExtra("profileId", profileId);
            context.startActivity(intent);
        }
    }

    @ReactMethod
    public void editTalent(final Integer infoTalentId,
                           final String talentName,
                           final String talentGroupName,
                           final Integer talentId) {
        if (getCurrentActivity() != null) {
            final Intent intent = new Intent(getCurrentActivity(), EditTalentActivity_.class);
            // As in editMembers, the Integer ids go in as Serializable extras; note that the group
            // name travels under the key talentGroup.
            intent.putExtra("infoTalentId", infoTalentId);
            intent.putExtra("talentName", talentName);
            intent.putExtra("talentGroup", talentGroupName);
            intent.putExtra("talentId", talentId);
            getCurrentActivity().startActivity(intent);
        }
    }
}
