/*
 * Fills a dialog from its arguments: the title text and a list of band profiles. initViews uses
 * both view fields, so they must be assigned before it is called.
 */
package unnamed;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.api.domain.Profile;
import com.fleeber.api.domain.enumx.ProfileTypeBase;

import java.util.ArrayList;
import java.util.List;

import network.amy.adapters.ProfilesAdapter;
import network.amy.profiles.ProfileRelationManager;

/**
 * A list of bands under a title, from the "bands" and "title" arguments; a tap opens the band's
 * page.
 */
public class BaseBandListDialog extends DialogFragment {

    RecyclerView bandListView;
    TextView dialogTitle;

    void initViews() {
        Bundle arguments = getArguments();
        dialogTitle.setText(arguments.getString("title"));
        @SuppressWarnings("unchecked")
        List<Profile> bands = (ArrayList<Profile>) arguments.getSerializable("bands");
        bandListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        bandListView.setAdapter(new ProfilesAdapter(bands, new ProfilesAdapter.ProfileListener() {
            @Override
            public void onProfileSelected(Long profileId) {
                // Every tapped profile is opened with the band artist type, whatever the profile's
                // own type.
                ProfileRelationManager.openProfile(getActivity(), ProfileTypeBase.BAND_ARTIST.getId(), profileId, null, null);
                // Closes the dialog after the band's page is requested.
                dismiss();
            }
        }));
    }
}
