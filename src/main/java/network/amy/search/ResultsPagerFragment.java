/*
 * Pages through search results, one card fragment per result. The inner adapter reads the
 * fragment's results list both for its page count and for building each page. setResults swaps
 * that list and refreshes the adapter. selectPage moves the pager without letting
 * PageChangeListener echo the move back to the parent map fragment.
 */
package network.amy.search;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.fleeber.api.domain.search.ResultObject;

import java.util.ArrayList;
import java.util.List;

import network.amy.common.ui_items.OnOffViewPager;

public class ResultsPagerFragment
    extends Fragment
{

    OnOffViewPager pager;
    ResultsPagerAdapter pagerAdapter;
    network.amy.util.helpers.EventTracker analytics;
    /**
     * Read and reset by PageChangeListener; it is false only inside selectPage.
     */
    boolean notifyOnPageChange = true;
    SearchResultsMapListFragment parentFragment;

    List<ResultObject> results = new ArrayList<ResultObject>();

    public void selectPage(int index)
    {
        notifyOnPageChange = false;
        pager.setCurrentItem(index);
        // The page change runs within setCurrentItem; on the current page none runs to set it back.
        notifyOnPageChange = true;
    }

    public void setResults(List<ResultObject> results) {
        // The given list is stored as is, not copied; getCount and getItem read it on every call.
        this.results = results;
        pagerAdapter.notifyDataSetChanged();
    }

    public class ResultsPagerAdapter extends FragmentStatePagerAdapter {



        public ResultsPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }


        @Override
        public int getCount() {
            return results.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager discard and rebuild every page on
            // notifyDataSetChanged, so no page keeps showing a result from the previous list.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Page positions equal list positions, so page n always shows results.get(n).
            ResultObject resultObject = results.get(position);
            Fragment resultFragment = new TinderResultFragment.Builder().
                setResult(resultObject).
                build();

            return resultFragment;
        }
    }

}
