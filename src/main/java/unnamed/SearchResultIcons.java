package unnamed;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.search.IndexType;

/**
 * The art of a search result's card: the small type icon and the picture shown until the result's
 * own picture loads, in the colour of the result's map pin.
 */
public final class SearchResultIcons {

    private SearchResultIcons() {
    }

    /**
     * The type icon of a profile result; a missing type gets the provider icon.
     */
    public static int profileTypeIcon(ProfileTypeBase type) {
        if (type != null && type.isUserMusician()) {
            return R.drawable.ic_user_white_16dp;
        }
        if (type != null && type.isBand()) {
            return R.drawable.ic_band_white_16dp;
        }
        return R.drawable.ic_provider_white_16dp;
    }

    public static int placeholder(IndexType indexType, ProfileTypeBase profileType) {
        switch (indexType) {
            case PRODUCT:
                return R.drawable.pin_product;
            case EVENT:
                return R.drawable.pin_event;
            case OPPORTUNITY:
                return R.drawable.pin_opportunity;
            default:
                return ProfilePlaceholders.getPin(profileType);
        }
    }
}
