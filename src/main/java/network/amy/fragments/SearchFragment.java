/*
 * Hosts the search screen: it holds the query, suggestions and result views, runs searches through
 * the search manager and reacts to that manager's broadcasts. A search starts from
 * SearchTickRunnable or from a "search/" view link handled in onResume. performSearch hides the
 * keyboard, asks the manager to search and opens an app-index action for the query. The receiver
 * shows loading when a search starts. On success it refills the suggestions and then either shows
 * a no-results dialog or refreshes the results fragment. The query, suggestions and results flag
 * survive re-creation through the saved state bundle.
 */
package network.amy.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fleeber.R;
import com.fleeber.api.domain.search.SuggestionObject;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

import network.amy.common.ui_items.BigLoading;
import network.amy.search.SearchResultsMapListFragment;
import network.amy.util.helpers.EventTracker;
import network.amy.util.helpers.SearchManager;

import org.springframework.web.client.HttpStatusCodeException;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.Actions;
import com.google.firebase.appindexing.FirebaseUserActions;
import unnamed.HeaderInterceptor;
import unnamed.NetworkErrorHandler;
import unnamed.PendingBanner;
import unnamed.Strings;
import unnamed.SuggestionsAdapter;

public class SearchFragment extends Fragment implements NetworkErrorHandler.MessageErrorListener {
  AutoCompleteTextView suggestionInput;
  ImageView clearButton;
  ImageView searchIconButton;
  CardView suggestionsCard;
  EditText searchEditText;
  RecyclerView suggestionsList;
  TextView searchLabel;

  FrameLayout resultsContainer;
  FrameLayout mapContainer;
  BigLoading loadingView;

  /**
   * Created once with the fragment, so the same instance can be unregistered in onDetach.
   */
  final SearchResultReceiver resultReceiver = new SearchResultReceiver();

  SuggestionsAdapter suggestionsAdapter;
  SearchManager searchService;
  EventTracker analytics;
  HeaderInterceptor headerInterceptor;
  PendingBanner pendingBanner;

  /**
   * Wall-clock time of the last non-empty edit, set by SearchDebounceWatcher and read by
   * SearchTickRunnable to tell whether typing has paused.
   */
  long lastInputTime;
  List<SuggestionObject> suggestions = new ArrayList<>();
  String currentQuery = "";
  Boolean showingResults = false;
  SearchResultsMapListFragment resultsFragment;
  Action appIndexAction;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (savedInstanceState != null && getActivity() != null) {
      // Reads back what onSaveInstanceState wrote under the same keys; an ArrayList was stored
      // there, which is what the cast relies on.
      suggestions = (List<SuggestionObject>) savedInstanceState.getSerializable("suggestions");
      currentQuery = savedInstanceState.getString("currentQuery");
      showingResults = savedInstanceState.getBoolean("showingResults");

      // The fragment manager re-creates the results fragment itself, so it is looked up by tag and
      // pointed back at this new instance.
      resultsFragment = (SearchResultsMapListFragment) getActivity().getSupportFragmentManager().findFragmentByTag("resultsFragment");
      resultsFragment.setSearchFragment(this);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    if(getActivity()!=null) {
      // Detaching stops broadcasts from reaching this fragment and closes the keyboard; the null
      // check covers a detach before the edit text was bound.
      getActivity().unregisterReceiver(resultReceiver);
      InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
      if(searchEditText!=null) {
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
      }
    }

  }

