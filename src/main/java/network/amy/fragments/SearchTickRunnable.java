/*
 * Runs an automatic search only if more than 300 ms have passed since the last recorded input.
 */
package network.amy.fragments;

class SearchTickRunnable implements Runnable {
  final SearchFragment searchFragment;

  SearchTickRunnable(SearchFragment fragment) {
    searchFragment = fragment;
  }
  @Override
  public void run() {
    if(System.currentTimeMillis()-searchFragment.lastInputTime > 300) {
      searchFragment.performSearch(true);
    }
  }
}
