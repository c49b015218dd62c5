/*
 * Shows one profile's details as the single item of a RecyclerView. onCreateViewHolder picks a
 * musician, band or common provider holder and layout from the ordinal of profileType.
 * onBindViewHolder then casts profileData to the class that holder expects and passes it to the
 * static bind method of the same family. profileType and profileData are public and are read at
 * every create and bind, so a caller that changes one must set a matching pair before the list
 * rebinds.
 */
package network.amy.profiles.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.enumx.ProfileTypeBase;
import com.fleeber.api.domain.profiles.CommonProviderProfileData;
import com.fleeber.api.domain.profiles.UserMusicianProfileData;
import com.fleeber.api.domain.profiles.band.BandProfileData;

import java.io.Serializable;

import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;
import network.amy.common.ui_items.LoginDialogBase;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.UserHelper;

import unnamed.ActivityPresenter;
import unnamed.BandInfoHolders;
import unnamed.BandInfoHolders.BandInfoHolder;
import unnamed.MusicianInfoHolders;
import unnamed.MusicianInfoHolders.MusicianInfoHolder;
import unnamed.ProviderInfoHolders;
import unnamed.ProviderInfoHolders.ProviderInfoHolder;
import unnamed.Strings;

public class ProfileInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to each of the three bind calls along with the data.
     */
    private final BaseActivity activity;
    private Long profileId;
    private String profileTitle;
    /**
     * Its ordinal picks the holder class in onCreateViewHolder, and profileData must be an
     * instance of the class that holder's binder casts it to.
     */
    public ProfileTypeBase profileType;
    public Serializable profileData;

    final UserHelper userHelper;

    /**
     * Only activity, profileId, profileTitle, profileType, profileData and userHelper are kept;
     * the other parameters are accepted but not stored.
     */
    public ProfileInfoAdapter(BaseActivity activity, FragmentManager fragmentManager,
                              Long profileId,
                              String profileTitle, String playingStyle,
                              boolean post,
                              ProfileTypeBase profileType, Serializable profileData,
                              LoginDialogBase loginDialog,
                              boolean activityTab, EventTracker analytics,
                              ActivityPresenter presenter, BigLoading bigLoading,
                              UserHelper userHelper) {
        this.activity = activity;
        this.profileId = profileId;
        this.profileTitle = profileTitle;
        this.profileType = profileType;
        this.profileData = profileData;
        this.userHelper = userHelper;
    }

    /**
     * Only the field changes and nothing is rebound here, so the new id reaches the musician
     * holder on its next bind.
     */
    public void setProfileId(Long id) {
        this.profileId =id;
    }

    public void setProfileTitle(String title) {
        this.profileTitle = title;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast follows the holder class picked from profileType in onCreateViewHolder, so a
        // profileData of another class throws ClassCastException here. Only the musician binder
        // gets profileId, and only the band binder gets userHelper.
        if (holder instanceof MusicianInfoHolder) MusicianInfoHolders.bind((MusicianInfoHolder) holder, activity, (UserMusicianProfileData) profileData, profileId);
        else if (holder instanceof ProviderInfoHolder) ProviderInfoHolders.bind((ProviderInfoHolder) holder, activity, (CommonProviderProfileData) profileData);
        else if (holder instanceof BandInfoHolder) BandInfoHolders.bind((BandInfoHolder) holder, activity, (BandProfileData) profileData, userHelper);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 0 for every position, so any other view type throws, and the
        // message names the value received.
        if (viewType != 0) {
            throw new RuntimeException(Strings.concat("there is no type that matches the type ", viewType, " + make sure your using types correctly"));
        }
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        // the holder layout is chosen by the ordinal of the profile type
        switch (profileType.ordinal()) {
            // Ordinals 0 and 1 share the musician layout and ordinal 19 gets the band layout;
            // every other ordinal falls through to the common provider layout.
            case 0:
            case 1:
                // attachToRoot is false because RecyclerView attaches the holder's view itself.
                v = inflater.inflate(R.layout.musician_information_holder, parent, false);
                holder = new MusicianInfoHolder(v);
                break;
            case 19:
                v = inflater.inflate(R.layout.band_information_holder, parent, false);
                holder = new BandInfoHolder(v);
                break;
            default:
                v = inflater.inflate(R.layout.common_provider_information_holder, parent, false);
                holder = new ProviderInfoHolder(v);
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        // A single item, which holds the whole profile.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so the one item always has id 0.
        return position;
    }
}
