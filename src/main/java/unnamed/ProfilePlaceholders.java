package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import network.amy.activities.home.HomeActivity_;

/**
 * Helpers the screens share for profiles and their start screen.
 */
public final class ProfilePlaceholders {

    private ProfilePlaceholders() {
    }

    /**
     * Opens the home screen. With clearTop, screens above an open home screen are closed; with
     * closeCurrent, the given screen is finished.
     */
    public static void show(boolean closeCurrent, boolean clearTop, Activity activity) {
        Intent home = new Intent(activity, HomeActivity_.class);
        if (clearTop) {
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        activity.startActivity(home);
        if (closeCurrent) {
            activity.finish();
        }
    }

    /**
     * The word for the profile's type: musician, band or provider; a missing type is named a provider.
     */
    public static int getTypeNameRes(ProfileTypeBase type) {
        if (type != null && type.isUserMusician()) {
            return R.string.musician;
        }
        return type != null && type.isBand() ? R.string.band_artist : R.string.provider;
    }

    /**
     * The picture shown until the profile's own avatar is loaded.
     */
    public static int getAvatarPlaceholder(ProfileTypeBase type) {
        if (type.isUserMusician()) {
            return R.drawable.ic_user_white;
        }
        return type.isBand() ? R.drawable.ic_band_white_16dp : R.drawable.ic_provider_white;
    }

    /**
     * The small mark beside the avatar that tells the profile's kind.
     */
    public static int getBadgePlaceholder(ProfileTypeBase type) {
        return type.isProvider() ? R.drawable.ic_provider_white : R.drawable.ic_people_white_24dp;
    }

    /**
     * The map pin of a profile's type; a missing type gets the provider pin.
     */
    public static int getPin(ProfileTypeBase type) {
        if (type != null && type.isUserMusician()) {
            return R.drawable.pin_user;
        }
        if (type != null && type.isBand()) {
            return R.drawable.pin_band;
        }
        return R.drawable.pin_provider;
    }
}
