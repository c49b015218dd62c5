/*
 * Shows a band's name and "@nickname" in a list row. The holder looks up its two text views once,
 * when it is created, and bind only sets their text.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.band.BandProfileData;

import network.amy.common.ui_items.BaseActivity;
import network.amy.util.helpers.UserHelper;

/**
 * A band's card: the name and the nickname its page goes by. Its layout is band_information_holder.
 */
public final class BandInfoHolders {

    /**
     * Private, so no instances exist; the class only groups the static bind and the holder.
     */
    private BandInfoHolders() {
    }

    public static void bind(BandInfoHolder holder, BaseActivity activity, BandProfileData data, UserHelper dataLoader) {
        holder.infoTitle.setText(data.getName());
        // A null nickname clears the text; concatenating it would show "@null".
        holder.infoText.setText(data.getNickname() == null ? null : "@" + data.getNickname());
    }

    public static class BandInfoHolder extends RecyclerView.ViewHolder {
        final TextView infoTitle;
        final TextView infoText;

        public BandInfoHolder(View view) {
            super(view);
            infoTitle = view.findViewById(R.id.infoTitle);
            infoText = view.findViewById(R.id.infoText);
        }
    }
}
