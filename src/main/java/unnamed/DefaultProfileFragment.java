package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fleeber.R;

import network.amy.util.helpers.AnalyticsTracker;

/**
 * The header page of a profile: it binds the header views of ProfileFragment from its layout, and
 * a tap on the title row opens the profile's place on a map.
 */
public class DefaultProfileFragment extends ProfileFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_header, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        analytics = AnalyticsTracker.create(getActivity(), null);
        avatarView = view.findViewById(R.id.avatarView);
        badgeView = view.findViewById(R.id.badgeView);
        iconView = view.findViewById(R.id.iconView);
        titleView = view.findViewById(R.id.titleView);
        subtitleView = view.findViewById(R.id.subtitleView);
        titleContainer = view.findViewById(R.id.titleContainer);
        subtitleContainer = view.findViewById(R.id.subtitleContainer);
        subtitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMap();
            }
        });
        // The data may have arrived before the page was created.
        if (title != null) {
            updateViews();
        }
    }
}
