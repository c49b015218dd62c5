/*
 * Shows a provider's name and address in a RecyclerView row.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.CommonProviderProfileData;

import network.amy.common.ui_items.BaseActivity;

/**
 * A provider's card: the name and the address. Its layout is common_provider_information_holder.
 */
public final class ProviderInfoHolders {

    private ProviderInfoHolders() {
    }

    public static void bind(ProviderInfoHolder holder, BaseActivity activity, CommonProviderProfileData data) {
        holder.infoTitle.setText(data.getName());
        holder.infoText.setText(data.getAddress());
    }

    /**
     * The two text views are looked up once, when the holder is built, so bind only sets text. If
     * the inflated view lacks infoTitle or infoText, findViewById gives null and bind fails on
     * that field.
     */
    public static class ProviderInfoHolder extends RecyclerView.ViewHolder {
        final TextView infoTitle;
        final TextView infoText;

        public ProviderInfoHolder(View view) {
            super(view);
            infoTitle = view.findViewById(R.id.infoTitle);
            infoText = view.findViewById(R.id.infoText);
        }
    }
}
