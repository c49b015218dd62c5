/*
 * Shows a list of profiles, one name per row, where each row gets a ProfileClickListener built
 * from this adapter and its profile; the listener passed to the constructor is kept in a
 * package-visible field.
 */
package network.amy.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.Profile;

import java.util.List;

/**
 * A list of profiles to pick from: each row shows the profile's name, and a tap hands its id to
 * the listener.
 */
public class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.ProfileHolder> {

    /**
     * Hears which profile was picked.
     */
    public interface ProfileListener {
        void onProfileSelected(Long profileId);
    }

    final ProfileListener profileListener;
    /**
     * The list is kept as given; changes made to it later show only after the owner refreshes the
     * adapter.
     */
    private final List<Profile> profiles;

    public ProfilesAdapter(List<Profile> profiles, ProfileListener profileListener) {
        this.profiles = profiles;
        this.profileListener = profileListener;
    }

    @Override
    public ProfileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProfileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_simple_profile, parent, false));
    }

    @Override
    public void onBindViewHolder(ProfileHolder holder, int position) {
        // Row index maps straight to the list, with no header or offset.
        Profile profile = profiles.get(position);
        holder.profileName.setText(profile.getName());
        // A new listener per bind keeps the tap tied to the profile this holder currently shows.
        holder.itemView.setOnClickListener(new ProfileClickListener(this, profile));
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    static class ProfileHolder extends RecyclerView.ViewHolder {
        final TextView profileName;

        ProfileHolder(View view) {
            super(view);
            profileName = view.findViewById(R.id.profileName);
        }
    }
}
