/*
 * Shows a band's open positions in a swipe-to-refresh list. loadPositions fetches the band's
 * positions from the repository and sorts them. It then either hands them to the adapter and shows
 * the list, or shows the empty view, and both outcomes hide the loading indicator and stop the
 * refresh spinner. A broadcast to RefreshReceiver turns the spinner on and reloads. Error messages
 * appear as long toasts, and the home button closes the screen.
 */
package network.amy.activities.band;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fleeber.api.domain.profiles.band.OpenPositionBasicData;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import network.amy.adapters.PositionAdapter;
import network.amy.common.ui_items.BaseActivity;
import network.amy.common.ui_items.BigLoading;

import org.springframework.web.client.HttpStatusCodeException;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.PositionRepository;

/**
 * An activity for displaying a list of open positions for a particular band.
 */
public class OpenPositionsList extends BaseActivity implements NetworkErrorHandler.MessageErrorListener {

  /**
   * Any intent it receives triggers a reload, and the intent's contents are ignored.
   */
  private class RefreshReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      refreshLayout.setRefreshing(true);
      loadPositions();
    }
  }

  BigLoading loadingView;
  FloatingActionButton addButton;
  SwipeRefreshLayout refreshLayout;
  TextView emptyView;
  RecyclerView positionList;

  PositionAdapter adapter;
  PositionRepository positionProvider;
  HeaderInterceptor headerInterceptor;
  Long bandId;
  String searchText;
  /**
   * Passed to the adapter on every non-empty load.
   */
  boolean hasHeader = false;

  final RefreshReceiver refreshReceiver = new RefreshReceiver();

  void loadPositions() {
    List<OpenPositionBasicData> positionData = positionProvider.getOpenPositions(bandId);

    if (positionData != null) {
      // sort the list by the talent name
      Collections.sort(positionData, new Comparator<OpenPositionBasicData>() {
        @Override
        public int compare(OpenPositionBasicData first, OpenPositionBasicData second) {
          // String.compareTo orders by character code, so the sort is case-sensitive: "Zither"
          // sorts before "bass".
          return first.getTalentName().compareTo(second.getTalentName());
        }
      });

      // An empty list is treated like a null result and shows the empty state rather than an empty
      // list.
      if (positionData.size() > 0) {
        adapter.setPositions(positionData);
        adapter.setHasHeader(hasHeader);
        showList();
      } else {
        showEmptyState();
      }
    } else {
      showEmptyState();
    }
  }

  void showList() {
    emptyView.setVisibility(View.GONE);

    positionList.setVisibility(View.VISIBLE);
    // The adapter is set again on each successful load, after setPositions has filled it.
    positionList.setAdapter(adapter);
    loadingView.setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  void showEmptyState() {
    emptyView.setVisibility(View.VISIBLE);

    positionList.setVisibility(View.GONE);
    loadingView.setVisibility(View.GONE);
    refreshLayout.setRefreshing(false);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    unregisterReceiver(refreshReceiver);
  }

  @Override
  public void onMessageError(HttpStatusCodeException error, String message) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();

    // Only the toolbar home item is handled here: it finishes the activity and reports the event
    // as consumed.
    if (itemId != android.R.id.home) {
      return super.onOptionsItemSelected(item);
    }
    finish();
    return true;
  }

  @Override
  protected boolean hasBackButton() {
    return true;
  }
}
