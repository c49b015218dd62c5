/*
 * Relays page selections in a ResultsPagerFragment back to its parent map fragment and to
 * analytics. It reads and writes the pager fragment's fields directly and uses the page index as
 * an index into that fragment's results list.
 */
package network.amy.search;

import androidx.viewpager.widget.ViewPager;

class PageChangeListener
    implements ViewPager.OnPageChangeListener
{

    final ResultsPagerFragment resultsFragment;

    PageChangeListener(ResultsPagerFragment fragment)
    {
        resultsFragment = fragment;
    }

    @Override
    public void onPageScrolled(int pageIndex, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageScrollStateChanged(int pageIndex)
    {
    }

    @Override
    public void onPageSelected(int pageIndex)
    {
        if (resultsFragment.parentFragment != null && resultsFragment.notifyOnPageChange) {
            resultsFragment.parentFragment.selectMarker(resultsFragment.results.get(pageIndex));
        }
        // Reset after every selection, so the suppression set by selectPage covers only the one
        // page change it causes.
        resultsFragment.notifyOnPageChange = true;
        resultsFragment.analytics.logTinderSwipe(pageIndex, resultsFragment.results.size());
    }

}
