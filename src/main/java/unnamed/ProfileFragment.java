/*
 * Fragment that fills a profile header from fields set through its setters. Callers set the title,
 * subtitle, image URL and coordinates, then call updateViews to push them into the views.
 * updateViews also loads the avatar with Fresco, and its controller listener sets imageLoaded when
 * the final image arrives; fadeInView and later updateViews calls read that flag to make the
 * avatar opaque. openMap starts a geo: intent from the stored coordinates, and both the avatar
 * click and the map opening are logged through the analytics tracker.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import network.amy.media.ImageViewActivity_;
import network.amy.util.helpers.EventTracker;

/**
 * Header of a profile: avatar, badge, title, subtitle and a link to the profile's location on a map.
 */
public class ProfileFragment extends Fragment {

    /**
     * updateViews uses these views without null checks, except for the avatarView alpha step, so
     * they must be non-null before it runs.
     */
    public SimpleDraweeView avatarView;
    public SimpleDraweeView badgeView;
    public ImageView iconView;
    public TextView titleView;
    public TextView subtitleView;
    LinearLayout titleContainer;
    LinearLayout subtitleContainer;
    EventTracker analytics;
    String title;
    String subtitle;
    String imageUrl;
    /**
     * Defaults to USER_MUSICIAN, a type for which updateViews keeps the views' existing
     * placeholders.
     */
    public ProfileTypeBase profileType = ProfileTypeBase.USER_MUSICIAN;
    /**
     * Only the Fresco listener assigns this, and only to true; nothing here resets it to false.
     */
    public boolean imageLoaded = false;
    public boolean highlighted;
    private Double latitude;
    private Double longitude;
    /**
     * Counts fadeInView recursions and is never reset, so the limit covers every call on this
     * fragment.
     */
    private int retryCount = 0;

    /**
     * Update all of the views that are being used by the different profile types.
     */
    public void updateViews() {
        // Returns early when the fragment is detached or the activity is finishing, so no view is
        // touched in that case.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (avatarView != null && imageLoaded) {
            avatarView.setAlpha(1f);
        }

        // Other profile types get placeholders chosen by ProfilePlaceholders for their type, on
        // both the avatar and the badge.
        if (!profileType.isUserMusician()) {
            avatarView.getHierarchy().setPlaceholderImage(ProfilePlaceholders.getAvatarPlaceholder(profileType));
            badgeView.getHierarchy().setPlaceholderImage(ProfilePlaceholders.getBadgePlaceholder(profileType));
        }
        titleView.setText(title);
        int iconDrawable = highlighted ? R.drawable.ic_people_blue_24dp : R.drawable.ic_people_white_24dp;

        Context activity = getActivity();
        if (activity != null) {
            // Resources.getDrawable with a Theme argument exists from API 23 (M) onward; older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                iconView.setImageDrawable(activity.getResources().getDrawable(iconDrawable, activity.getTheme()));
            } else {
                iconView.setImageDrawable(activity.getResources().getDrawable(iconDrawable));
            }
        }
        subtitleView.setText(subtitle);

        // Container visibility is updated only when a title is set, so a subtitle on its own does
        // not reveal its container.
        if (title != null) {
            updateContainerVisibility();
        }

        if (imageUrl != null) {
            BaseControllerListener controllerListener = new BaseControllerListener() {
                @Override
                public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                    imageLoaded = true;
                }
            };

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(imageUrl))
                    .setOldController(this.avatarView.getController());

            AbstractDraweeController controller = controllerBuilder
                    .setControllerListener(controllerListener)
                    .build();

            avatarView.setController(controller);

            // The listener reads imageUrl at click time, so it opens the URL the field holds then,
            // not the one used when updateViews ran.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        Bundle imageData = new Bundle();
                        imageData.putString("imageUrl", imageUrl);
                        imageData.putString("imageDescription", "");
                        Intent intent = new Intent(getActivity(), ImageViewActivity_.class);
                        intent.putExtras(imageData);

                        getActivity().startActivity(intent);
                        analytics.logProfilePicClick();
                    }
                }
            });

            // The badge is shown only for providers that have an image URL, and nothing here hides
            // it again.
            if (profileType.isProvider()) {
                badgeView.setVisibility(View.VISIBLE);
            }
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }

    void openMap() {
        // Needs both coordinates; latitude 52.5 and longitude 13.4 give the URI geo:52.5,13.4. The
        // analytics event is logged even if no app then handles the intent.
        if (getActivity() != null && latitude != null && longitude != null) {
            analytics.logAddressMapOpened();
            Uri location = Uri.parse("geo:" + latitude + "," + longitude);
            Intent intent = new Intent(Intent.ACTION_VIEW, location);
            // A null result means no app handles geo: URIs, so nothing is started and
            // startActivity cannot throw ActivityNotFoundException.
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Setters for all of the mutable data.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Just a simple method for determining if the title and subtitle need or need-not be visible.
     */
    public void updateContainerVisibility() {
        if (title != null && titleContainer != null) {
            titleContainer.setVisibility(View.VISIBLE);
        }
        // An empty subtitle leaves its container as it is; this method only ever makes the
        // containers visible and never hides them.
        if (subtitle != null && !subtitle.equals("") && subtitleContainer != null) {
            subtitleContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are refreshed here only when the fragment is restored from saved state; on a first
        // creation this method does not call updateViews.
        if (savedInstanceState != null) {
            updateViews();
        }
    }

    /**
     * Retries until the image has loaded or the retry limit is passed, then shows the avatar
     * and hides the placeholder.
     *
     * @param iconPlaceholder PlaceHolder image.
     */
    public void fadeInView(final View iconPlaceholder) {
        // The recursion does not pause between tries. If imageLoaded is false, a first call with
        // retryCount 0 recurses until retryCount reaches 6 and then shows the avatar anyway. Any
        // later call shows it at once.
        if (imageLoaded || retryCount > 5) {
            if (avatarView != null) {
                avatarView.setAlpha(1f);
            }
            if (iconPlaceholder != null) {
                iconPlaceholder.setVisibility(View.GONE);
            }
            return;
        }
        retryCount++;
        fadeInView(iconPlaceholder);
    }


}
