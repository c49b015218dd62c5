/*
 * Extends the platform pager so that one flag decides whether touch gestures reach its paging
 * logic.
 */
package network.amy.common.ui_items;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A pager whose swiping can be switched off; pages can still be chosen with setCurrentItem.
 */
public class OnOffViewPager extends ViewPager {

    /**
     * When false, both touch methods return false before the pager sees the event, so no drag
     * starts and the event stays unconsumed.
     */
    private boolean swipeEnabled = true;

    public OnOffViewPager(Context context) {
        super(context);
    }

    public OnOffViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeEnabled && super.onTouchEvent(event);
    }
}