  @Override
  public void onResume() {
    super.onResume();
    // Only a view intent whose data contains "search" is treated as a search link.
    if(getActivity()!=null && getActivity().getIntent().getDataString()!=null&& getActivity().getIntent().getDataString().contains("search")) {
      if (Intent.ACTION_VIEW.equals(getActivity().getIntent().getAction())) {
        String searchLink = getActivity().getIntent().getDataString();
        // The link is used up here, so a later resume doesn't search it again.
        getActivity().getIntent().setData(null);
        // The 7 is the length of "search/", so ".../search/pizza" yields "pizza".
        // The link's '+' are its spaces, as performSearch writes them.
        searchLink = searchLink.substring(searchLink.lastIndexOf("search/")+7).replaceAll("\\+", " ");
        // An empty tail, as in ".../search/", starts no search.
        if(!searchLink.equals("")) {
          searchService.setQuery(searchLink);
          currentQuery = searchLink;
          // false marks a search the user asked for, so an empty result shows the no-results
          // dialog.
          performSearch(false);
        }
      }
    }

  }



  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Copied into an ArrayList so the list can be stored as Serializable.
    outState.putSerializable("suggestions", new ArrayList<>(suggestionsAdapter.getSuggestions()));
    outState.putString("currentQuery", currentQuery);
    outState.putBoolean("showingResults", showingResults);
  }

  /**
   * The adapter must be notified after clearing, or the list keeps drawing the old rows.
   */
  void hideResults() {
    resultsContainer.setVisibility(View.GONE);
    suggestionsAdapter.clear();
    suggestionsAdapter.notifyDataSetChanged();
  }

  public void showLoading() {
    loadingView.setVisibility(View.VISIBLE);
  }

  public void hideLoading() {
    loadingView.setVisibility(View.GONE);
  }

  public void showSuggestions() {
    suggestionsCard.setVisibility(View.VISIBLE);
  }

  public void hideSuggestions() {
    suggestionsCard.setVisibility(View.GONE);
  }

  /**
   * Automatic searches with no results stay silent. Only a search the user asked for shows a
   * dialog, whose OK button just closes it. Loading is hidden in both cases.
   */
  void showNoResultsDialog(boolean autoSearch) {
    if(!autoSearch) {
      AlertDialog.Builder builder;
      builder = new AlertDialog.Builder(getActivity());

      builder.setMessage(getResources().getString(R.string.noResults));
      builder.setCancelable(false);
      builder.setPositiveButton(
        "OK",
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
          }
        });

      builder.show();
    }
    hideLoading();
  }

  /**
   * Inner class so it can reach the fragment's views and services; one broadcast may carry both
   * the searchStart and searchEnd flags, and they are handled in that order.
   */
  public class SearchResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if(intent.getBooleanExtra("searchStart",false)) {
        showLoading();
      }

      if(intent.getBooleanExtra("searchEnd",false)) {
        if(intent.getBooleanExtra("success",false)) {
          boolean autoSearch = intent.getBooleanExtra("autoSearch",false);
          suggestionsAdapter.clear();
          // Clearing first makes this a replacement of the suggestions, not an append.
          suggestionsAdapter.getSuggestions().addAll(searchService.getSuggestions());
          suggestionsAdapter.notifyDataSetChanged();
          resultsContainer.setVisibility(View.VISIBLE);
          // The container is already visible here, so an empty search still shows it next to the
          // dialog.
          if(searchService.getResultBundle().getResults().size()==0) {
            showNoResultsDialog(autoSearch);
          }

          else {
            SearchResultsMapListFragment fragment = SearchFragment.this.resultsFragment;
            // The sheet state is reset to collapsed only while the list is shown; otherwise it is
            // left as it was.
            if(fragment.listShown) {
              fragment.sheetState = BottomSheetBehavior.STATE_COLLAPSED;
            }
            fragment.refreshResults(true, autoSearch, false);
            hideLoading();
          }
        }
        else {
          // A failed search only stops the loading view; the current results and suggestions stay.
          hideLoading();
        }

      }
    }
  }

  @Override
  public void onMessageError(HttpStatusCodeException error, String path) {

  }

  void performSearch(boolean autoSearch) {
    // The previous app-index action is ended before a new one can start, so at most one is open at
    // a time.
    if(appIndexAction!=null) {
      FirebaseUserActions.getInstance(getActivity()).end(appIndexAction);
      appIndexAction = null;
    }

    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

    // Both the stored query and the suggestion box text go to the manager.
    searchService.search(currentQuery, suggestionInput.getText().toString(), false, autoSearch);
    // Spaces become '+' for the link, so "thai food" becomes "thai+food", which onResume turns
    // back; the action title undoes it again for display.
    String linkQuery = searchEditText.getText().toString().replaceAll(" ","+");
    // An empty box opens no new action, and the old one has already been ended above.
    if(!linkQuery.equals("")) {
      // Register the search as an app-index action so it can be reopened through its link
      String url = Strings.concat("https://app.example/search/", linkQuery);
      appIndexAction = Actions.newView(linkQuery.replaceAll("\\+", " ") + " | " + getResources().getString(R.string.search_in_fleeber_title),url);
      FirebaseUserActions.getInstance(getActivity()).start(appIndexAction);
    }
  }
}
