/*
 * Wires views into StylesInfluencesDialog. onCreate installs this fragment's own notifier and
 * registers the fragment as its listener. onCreateView keeps the root view, inflating the dialog
 * layout if the parent returned none. onViewCreated fires the notifier, which runs onViewChanged
 * to look up the four list and container layouts and then call initViews. onDestroyView clears the
 * root view and those references.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fleeber.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;


public final class StylesInfluencesDialogFragment extends StylesInfluencesDialog implements HasViews, OnViewChangedListener {
    private final OnViewChangedNotifier presenter;
    private View rootView;

    public StylesInfluencesDialogFragment() {
        this.presenter = new OnViewChangedNotifier();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = this.rootView;
        // The root is null before onCreateView and after onDestroyView, so lookups then return
        // null.
        return view == null ? null : view.findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through the given HasViews, here this fragment's root view; a missing
        // id leaves the field null.
        this.stylesList = (LinearLayout) hasViews.internalFindViewById(R.id.styles_list);
        this.influencesList = (LinearLayout) hasViews.internalFindViewById(R.id.influences_list);
        this.stylesContainer = (LinearLayout) hasViews.internalFindViewById(R.id.styles_container);
        this.influencesContainer = (LinearLayout) hasViews.internalFindViewById(R.id.influences_container);
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration goes to whichever notifier is current, so this one is swapped in first and
        // the previous one is put back after super.onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(presenter);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the dialog_styles_influences layout only when the parent supplies no view.
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.dialog_styles_influences, container, false);
        }
        return this.rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the destroyed view hierarchy be collected while the
        // fragment itself lives on.
        this.rootView = null;
        this.stylesList = null;
        this.influencesList = null;
        this.stylesContainer = null;
        this.influencesContainer = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the view is in place before fields are bound and initViews is
        // called.
        presenter.notifyViewChanged(this);
    }
}
