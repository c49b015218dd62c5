/*
 * Loads the applications for one position in a TaskScheduler task and shows them through
 * ThreadRunner, either in the list or as the empty view. Two broadcast receivers, registered in
 * onCreate and unregistered in onDestroy, reload the list or close the screen. Network errors
 * reach onMessageError, which puts the message into the empty view's text.
 */
package network.amy.activities.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.profiles.band.BandApplicationData;

import java.util.List;

import network.amy.adapters.BandApplicationAdapter;
import network.amy.common.ui_items.BaseActivity;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.NetworkErrorHandler;
import unnamed.NotificationConfigHelper;
import unnamed.PositionRepository;
import unnamed.TaskScheduler;
import unnamed.ThreadRunner;

/**
 * An open position of a band, from the "positionId" extra. To the band's owner it lists the
 * applications, which BandApplicationAdapter accepts or declines; the list reloads on "reloadList"
 * and the screen closes on "endActivity".
 */
public final class BandPositionActivity_ extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

    private final PositionRepository positionRepository = new PositionRepository();
    private BandApplicationAdapter adapter;
    private RecyclerView applicationList;
    private TextView emptyView;
    private Long positionId;

    private final BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadApplications();
        }
    };

    private final BroadcastReceiver endReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_band_position);
        setTitle(R.string.applications);
        // A missing extra gives 0, which is still passed to getApplications.
        positionId = getIntent().getLongExtra("positionId", 0L);
        // The adapter is made once and reused by every reload.
        adapter = BandApplicationAdapter.create(this, null);
        // Timeouts and error routing are set on the repository's client before the first load at
        // the end of onCreate.
        NetworkErrorHandler.applyDefaultTimeouts(positionRepository.getClient(), NotificationConfigHelper.getInstance(this, null));
        NetworkErrorHandler.handleNetworkError(positionRepository, this, this, false);
        emptyView = findViewById(R.id.emptyView);
        applicationList = findViewById(R.id.applicationList);
        applicationList.setLayoutManager(new LinearLayoutManager(this));
        // Not exported, so only broadcasts from inside the app reach these receivers.
        ContextCompat.registerReceiver(this, reloadReceiver, new IntentFilter("reloadList"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, endReceiver, new IntentFilter("endActivity"), ContextCompat.RECEIVER_NOT_EXPORTED);
        loadApplications();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // these two calls rely on onCreate having registered both.
        unregisterReceiver(reloadReceiver);
        unregisterReceiver(endReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    void loadApplications() {
        TaskScheduler.execute(new TaskScheduler.Task("", 0L, "") {
            @Override
            public void runTask() {
                // The fetch runs inside the task; its result, possibly null, is handed to
                // ThreadRunner for showApplications.
                final List<BandApplicationData> applications = positionRepository.getApplications(positionId);
                ThreadRunner.runTask("", new Runnable() {
                    @Override
                    public void run() {
                        showApplications(applications);
                    }
                }, 0L);
            }
        });
    }

    void showApplications(List<BandApplicationData> applications) {
        // Null and an empty list are treated alike: the empty view is shown, the list is hidden
        // and the adapter is left untouched.
        boolean empty = applications == null || applications.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        if (!empty) {
            // The adapter gets the new list and is set on the RecyclerView again on each non-empty
            // load.
            adapter.setApplications(applications);
            applicationList.setAdapter(adapter);
        }
        applicationList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onMessageError(HttpStatusCodeException error, final String message) {
        ThreadRunner.runTask("", new Runnable() {
            @Override
            public void run() {
                // Only the text changes; the empty view's visibility stays as the last
                // showApplications left it, so the message is not seen while the list is showing.
                emptyView.setText(message);
            }
        }, 0L);
    }
}
