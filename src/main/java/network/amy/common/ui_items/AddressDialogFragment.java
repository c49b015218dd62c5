/*
 * Wraps a base address-search dialog fragment. It binds the search button, address input, progress
 * bar and "no address found" text from its view, and it inflates dialog_address when the base
 * class supplies no view. The base search runs inside a TaskScheduler task, while showResult and
 * resetSearch go through ThreadRunner and are skipped once the view is gone. The volatile
 * viewDestroyed flag is shared between the lifecycle callbacks and those tasks; it is true until
 * onCreateView finishes and true again after onDestroyView. onCreate makes this instance's
 * injector current only for the duration of super.onCreate.
 */
package network.amy.common.ui_items;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fleeber.R;

import unnamed.ActivityInjector;
import unnamed.EventListener;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

public final class AddressDialogFragment extends BaseAddressDialogFragment implements ViewFinder, EventListener {
    private final ActivityInjector injector = new ActivityInjector();
    /**
     * Volatile because it is read inside tasks handed to ThreadRunner and TaskScheduler, so writes
     * made in the lifecycle callbacks must be visible there.
     */
    private volatile boolean viewDestroyed;
    private View contentView;

    public AddressDialogFragment() {
        // Starts true, so a showResult or resetSearch issued before onCreateView does nothing.
        this.viewDestroyed = true;
    }

    @Override
    public <T extends View> T findView(int id) {
        // Returns null between onDestroyView and the next onCreateView, so anything bound through
        // this finder in that window is null.
        return this.contentView == null ? null : this.contentView.findViewById(id);
    }

    @Override
    public void showResult() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is queued, so a view destroyed in
                // between is never touched.
                if (!AddressDialogFragment.this.viewDestroyed) {
                    AddressDialogFragment.super.showResult();
                }
            }
        }, 0);
    }

    @Override
    public void onEvent(ViewFinder viewFinder) {
        // Each lookup may return null if the finder has no view; only searchButton is null-checked
        // before use.
        this.searchButton = (Button) viewFinder.findView(R.id.search);
        this.addressInput = (EditText) viewFinder.findView(R.id.address);
        this.loadingBar = (ProgressBar) viewFinder.findView(R.id.loading);
        this.noAddressFoundText = (TextView) viewFinder.findView(R.id.noAddressFound);
        if (this.searchButton != null) {
            this.searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	                // An empty input starts no search and leaves the UI unchanged; a
	                // whitespace-only input such as " " still counts as non-empty and searches.
	                if(!addressInput.getText().toString().equals("")){
		                // Shows the spinner and hides the button and the not-found text before
		                // searching; resetSearch later restores the button and hides the spinner.
		                loadingBar.setVisibility(View.VISIBLE);
		                searchButton.setVisibility(View.GONE);
		                noAddressFoundText.setVisibility(View.GONE);
		                searchAddress();
	                }
                }
            });
        }
	    // Requires an arguments bundle; a missing or empty addressString leaves the input as it
	    // is.
	    String initialText = getArguments().getString("addressString");
	    if (initialText != null && !initialText.equals(""))
		    addressInput.setText(initialText);
    }

    @Override
    public void resetSearch() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                if (!AddressDialogFragment.this.viewDestroyed){
	                loadingBar.setVisibility(View.GONE);
	                searchButton.setVisibility(View.VISIBLE);
                }
            }
        }, 0);
    }

    @Override
    public void searchAddress() {
        // Moves the base search off the calling thread; any Throwable it throws is handed to the
        // default uncaught-exception handler instead of being lost inside the task.
        TaskScheduler.execute(new TaskScheduler.Task("", 0, "") {
            @Override
            public void runTask() {
                try {
                    AddressDialogFragment.super.searchAddress();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the injector it replaces, which is put back after super.onCreate so
        // an enclosing injector is not left overwritten.
        ActivityInjector previous = ActivityInjector.setCurrent(this.injector);
        ActivityInjector.register(this);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view wins; the dialog_address layout is only a fallback when the base returns
        // null.
        this.contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (this.contentView == null) {
            this.contentView = inflater.inflate(R.layout.dialog_address, container, false);
        }
        // Cleared only after contentView is set, so queued tasks never see a live flag with a null
        // view.
        this.viewDestroyed = false;
        return this.contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference before setting the flag, so nothing keeps the old view
        // hierarchy alive after destruction.
        this.contentView = null;
        this.searchButton = null;
        this.addressInput = null;
        this.loadingBar = null;
        this.noAddressFoundText = null;
        this.viewDestroyed = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passes this fragment to the injector as the ViewFinder once the view exists, so anything
        // the injector notifies can resolve views through findView.
        this.injector.notifyViewChanged(this);
    }
}
