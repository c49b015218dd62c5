/*
 * Profile screen for a band or artist, built on BaseProfile. setupContent attaches the media
 * pager, then either loads the band by nickname or id or binds data already at hand. bindProfile
 * fills the toolbar, header fragment and list adapter, blurs the cover picture into the header
 * image, and starts a Firebase app-indexing view action that onStop ends. The open-positions menu
 * item and a non-zero "position" intent extra both open the open positions list.
 */
package network.amy.profiles;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.profiles.band.BandProfileData;

import java.io.Serializable;

import network.amy.activities.band.OpenPositionsList_;

import com.google.firebase.appindexing.Actions;
import com.google.firebase.appindexing.FirebaseUserActions;
import unnamed.Strings;
import unnamed.ProfileRepositoryImpl;

public class BandProfile
        extends BaseProfile {
    @Override
    void setupContent() {
        profileData = new BandProfileData();
        viewPager.setAdapter(pagerAdapter);
        dotsIndicator.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();

        // With no profile id the band is fetched; otherwise the current data is bound directly.
        if (((BandProfileData) profileData).getProfileId() == null) {
            loadProfileData();
        } else {
            bindProfile((BandProfileData) profileData);
        }
    }

    @Override
    void onAddMenuItems(Menu menuBase) {
        // Makes the open-positions item visible on this screen.
        menuBase.findItem(R.id.open_positions)
                .setVisible(true);
    }

    @Override
    boolean onExtraItemSelected(MenuItem item) {
        // Returns true only for the open-positions item, so any other item is left unhandled for
        // the caller.
        switch (item.getItemId()) {
            case R.id.open_positions:
                openOpenPositions();
                return true;
            default:
                return false;
        }
    }

    /**
     * appIndexAction exists only after bindProfile has run, hence the null check before stopping
     * it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (appIndexAction != null) {
            FirebaseUserActions.getInstance(this)
                    .end(appIndexAction);
        }
    }

    @Override
    public Serializable getProfileData() {
        return new BandProfileData();
    }

    /**
     * Looks the band up by nickname when one is known, or else by the numeric profile id turned
     * into a string. With neither, or with a null result, nothing is bound. profileUrlPart must
     * not be null, because equals is called on it.
     */
    void loadProfileData() {
        BandProfileData result = null;
        if (!profileUrlPart.equals("")) {
            result = ((ProfileRepositoryImpl) coverSource).getBandProfile(profileUrlPart);
        } else if (profileId != null) {
            result = ((ProfileRepositoryImpl) coverSource).getBandProfile("" + profileId);
        }
        if (result != null) {
            bindProfile(result);
        }
    }

    /**
     * Passes profileId, the band name and showActions, which is true when userHelper holds this
     * profile id.
     */
    void openOpenPositions() {
        Intent intent = new Intent(this, OpenPositionsList_.class);
        intent.putExtra("profileId", profileId);
        intent.putExtra("bandName", profileName);
        intent.putExtra("showActions", userHelper.containsProfile(profileId));
        startActivity(intent);
    }

    void bindProfile(BandProfileData profileData) {
        // Binding is skipped once the activity is finishing or destroyed, since every step below
        // updates its views or starts activity-bound work.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        profileUrlPart = profileData.getNickname();
        profileName = profileData.getName();
        profileType = ProfileTypeBase.BAND_ARTIST;
        // The deep link is the artist base URL plus the nickname, and it becomes the URL of the
        // app-indexing action built below.
        String deepLink = Strings.newBuilder("https://profiles.example/artist/").append(profileUrlPart).toString();
        profileAdapter.getClass();
        // When no id was known, the id comes from the data and is passed to the adapter.
        if (profileId == null) {
            profileId = profileData.getProfileId();
            profileAdapter.setProfileId(profileId);

            presenter.showExtraOptions().get().booleanValue();
        }
        followController.setBlocked(profileData.isBlocked());

        appIndexAction = Actions.newView(profileData.getName() + " | " + getResources().getString(R.string.something_at_fleeber, getResources().getString(R.string.band_artist)), deepLink);

        collapsingToolbar.setTitle(profileData.getName());
        headerFragment.setImageUrl(profileData.getProfilePic());
        headerFragment.setTitle(profileData.getFollowers() + "");
        headerFragment.highlighted = profileData.isFollowed();
        headerFragment.setLatitude(profileData.getLat());
        headerFragment.setLongitude(profileData.getLng());
        headerFragment.updateContainerVisibility();
        profileAdapter.setProfileTitle(profileData.getName());
        profileAdapter.setProfileId(profileData.getProfileId());
        profileAdapter.profileData = profileData;
        profileAdapter.notifyDataSetChanged();

        // On the user's own profile the edit container is shown, and the app bar grows by 40 dp
        // converted to pixels. For example, that is 80 px at a density of 2.0.
        if (profileId.equals(presenter.profileId().get())) {
            profileAdapter.getClass();
            headerContainer.setVisibility(View.VISIBLE);
            appBarLayout.getLayoutParams()
                    .height += (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        }

        // The bound data replaces the field only here, after the header and adapter are filled,
        // and the pager is refreshed to match.
        this.profileData = profileData;
        pagerAdapter.notifyDataSetChanged();
        followController.setFollowing(profileData.isFollowed());
        if (profileData.getCoverMedia() != null) {
            // Blurs the cover image in place. The bitmap is copied, RenderScript's intrinsic blur
            // with radius 15 writes into the copy's allocation, and the result is copied back into
            // the bitmap the pipeline passes in. All four RenderScript objects are destroyed
            // afterwards, so no native resources stay behind for each image.
            BasePostprocessor blurProcessor = new BasePostprocessor() {
                @Override
                public void process(Bitmap bitmap) {
                    Bitmap outBitmap = Bitmap.createBitmap(bitmap);
                    RenderScript rs = RenderScript.create(BandProfile.this);
                    ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    Allocation tmpIn = Allocation.createFromBitmap(rs, bitmap);
                    Allocation tmpOut = Allocation.createFromBitmap(rs, outBitmap);
                    theIntrinsic.setRadius(15f);
                    theIntrinsic.setInput(tmpIn);
                    theIntrinsic.forEach(tmpOut);
                    tmpOut.copyTo(bitmap);
                    tmpIn.destroy();
                    tmpOut.destroy();
                    theIntrinsic.destroy();
                    rs.destroy();
                }

                @Override
                public String getName() {
                    return "blurProcessor";
                }
            };

            // The cover picture is resized toward 800 by 800 before the blur. The old controller
            // is passed in so the header image view can reuse it.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse(profileData.getCoverMedia()
                    .getPicUrl()))
                    .setPostprocessor(blurProcessor)
                    .setResizeOptions(new ResizeOptions(800, 800))
                    .build();
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setOldController(headerImage.getController())
                    .build();
            headerImage.setController(controller);
            dotsIndicator.setVisibility(View.VISIBLE);
        }
        headerFragment.updateViews();

        applyHeaderTint();
        if (profileData.isVerified()) {
            this.followController.getClass();
        }

        menuEnabled = true;
        supportInvalidateOptionsMenu();
        // Starts the indexing action that onStop ends. The action is set above, so onStop's null
        // check only matters before any bind has run.
        FirebaseUserActions.getInstance(this)
                .start(appIndexAction);
        // A non-zero long extra "position" opens the open positions list right after binding.
        if (getIntent().getLongExtra("position", 0L) != 0L) {
            openOpenPositions();
        }
    }
}
