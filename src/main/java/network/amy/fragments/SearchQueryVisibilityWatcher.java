/*
 * Shows the search icon button while the watched text is non-empty and hides it when the text is
 * empty, rechecking on every change.
 */
package network.amy.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class SearchQueryVisibilityWatcher implements TextWatcher {
  final SearchFragment searchFragment;

  SearchQueryVisibilityWatcher(SearchFragment fragment) {
    searchFragment = fragment;
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    // INVISIBLE rather than GONE keeps the icon's space, so the layout does not shift as the box
    // empties.
    if(charSequence.length()>0) {
      searchFragment.searchIconButton.setVisibility(View.VISIBLE);
    }
    else {
      searchFragment.searchIconButton.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public void afterTextChanged(Editable editable) {
  }
}
