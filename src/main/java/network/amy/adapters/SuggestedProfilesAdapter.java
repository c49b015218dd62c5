/*
 * RecyclerView adapter for suggested profiles; each row shows a name, an avatar and, for some
 * types, a small type icon. onCreateViewHolder inflates one row layout into a
 * SuggestedProfileHolder. onBindViewHolder fills that holder from the list entry at the position
 * and attaches a click listener that also gets the tracker. Every bind resets the icon and the
 * image, so a recycled row carries nothing over.
 */
package network.amy.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fleeber.R;
import com.fleeber.api.domain.SuggestedProfile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.util.List;

import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.ImageHelper;
import unnamed.ProfilePlaceholders;

public class SuggestedProfilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference, so changes to this list change getItemCount, and the adapter must be
     * notified for the rows to follow.
     */
    private final List<SuggestedProfile> suggestions;
    private final Context context;

    private final EventTracker tracker;

    public SuggestedProfilesAdapter(List<SuggestedProfile> suggestions, Context context, EventTracker tracker) {
        this.suggestions = suggestions;
        this.context = context;
        this.tracker = tracker;
    }

    @Override
    public int getItemCount() {
        return this.suggestions.size();
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from profile ids, not from positions.
        return this.suggestions.get(position).getId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SuggestedProfile suggestedProfile = this.suggestions.get(position);
        SuggestedProfileHolder profileHolder = (SuggestedProfileHolder) holder;
        profileHolder.profileName.setText(suggestedProfile.getName());
        // Both views get the avatar placeholder for the profile's type, so the type icon shows
        // that placeholder unless a talent icon replaces it below.
        profileHolder.profileImage.getHierarchy().setPlaceholderImage(
                ProfilePlaceholders.getAvatarPlaceholder(ProfileTypeBase.findById(suggestedProfile.getProfileTypeId())));
        profileHolder.profileTypeIcon.getHierarchy().setPlaceholderImage(
                ProfilePlaceholders.getAvatarPlaceholder(ProfileTypeBase.findById(suggestedProfile.getProfileTypeId())));
        // Hidden on every bind; without this, a recycled row could keep the icon of an earlier
        // provider or musician.
        profileHolder.profileTypeIcon.setVisibility(View.GONE);
        ProfileTypeBase profileType = ProfileTypeBase.findById(suggestedProfile.getProfileTypeId());
        if (suggestedProfile.getAvatar() != null) {
            profileHolder.profileImage.setImageURI(suggestedProfile.getAvatar());
            // Providers show the type placeholder as their icon. Musicians need at least one
            // talent, otherwise the icon stays hidden.
            if (profileType.isProvider()) {
                profileHolder.profileTypeIcon.setVisibility(View.VISIBLE);
            } else if (profileType.isUserMusician() && suggestedProfile.getTalents().size() > 0) {
                // musicians show the icon of their first talent
                profileHolder.profileTypeIcon.setVisibility(View.VISIBLE);
                profileHolder.profileTypeIcon.getHierarchy()
                        .setPlaceholderImage(ImageHelper.instrumentTypeIcon(suggestedProfile.getTalents().get(0)),
                        ScalingUtils.ScaleType.CENTER_INSIDE);
            }
        } else {
            // Clears any image left from the holder's previous profile; with no avatar the type
            // icon stays hidden.
            profileHolder.profileImage.setImageURI(Uri.EMPTY);
        }
        // A new listener is attached on each bind, replacing the one from the row's previous
        // profile.
        profileHolder.container.setOnClickListener(new SuggestedProfileClickListener(context, suggestedProfile, profileHolder, tracker));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row to the parent itself. viewType
        // is ignored because there is only one kind of row.
        View view = inflater.inflate(R.layout.item_suggested_profile, parent, false);
        return new SuggestedProfileHolder(view);
    }

    public static class SuggestedProfileHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 0;
        public final LinearLayout container;
        public final SimpleDraweeView profileImage;
        public final SimpleDraweeView profileTypeIcon;
        public final TextView profileName;

        public SuggestedProfileHolder(View v) {
            super(v);
            this.container = (LinearLayout) v.findViewById(R.id.container);
            this.profileImage = (SimpleDraweeView) v.findViewById(R.id.profileImage);
            this.profileTypeIcon = (SimpleDraweeView) v.findViewById(R.id.profileTypeIcon);
            this.profileName = (TextView) v.findViewById(R.id.profileName);
        }
    }
}
