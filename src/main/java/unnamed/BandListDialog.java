package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;

import java.util.HashMap;

public final class BandListDialog extends BaseBandListDialog implements ViewFinder, EventListener {

    public BandListDialog() {
        new HashMap<>();
    }

    @Override
    public <T extends View> T findView(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public void onEvent(final ViewFinder viewFinder) {
        // Views are bound before initViews, so initViews sees non-null fields.
        bandListView = (RecyclerView) viewFinder.findView(R.id.bandListView);
        dialogTitle = (TextView) viewFinder.findView(R.id.dialogTitle);
        initViews();
    }

    private final ActivityInjector injector = new ActivityInjector();

    @Override
    public void onCreate(final android.os.Bundle savedInstanceState) {
        // The value returned by ActivityInjector.setCurrent is handed back after super.onCreate, so the previous setting
        // is restored.
        final ActivityInjector current = ActivityInjector.setCurrent(injector);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(current);
    }

    private android.view.View rootView;

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater,
                                final android.view.ViewGroup container,
                                final android.os.Bundle savedInstanceState) {
        // Call super first, it may already provide a view:

        rootView = super.onCreateView(inflater, container,
                savedInstanceState);

        // If the view is still null then inflate the view
        // created from the layout file:

        if (rootView == null) {
            // attachToRoot is false because the dialog attaches the view itself.
            rootView = inflater.inflate(R.layout.dialog_simple_list,
                    container, false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // And remove references by setting the field to null:

        rootView = null;

        // Clear the bound view fields too:
        bandListView = null;
        dialogTitle = null;

    }

    @Override
    public void onViewCreated(final android.view.View view,
                              final android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after super.onViewCreated, once the root view exists.
        injector.notifyViewChanged(this);
    }
}
