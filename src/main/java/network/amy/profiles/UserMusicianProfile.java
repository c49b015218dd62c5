/*
 * Musician profile screen built on BaseProfile: it fetches a profile by URL nickname or numeric id
 * and fills the toolbar, header, pager and adapter from the result. setupContent binds the pager
 * and loads from the server when the fresh data object has no id; loadProfile then hands any
 * result to showProfile. showProfile records the profile id when the screen was opened without
 * one, and sets follow and block state on the follow controller. It also starts an app-indexing
 * view action that onStop ends, and for musicians with media it shows a blurred first media
 * picture in the header.
 */
package network.amy.profiles;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.profiles.UserMusicianProfileData;

import java.io.Serializable;

import unnamed.MusicianProfileService;
import com.google.firebase.appindexing.Actions;
import com.google.firebase.appindexing.FirebaseUserActions;

public class UserMusicianProfile extends BaseProfile {
    @Override
    void setupContent() {
        profileData = new UserMusicianProfileData();
        // The pager and dots indicator are bound before any data arrives, so showProfile can later
        // refresh them through notifyDataSetChanged.
        viewPager.setAdapter(pagerAdapter);
        dotsIndicator.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        // When the new data object carries no id, the profile is fetched; otherwise it is shown as
        // it is.
        if (((UserMusicianProfileData) profileData).getProfileId() == null)
            loadProfile();
        else
            showProfile((UserMusicianProfileData) profileData);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // appIndexAction is set only in showProfile, so if no profile was shown there is nothing to
        // end.
        if (appIndexAction != null) {
            FirebaseUserActions.getInstance(this).end(appIndexAction);
        }
    }

    @Override
    public Serializable getProfileData() {
        // Returns a new empty data object on each call, not the loaded profileData.
        return new UserMusicianProfileData();
    }

    /**
     * Loads the shown profile again from the server.
     */
    public void refreshData() {
        loadProfile();
    }

    /**
     * Prefers the nickname URL part and uses the numeric id only when the URL part is empty.
     * Example: an empty profileUrlPart with profileId 42 requests "42". profileUrlPart must not be
     * null, and when no result comes back nothing is shown.
     */
    void loadProfile() {
        UserMusicianProfileData profileData = null;
        if (!profileUrlPart.equals(""))
            profileData = ((MusicianProfileService) coverSource).getProfile(profileUrlPart);
        else if (profileId != null)
            profileData = ((MusicianProfileService) coverSource).getProfile("" + profileId);
        if (profileData != null)
            showProfile(profileData);
    }

    void showProfile(final UserMusicianProfileData profile) {
        // Skips all view work when the activity is finishing or destroyed, because the data can
        // arrive after the screen is gone.
        if (isFinishing()) return;
        if (isDestroyed()) return;
        // Stores the nickname as the URL part, so later refreshes load by nickname instead of by
        // id.
        profileUrlPart = profile.getNickname();
        profileName = profile.getName();
        profileType = ProfileTypeBase.USER_MUSICIAN;
        String location;
        location = "https://bandly.example/musician/" + profileUrlPart;
        // The id is taken from the response only when the screen started without one; it is handed
        // to the adapter at the same time.
        if (profileId == null) {
            profileAdapter.setProfileId(profileId = profile.getProfileId());
            presenter.showExtraOptions().get();
        }
        followController.setBlocked(profile.isBlocked());
        // The indexing title uses a localized musician label for musicians and a fixed app name
        // for everyone else.
        if (profile.isMusician())
            appIndexAction = Actions.newView(profile.getName() + " | " +
                    getResources().getString(R.string.something_at_fleeber, getResources().getString(R.string.musician)), location);
        else
            appIndexAction = Actions.newView(profile.getName() + " | Bandly", location);
        collapsingToolbar.setTitle(profile.getName());
        headerFragment.setImageUrl(profile.getProfilePic());
        headerFragment.setTitle(profile.getFollowers() + "");
        headerFragment.setSubtitle(profile.getAddress());
        headerFragment.highlighted = profile.isFollowed();
        headerFragment.setLatitude(profile.getLat());
        headerFragment.setLongitude(profile.getLng());
        headerFragment.updateViews();

        profileAdapter.setProfileTitle(profile.getName());
        profileAdapter.setProfileId(profile.getProfileId());
        profileAdapter.profileData = profile;
        profileAdapter.notifyDataSetChanged();
        // On the viewer's own profile, the edit header is shown and the app bar grows by 40 dp
        // converted to pixels for the current display.
        if (profileId.equals(presenter.profileId().get())) {
            headerContainer.setVisibility(View.VISIBLE);
            appBarLayout.getLayoutParams().height += (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        }
        this.profileData = profile;
        pagerAdapter.notifyDataSetChanged();
        // Follow state comes from the loaded data, so a later toggleFollow starts from the
        // server's view.
        followController.setFollowing(profile.isFollowed());
        if (profile.isMusician()) {
            // Logs a profile picture swipe to analytics whenever a media page is selected.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageSelected(int position) {
                    profile.getMediaStage().size();
                    analytics.logProfilePicSwipe();
                }
            });
            // The blurred header is built only when there is at least one media item, and it uses
            // the first item's picture URL.
            if (profile.getMediaStage().size() != 0) {
                BasePostprocessor basePostprocessor = new BasePostprocessor() {
                    @Override
                    public String getName() {
                        return "blurProcessor";
                    }

                    @Override
                    public void process(Bitmap bitmapWithFilter) {
                        Bitmap blurredBitmap = Bitmap.createBitmap(bitmapWithFilter);
                        RenderScript rs = RenderScript.create(UserMusicianProfile.this);
                        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                        Allocation in = Allocation.createFromBitmap(rs, bitmapWithFilter);
                        Allocation out = Allocation.createFromBitmap(rs, blurredBitmap);
                        blur.setRadius(15f);
                        blur.setInput(in);
                        blur.forEach(out);
                        out.copyTo(bitmapWithFilter);
                        in.destroy();
                        out.destroy();
                        blur.destroy();
                        rs.destroy();
                    }
                };
                // The 800 by 800 resize limits the decoded size before the blur runs.
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(Uri.parse(profile.getMediaStage().get(0).getPicUrl()))
                        .setPostprocessor(basePostprocessor)
                        .setResizeOptions(new ResizeOptions(800, 800))
                        .build();
                // Passing the header's current controller as the old controller lets Fresco reuse
                // it for the new request.
                PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(headerImage.getController())
                        .build();
                headerImage.setController(controller);
                dotsIndicator.setVisibility(View.VISIBLE);
            }
        }
        headerFragment.updateViews();
        applyHeaderTint();
        // The menu is enabled and rebuilt only after the data is in place, so its items can
        // reflect the loaded profile.
        menuEnabled = true;
        supportInvalidateOptionsMenu();
        // Starts the indexing action for this view; onStop ends it.
        FirebaseUserActions.getInstance(this).start(appIndexAction);
    }
}
