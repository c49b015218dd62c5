/*
 * Debounces typing in the search box. Every edit cancels the pending search task. Once the text
 * settles at three or more characters, the task is posted again 300 ms later. Shorter text hides
 * the results, and empty text also hides the clear button. The watcher writes the query and the
 * input time straight into the fragment's fields.
 */
package network.amy.fragments;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchDebounceWatcher implements TextWatcher{
  final SearchFragment searchFragment;
  final Handler debounceHandler;
  final Runnable searchRunnable;

  SearchDebounceWatcher(SearchFragment fragment,Handler handler, Runnable runnable) {
    searchFragment = fragment;
    debounceHandler = handler;
    searchRunnable = runnable;
  }

  @Override
  public void afterTextChanged(Editable editable) {
    // The query is stored on every change, even when it is too short to search, so performSearch
    // always reads the latest text.
    searchFragment.currentQuery = editable.toString();
    if(editable.toString().length()>0) {
      searchFragment.lastInputTime = System.currentTimeMillis();

      searchFragment.clearButton.setVisibility(View.VISIBLE);
      if (editable.toString().length() >= 3) {
        debounceHandler.postDelayed(searchRunnable, 300);
      }
      else {
        searchFragment.hideResults();
      }
    }
    else {
      searchFragment.hideResults();
      searchFragment.clearButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // TextWatcher calls this before afterTextChanged, so each keystroke drops the search posted by
    // the previous one and only the last delay counts.
    debounceHandler.removeCallbacks(searchRunnable);
  }
}
