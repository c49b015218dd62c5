/*
 * Fills the superclass's fields before its onCreate runs, then sets the layout; onEvent binds the
 * views, hooks swipe-to-refresh and starts the first load. loadPositions runs the superclass's
 * loading inside a TaskScheduler task, while showList, showEmptyState and onMessageError forward
 * to the superclass through ThreadRunner.runTask. This activity's injector is made current only
 * for the span of super.onCreate.
 */
package network.amy.activities.band;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fleeber.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import network.amy.adapters.PositionListAdapter;
import network.amy.common.ui_items.BigLoading;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.ActivityInjector;
import unnamed.ActivityPresenter;
import unnamed.EventListener;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PositionRepository;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;
import unnamed.ViewFinder;

/**
 * Wires the open positions screen: the band from the "profileId" extra, its name as the title, the
 * remove buttons when "showActions" is set, and the list loaded as a TaskScheduler task.
 */
public final class OpenPositionsList_ extends OpenPositionsList implements ViewFinder, EventListener {

    /**
     * Each setContentView override notifies this binder of the new content view.
     */
    private final ActivityInjector viewBinder = new ActivityInjector();

    @Override
    public <T extends View> T findView(int id) {
        return findViewById(id);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setCurrent returns the binder that was current, which is put back right after
        // super.onCreate; code running inside super.onCreate sees this activity's binder.
        ActivityInjector previous = ActivityInjector.setCurrent(viewBinder);
        presenter = new ActivityPresenter(this);
        ActivityInjector.register(this);
        PositionListAdapter positionAdapter = PositionListAdapter.create(this, null);
        // Without the extra, the remove buttons are hidden.
        positionAdapter.setShowActions(getIntent().getBooleanExtra("showActions", false));
        adapter = positionAdapter;
        headerInterceptor = NotificationConfigHelper.getInstance(this, null);
        positionProvider = new PositionRepository();
        NetworkErrorHandler.applyDefaultTimeouts(positionProvider.getClient(), headerInterceptor);
        NetworkErrorHandler.handleNetworkError(positionProvider, this, this, false);
        // A missing extra leaves bandId at 0.
        bandId = getIntent().getLongExtra("profileId", 0L);
        super.onCreate(savedInstanceState);
        ActivityInjector.setCurrent(previous);
        // A "reloadList" broadcast reaches the superclass's refreshReceiver; not exported, so only
        // the app itself can send it.
        ContextCompat.registerReceiver(this, refreshReceiver, new IntentFilter("reloadList"), ContextCompat.RECEIVER_NOT_EXPORTED);
        setContentView(R.layout.activity_open_positions);
    }

    @Override
    public void onEvent(ViewFinder finder) {
        // These casts throw ClassCastException if the layout gives these ids other view types.
        loadingView = (BigLoading) finder.findView(R.id.loadingView);
        addButton = (FloatingActionButton) finder.findView(R.id.addButton);
        refreshLayout = (SwipeRefreshLayout) finder.findView(R.id.refreshLayout);
        emptyView = (TextView) finder.findView(R.id.emptyView);
        positionList = (RecyclerView) finder.findView(R.id.positionList);
        positionList.setLayoutManager(new LinearLayoutManager(this));
        // Pulling the list down reloads it with the same call as the first load below.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPositions();
            }
        });
        // The title is null when the "bandName" extra is absent.
        setTitle(getIntent().getStringExtra("bandName"));
        loadPositions();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewBinder.notifyViewChanged(this);
    }

    @Override
    void loadPositions() {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                try {
                    // Any Throwable from the superclass's loading goes to the default uncaught
                    // exception handler instead of being dropped with the task.
                    OpenPositionsList_.super.loadPositions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showList() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The superclass's showList is run through ThreadRunner rather than on the loading
                // task's thread.
                OpenPositionsList_.super.showList();
            }
        }, 0L);
    }

    @Override
    void showEmptyState() {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                OpenPositionsList_.super.showEmptyState();
            }
        }, 0L);
    }

    @Override
    public void onMessageError(final HttpStatusCodeException error, final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // The superclass's error handling is passed through ThreadRunner in the same way
                // as showList and showEmptyState.
                OpenPositionsList_.super.onMessageError(error, message);
            }
        }, 0L);
    }
}
