/*
 * initViews reads two string lists from the fragment's arguments and hands each to fill with its
 * own list and container. The four layout fields must be set and arguments present before it runs.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A musician's styles and influences, from the "styles" and "influences" arguments; a list that
 * is empty hides its part.
 */
public class StylesInfluencesDialog extends DialogFragment {

    LinearLayout stylesList;
    LinearLayout influencesList;
    LinearLayout stylesContainer;
    LinearLayout influencesContainer;

    void initViews() {
        fill(stylesList, stylesContainer, getArguments().getStringArrayList("styles"));
        fill(influencesList, influencesContainer, getArguments().getStringArrayList("influences"));
    }

    private void fill(LinearLayout list, LinearLayout container, List<String> names) {
        // A missing argument gives null and, like an empty list, hides the whole container.
        if (names == null || names.isEmpty()) {
            container.setVisibility(View.GONE);
            return;
        }
        for (String name : names) {
            // One plain TextView per name, added in list order.
            TextView row = new TextView(getActivity());
            row.setText(name);
            list.addView(row);
        }
    }
}
