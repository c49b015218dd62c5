/*
 * Binds a musician profile into a RecyclerView holder: the holder finds its title and text views
 * once when it is built, and bind then only sets the profile's name as the title and its address
 * as the text.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.UserMusicianProfileData;

import network.amy.common.ui_items.BaseActivity;

/**
 * A musician's card: the name and the address. Its layout is musician_information_holder.
 */
public final class MusicianInfoHolders {

    private MusicianInfoHolders() {
    }

    /**
     * Only the data is read; the activity and profileId arguments are not used.
     */
    public static void bind(MusicianInfoHolder holder, BaseActivity activity, UserMusicianProfileData data, Long profileId) {
        holder.infoTitle.setText(data.getName());
        holder.infoText.setText(data.getAddress());
    }

    public static class MusicianInfoHolder extends RecyclerView.ViewHolder {
        final TextView infoTitle;
        final TextView infoText;

        public MusicianInfoHolder(View view) {
            super(view);
            infoTitle = view.findViewById(R.id.infoTitle);
            infoText = view.findViewById(R.id.infoText);
        }
    }
}
