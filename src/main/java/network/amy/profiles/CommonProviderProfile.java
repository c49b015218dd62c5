package network.amy.profiles;

import android.net.Uri;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;

import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.profiles.CommonProviderProfileData;

import java.io.Serializable;

import unnamed.ProfileRepositoryImpl;
import unnamed.ThreadRunner;

/**
 * Profile screen for a provider (studio, shop, school and the other provider types). It loads by
 * nickname or id and fills the shared BaseProfile views; a provider with a client area offers it
 * in the menu.
 */
public class CommonProviderProfile extends BaseProfile {

    @Override
    void setupContent() {
        profileData = new CommonProviderProfileData();
        viewPager.setAdapter(pagerAdapter);
        dotsIndicator.setViewPager(viewPager);
        pagerAdapter.notifyDataSetChanged();
        fetchProfile();
    }

    @Override
    public Serializable getProfileData() {
        return new CommonProviderProfileData();
    }

    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Rebuilds the menu, so that it shows the loaded profile's state.
     */
    public void refreshContent() {
        menuEnabled = true;
        supportInvalidateOptionsMenu();
    }

    public void createOptionsMenu(Menu menu) {
        updateMenuItems(menu);
    }

    /**
     * A nickname from a deep link wins over the id, as on the other profile screens.
     */
    void fetchProfile() {
        setLoading(true);
        CommonProviderProfileData result = null;
        if (!profileUrlPart.equals("")) {
            result = ((ProfileRepositoryImpl) coverSource).getProviderProfile(profileUrlPart);
        } else if (profileId != null) {
            result = ((ProfileRepositoryImpl) coverSource).getProviderProfile("" + profileId);
        }
        setLoading(false);
        if (result != null) {
            showProfileData(result);
        }
    }

    void showProfileData(CommonProviderProfileData profile) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        profileUrlPart = profile.getNickname();
        profileName = profile.getName();
        profileType = ProfileTypeBase.findById(profile.getProfileTypeId());
        if (profileId == null) {
            profileId = profile.getProfileId();
        }
        followController.setBlocked(profile.isBlocked());
        followController.setFollowing(profile.isFollowed());
        specialAreaEnabled = profile.isClientArea();

        collapsingToolbar.setTitle(profile.getName());
        headerFragment.profileType = profileType;
        headerFragment.setImageUrl(profile.getProfilePic());
        headerFragment.setTitle(profile.getFollowers() + "");
        headerFragment.setSubtitle(profile.getAddress());
        headerFragment.highlighted = profile.isFollowed();
        headerFragment.setLatitude(profile.getLat());
        headerFragment.setLongitude(profile.getLng());
        headerFragment.updateViews();

        profileAdapter.profileType = profileType;
        profileAdapter.setProfileTitle(profile.getName());
        profileAdapter.setProfileId(profile.getProfileId());
        profileAdapter.profileData = profile;
        profileAdapter.notifyDataSetChanged();

        // On the user's own profile the edit header shows and the app bar grows by 40 dp.
        if (profileId.equals(presenter.profileId().get())) {
            headerContainer.setVisibility(View.VISIBLE);
            appBarLayout.getLayoutParams().height += (int) TypedValue
                    .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        }
        this.profileData = profile;
        pagerAdapter.notifyDataSetChanged();
        if (profile.getCoverMedia() != null) {
            headerImage.setImageURI(Uri.parse(profile.getCoverMedia().getPicUrl()));
            dotsIndicator.setVisibility(View.VISIBLE);
        }
        applyHeaderTint();
        refreshContent();
    }

    @Override
    public void onFollowChanged(final boolean isFollowing) {
        // The follow controller answers from its worker thread.
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                CommonProviderProfile.super.onFollowChanged(isFollowing);
            }
        }, 0L);
    }
}
